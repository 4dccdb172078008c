/*
 * Reads back what DeviceFilter.writeToParcel writes: the feature string under id 1 and the trust
 * relationship int under id 2. It loops over field headers up to the object's end and then passes
 * both values to the constructor.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link DeviceFilter} back from the fields its writeToParcel wrote, by id. */
public final class DeviceFilterCreator implements Parcelable.Creator<DeviceFilter> {
  @Override
  public DeviceFilter createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // writeToParcel omits id 1 when featureFilter is null, so the field keeps this null and the
    // null round-trips.
    String field1 = null;
    // If id 2 is absent the filter is built with a trust relationship of 0.
    int field2 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DeviceFilter(field1, field2);
  }

  @Override
  public DeviceFilter[] newArray(int size) {
    return new DeviceFilter[size];
  }
}
