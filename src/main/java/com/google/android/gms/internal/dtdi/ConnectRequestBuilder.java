/*
 * Fluent builder that creates one empty ConnectRequest through the helper constructor and sets its
 * five fields through the static setters, each returning this for chaining.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

public final class ConnectRequestBuilder {
  private final ConnectRequest request = new ConnectRequest(null);

  public final ConnectRequestBuilder setChannelInfo(
      ChannelInfo channelInfo) {
    ConnectRequest.setChannelInfo(request, channelInfo);
    return this;
  }

  public final ConnectRequestBuilder setAccountName(String accountName) {
    ConnectRequest.setAccountName(request, accountName);
    return this;
  }

  public final ConnectRequestBuilder setPackageName(String packageName) {
    ConnectRequest.setPackageName(request, packageName);
    return this;
  }

  public final ConnectRequestBuilder setCallback(IStatusCallback callback) {
    ConnectRequest.setCallback(request, callback);
    return this;
  }

  public final ConnectRequestBuilder setResult(TokenWrapper result) {
    ConnectRequest.setResult(request, result);
    return this;
  }

  /**
   * Returns the same instance the setters write to, with no copy or check, so unset fields stay
   * null and setters called after build() still change it.
   */
  public final ConnectRequest build() {
    return request;
  }
}
