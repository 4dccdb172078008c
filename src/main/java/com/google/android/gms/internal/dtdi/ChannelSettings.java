/*
 * Message type with one int value tracked by a presence bit field, whose single default instance
 * is created and registered when the class loads.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelSettings extends MessageBase implements MessageInterface {
  private int bitField0;
  private int value;
  /**
   * Shared by every lookup through getDefaultInstance and dynamicMethod.
   */
  private static final ChannelSettings DEFAULT_INSTANCE;

  private ChannelSettings() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    // Id 5 gives case 4 and a new ChannelSettingsBuilder, while id 4 gives case 3 and a fresh
    // ChannelSettings separate from the default.
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new ChannelSettingsBuilder(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          ValueVerifier.INSTANCE,
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new ChannelSettings();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelSettings getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelSettings();
    registerDefaultInstance(ChannelSettings.class, DEFAULT_INSTANCE);
  }
}
