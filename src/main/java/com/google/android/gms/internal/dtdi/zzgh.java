/*
 * Rebuilds a zzgg from a safe-parcel by field id. Id 1 is a DeviceFilter array read with its
 * creator, id 2 is a boolean and id 3 is an int, and all three go to the constructor in that
 * order.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.DeviceFilter;

/** Reads a {@link zzgg} back from the fields its writeToParcel wrote, by id. */
public final class zzgh implements Parcelable.Creator<zzgg> {
  @Override
  public zzgg createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // These are the defaults for fields the parcel lacks: a null array, false and 0.
    DeviceFilter[] field1 = null;
    boolean field2 = false;
    int field3 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createTypedArray(parcel, header, DeviceFilter.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their recorded size, so extra fields do not stop the read.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws unless the reads ended exactly at the object's declared end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zzgg(field1, field2, field3);
  }

  @Override
  public zzgg[] newArray(int size) {
    return new zzgg[size];
  }
}
