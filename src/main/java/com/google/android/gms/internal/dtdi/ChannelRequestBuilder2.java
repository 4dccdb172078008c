/*
 * Builder seeded with ChannelRequest2's default instance, ignoring its parent argument.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelRequestBuilder2 extends BuilderBase implements MessageInterface {
  ChannelRequestBuilder2(BuilderParent parent) {
    super(ChannelRequest2.getDefaultInstance());

  }
}
