/*
 * Message type grouping one each of the options, settings, request, response, timing and extras
 * messages under a bit field, with a default instance registered at class load. Its dynamicMethod
 * follows the same dispatch as the other message types, but its builder case returns a
 * SessionStateImpl.
 */
package com.google.android.gms.internal.dtdi;

public final class ChannelState extends MessageBase implements MessageInterface {
  private int bitField0;
  private ChannelOptions options;
  private ChannelSettings settings;
  private ChannelRequest2 request;
  private ChannelResponse response;
  private ChannelTiming timing;
  private ChannelBase extras;
  private static final ChannelState DEFAULT_INSTANCE;

  private ChannelState() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new SessionStateImpl(null);
      }
      case 2: {
        // Unlike the sibling tables, this one holds no ValueVerifier entries.
        Object[] objects = new Object[] {
          "",
          "",
          "",
          "",
          "",
          "",
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new ChannelState();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static ChannelState getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new ChannelState();
    registerDefaultInstance(ChannelState.class, DEFAULT_INSTANCE);
  }
}
