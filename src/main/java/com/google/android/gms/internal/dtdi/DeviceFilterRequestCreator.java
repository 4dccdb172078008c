/*
 * Rebuilds a DeviceFilterRequest from a safe-parcel object: it reads field headers until the
 * object's end, stores each value by its id, and calls the constructor once with the five
 * collected values.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.DeviceFilter;

/** Reads a {@link DeviceFilterRequest} back from the fields its writeToParcel wrote, by id. */
public final class DeviceFilterRequestCreator implements Parcelable.Creator<DeviceFilterRequest> {
  @Override
  public DeviceFilterRequest createFromParcel(Parcel parcel) {
    // The returned value is the parcel position where this object ends; the loop below stops
    // there.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    DeviceFilter[] field1 = null;
    IBinder field2 = null;
    int field3 = 0;
    IBinder field4 = null;
    AnalyticsInfo field5 = null;
    // Fields can come in any order, and an id that never appears keeps its default, so a parcel
    // holding only id 3 set to 7 yields null filters, null binders, null analytics and 7.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createTypedArray(parcel, header, DeviceFilter.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.createParcelable(parcel, header, AnalyticsInfo.CREATOR);
          break;
        // Ids other than 1 to 5 are skipped by their stated size instead of failing the read.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if the read position is not exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DeviceFilterRequest(field1, field2, field3, field4, field5);
  }

  @Override
  public DeviceFilterRequest[] newArray(int size) {
    return new DeviceFilterRequest[size];
  }
}
