/*
 * Builder seeded with ChannelTiming's default instance, ignoring its parent argument.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelTimingBuilder extends BuilderBase implements MessageInterface {
  ChannelTimingBuilder(BuilderParent parent) {
    super(ChannelTiming.getDefaultInstance());

  }
}
