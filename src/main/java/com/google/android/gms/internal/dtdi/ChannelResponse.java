/*
 * Message type with a bit field, a repeated item list and a nested TimeWindow; its default
 * instance is created and registered in the static initializer before any lookup can return it.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelResponse extends MessageBase implements MessageInterface {
  private int bitField0;
  private ProtoFieldList items = emptyProtoList();
  private TimeWindow timestamp;
  private static final ChannelResponse DEFAULT_INSTANCE;

  private ChannelResponse() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    // Id 1 lands on case 0 and yields the byte 1; ids 2 and 7, with no matching case, return null.
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new ChannelResponseBuilder(null);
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
        return new ChannelResponse();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelResponse();
    registerDefaultInstance(ChannelResponse.class, DEFAULT_INSTANCE);
  }
}
