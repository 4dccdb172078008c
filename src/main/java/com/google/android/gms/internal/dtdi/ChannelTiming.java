/*
 * Message type with a bit field, an int value and a long startMillis field, whose default instance
 * is created and registered when the class loads; dynamicMethod returns that default, a
 * ChannelTimingBuilder, a new instance, the field table or the byte 1.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelTiming extends MessageBase implements MessageInterface {
  private int bitField0;
  private int value;
  private long startMillis;
  private static final ChannelTiming DEFAULT_INSTANCE;

  private ChannelTiming() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    // Unmatched ids return null.
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new ChannelTimingBuilder(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          ValueVerifier.INSTANCE,
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new ChannelTiming();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelTiming getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelTiming();
    registerDefaultInstance(ChannelTiming.class, DEFAULT_INSTANCE);
  }
}
