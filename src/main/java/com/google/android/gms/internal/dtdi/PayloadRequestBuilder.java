/*
 * Fills one PayloadRequest, created with the builder, through PayloadRequest's package-private
 * static setters; each setter returns the builder for chaining.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

public final class PayloadRequestBuilder {

  private final PayloadRequest request;

  public PayloadRequestBuilder() {
    this.request = new PayloadRequest();
  }

  public PayloadRequestBuilder setChannelInfo(ChannelInfo channelInfo) {
    PayloadRequest.setChannelInfo(request, channelInfo);
    return this;
  }

  public PayloadRequestBuilder setTag(String tag) {
    PayloadRequest.setTag(request, tag);
    return this;
  }

  public PayloadRequestBuilder setPayload(byte[] payload) {
    PayloadRequest.setPayload(request, payload);
    return this;
  }

  public PayloadRequestBuilder setStatusCallback(IStatusCallback statusCallback) {
    PayloadRequest.setStatusCallback(request, statusCallback);
    return this;
  }

  public PayloadRequestBuilder setOwner(TokenWrapper owner) {
    PayloadRequest.setOwner(request, owner);
    return this;
  }

  /**
   * Hands back the same instance the setters change rather than a copy, so calling a setter after
   * build still alters the returned request.
   */
  public PayloadRequest build() {
    return request;
  }
}
