/*
 * Message type holding a bit field, a repeated list, an int value and a nested TimeWindow, with a
 * shared default instance registered at class load; dynamicMethod answers the base class's
 * requests for the default, a builder, a new instance or field metadata.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelRequest2 extends MessageBase implements MessageInterface {
  private int bitField0;
  /**
   * Initialised from emptyProtoList() instead of being left null.
   */
  private ProtoFieldList items = emptyProtoList();
  private int value;
  private TimeWindow timestamp;
  private static final ChannelRequest2 DEFAULT_INSTANCE;

  private ChannelRequest2() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        // The builder starts from this class's default instance.
        return new ChannelRequestBuilder2(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          ValueVerifier.INSTANCE,
          "",
          ValueVerifier.INSTANCE,
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new ChannelRequest2();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelRequest2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelRequest2();
    registerDefaultInstance(ChannelRequest2.class, DEFAULT_INSTANCE);
  }
}
