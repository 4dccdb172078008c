/*
 * Message type with start and end times as longs, a label string that starts non-null, and a bit
 * field recording which were set; the fields are package-private so TimeWindowBuilder can write
 * them directly.
 */
package com.google.android.gms.internal.dtdi;

public final class TimeWindow extends MessageBase implements MessageInterface {
  /**
   * Bit 1 marks start, 2 end and 4 label, as set by TimeWindowBuilder.
   */
  int bitField0;
  long startTimeMillis;
  long endTimeMillis;
  String label = "";
  private static final TimeWindow DEFAULT_INSTANCE;

  public static TimeWindowBuilder newBuilder() {
    // Gets a builder from the default instance and casts it to TimeWindowBuilder.
    return ((TimeWindowBuilder) DEFAULT_INSTANCE.newBuilderForType());
  }

  private TimeWindow() {

  }

  // Method ids arrive offset by one.
  @Override
  protected final Object dynamicMethod(int dynamicMethodName, Object p1, Object p2) {
    switch (dynamicMethodName - 1) {
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 4: {
        return new TimeWindowBuilder(null);
      }
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          "",
          "",
        };
        return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new TimeWindow();
      }
      case 0: {
        return (byte) 1;
      }
    }
    return null;
  }

  static TimeWindow getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new TimeWindow();
    registerDefaultInstance(TimeWindow.class, DEFAULT_INSTANCE);
  }
}
