/*
 * Declares the members-injection method that ActivityC implements for AztecaDeportesStartActivity.
 */
package com.cyvirix.deportes;

public interface AztecaDeportesStartActivity_GeneratedInjector {
  void injectAztecaDeportesStartActivity(AztecaDeportesStartActivity aztecaDeportesStartActivity);
}
