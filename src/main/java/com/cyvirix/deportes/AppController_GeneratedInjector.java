/*
 * Declares one method, implemented by SingletonC, that injects members into an AppController.
 */
package com.cyvirix.deportes;

public interface AppController_GeneratedInjector {
  void injectAppController(AppController appController);
}
