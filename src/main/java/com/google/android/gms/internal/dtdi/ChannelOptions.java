/*
 * Message type with a presence bit field and one int value; a single default instance is built and
 * registered at class load, and dynamicMethod is the base class's way in.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelOptions extends MessageBase implements MessageInterface {
  private int bitField0;
  private int value;
  private static final ChannelOptions DEFAULT_INSTANCE;

  private ChannelOptions() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    // Passing 6 selects case 5 and returns the shared default; any id whose shifted value has no
    // case returns null.
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new ChannelOptionsBuilder(null);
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
        return new ChannelOptions();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelOptions();
    registerDefaultInstance(ChannelOptions.class, DEFAULT_INSTANCE);
  }
}
