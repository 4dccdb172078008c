/*
 * Builds a MessageRequest by writing each setter's value straight into one request through
 * MessageRequest's static setters, returning itself for chaining.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

/** Builder that fills one {@link MessageRequest} in place; fields never set stay null. */
public final class SendMessageParamsBuilder {

  /**
   * build returns this same object, so setters called after build still change the returned
   * request, and two builds give the same instance.
   */
  private final MessageRequest request = new MessageRequest();

  public SendMessageParamsBuilder setChannelName(String channelName) {
    // The channel name is stored in the request's tag field, field id 4 when parceled.
    MessageRequest.setTag(request, channelName);
    return this;
  }

  public SendMessageParamsBuilder setChannelInfo(ChannelInfo channelInfo) {
    MessageRequest.setChannelInfo(request, channelInfo);
    return this;
  }

  public SendMessageParamsBuilder setToken(TokenWrapper token) {
    MessageRequest.setOwner(request, token);
    return this;
  }

  public SendMessageParamsBuilder setStatusCallback(IStatusCallback statusCallback) {
    MessageRequest.setStatusCallback(request, statusCallback);
    return this;
  }

  public SendMessageParamsBuilder setMessage(String message) {
    MessageRequest.setMessage(request, message);
    return this;
  }

  public MessageRequest build() {
    return request;
  }
}
