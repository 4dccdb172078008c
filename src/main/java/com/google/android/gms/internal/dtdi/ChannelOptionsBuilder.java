/*
 * Starts from the ChannelOptions default instance; the parent argument is never used.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link ChannelOptions}. */
public final class ChannelOptionsBuilder extends BuilderBase implements MessageInterface {
  ChannelOptionsBuilder(BuilderParent parent) {
    super(ChannelOptions.getDefaultInstance());
  }
}
