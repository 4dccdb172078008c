/*
 * Builder seeded with ChannelResponse's default instance, ignoring its parent argument.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelResponseBuilder extends BuilderBase implements MessageInterface {
  ChannelResponseBuilder(BuilderParent parent) {
    super(ChannelResponse.getDefaultInstance());

  }
}
