/*
 * Message type wrapping one TimeWindow under a presence bit field, with a default instance created
 * and registered at class load; dynamicMethod returns that default, a SessionInfoBuilder, a new
 * instance, the field table or the byte 1, and null for unmatched ids.
 */
package com.google.android.gms.internal.dtdi;

public final class SessionInfo extends MessageBase implements MessageInterface {
  private int bitField0;
  private TimeWindow timeWindow;
  private static final SessionInfo DEFAULT_INSTANCE;

  private SessionInfo() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new SessionInfoBuilder(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new SessionInfo();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static SessionInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    // Runs before getDefaultInstance can be called.
    DEFAULT_INSTANCE = new SessionInfo();
    registerDefaultInstance(SessionInfo.class, DEFAULT_INSTANCE);
  }
}
