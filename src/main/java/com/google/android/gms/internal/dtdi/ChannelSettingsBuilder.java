/*
 * Builder seeded with ChannelSettings' default instance, ignoring its parent argument.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelSettingsBuilder extends BuilderBase implements MessageInterface {
  ChannelSettingsBuilder(BuilderParent parent) {
    super(ChannelSettings.getDefaultInstance());

  }
}
