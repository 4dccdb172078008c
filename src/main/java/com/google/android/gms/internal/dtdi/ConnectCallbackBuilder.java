/*
 * Fluent builder that creates a ConnectCallback through its helper constructor and fills it with
 * the static setters; build() returns that same instance each time, so later setter calls still
 * change it.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.TokenWrapper;

public final class ConnectCallbackBuilder {
  private final ConnectCallback connectCallback = new ConnectCallback(null);

  public final ConnectCallbackBuilder setCallback(IStatusCallback callback) {
    ConnectCallback.setCallback(connectCallback, callback);
    return this;
  }

  public final ConnectCallbackBuilder setResult(TokenWrapper result) {
    ConnectCallback.setResult(connectCallback, result);
    return this;
  }

  public final ConnectCallback build() {
    return connectCallback;
  }
}
