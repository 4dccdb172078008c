package com.google.android.gms.internal.dtdi;

/** Marks the constructor that {@link ConnectCallbackBuilder} fills in place; it carries nothing. */
final class ConnectCallbackHelper {
  private ConnectCallbackHelper() {}
}
