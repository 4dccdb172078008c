package com.google.android.gms.internal.dtdi;

/** Marks the constructor that {@link ConnectRequestBuilder} fills in place; it carries nothing. */
final class ConnectRequestHelper {
  private ConnectRequestHelper() {}
}
