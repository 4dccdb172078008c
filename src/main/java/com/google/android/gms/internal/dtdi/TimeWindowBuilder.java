/*
 * Builder for TimeWindow whose setters first call ensureMutable, then write the field on the
 * wrapped instance and set its presence bit.
 */
package com.google.android.gms.internal.dtdi;

public final class TimeWindowBuilder extends BuilderBase implements MessageInterface {
  TimeWindowBuilder(BuilderParent parent) {
    super(TimeWindow.getDefaultInstance());

  }

  public final TimeWindowBuilder setLabel(String label) {
    ensureMutable();
    TimeWindow timeWindow = ((TimeWindow) instance);
    // Throws NullPointerException for a null label before the bit or field changes.
    label.getClass(); // throws on null
    // Example: starting from 0, setStartTimeMillis then setLabel leave bitField0 at 1 | 4 = 5.
    timeWindow.bitField0 |= 4;
    timeWindow.label = label;
    return this;
  }

  public final TimeWindowBuilder setEndTimeMillis(long endTimeMillis) {
    ensureMutable();
    TimeWindow timeWindow = ((TimeWindow) instance);
    timeWindow.bitField0 |= 2;
    timeWindow.endTimeMillis = endTimeMillis;
    return this;
  }

  public final TimeWindowBuilder setStartTimeMillis(long startTimeMillis) {
    ensureMutable();
    TimeWindow timeWindow = ((TimeWindow) instance);
    timeWindow.bitField0 |= 1;
    timeWindow.startTimeMillis = startTimeMillis;
    return this;
  }
}
