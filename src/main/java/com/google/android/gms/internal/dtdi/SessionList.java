/*
 * Message type holding a single SessionInfo under a bit field; its shared default instance is made
 * and registered in the static block, and dynamicMethod serves the base class's requests for it.
 */
package com.google.android.gms.internal.dtdi;

public final class SessionList extends MessageBase implements MessageInterface {
  private int bitField0;
  private SessionInfo session;
  private static final SessionList DEFAULT_INSTANCE;

  private SessionList() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    // Id 3 maps to case 2 and builds message info from the default instance and a two-entry table.
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new SessionListBuilder(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new SessionList();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static SessionList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new SessionList();
    registerDefaultInstance(SessionList.class, DEFAULT_INSTANCE);
  }
}
