/*
 * Fills one ChannelRequest, created when the builder is constructed, through ChannelRequest's
 * package-private static setters. Each setter returns the builder so calls can chain, and build
 * hands back that same instance.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

/**
 * A {@link ChannelRequest} must be created through this builder. This is used for creating payload
 * channels.
 */
public final class ChannelRequestBuilder {

  private final ChannelRequest request;

  public ChannelRequestBuilder() {
    this.request = new ChannelRequest();
  }

  public ChannelRequestBuilder setPayloadCallback(PayloadCallback callback) {
    ChannelRequest.setPayloadCallback(request, callback);
    return this;
  }

  public ChannelRequestBuilder setChannelInfo(ChannelInfo channelInfo) {
    ChannelRequest.setChannelInfo(request, channelInfo);
    return this;
  }

  public ChannelRequestBuilder setTag(String tag) {
    ChannelRequest.setTag(request, tag);
    return this;
  }

  public ChannelRequestBuilder setStatusCallback(IStatusCallback callback) {
    ChannelRequest.setStatusCallback(request, callback);
    return this;
  }

  public ChannelRequestBuilder setOwner(TokenWrapper owner) {
    ChannelRequest.setOwner(request, owner);
    return this;
  }

  /** Returns the request object. */
  public ChannelRequest build() {
    // Returns the live request rather than a copy, so setter calls made on the builder after build
    // still change the returned object.
    return request;
  }
}
