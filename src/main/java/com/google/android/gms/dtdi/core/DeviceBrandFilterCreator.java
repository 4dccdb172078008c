/*
 * Rebuilds a DeviceBrandFilter from the two string lists stored under ids 1 and 2. The loop reads
 * fields in whatever order they were written and stops at the end position taken from the object
 * header.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link DeviceBrandFilter} back from the fields its writeToParcel wrote, by id. */
public final class DeviceBrandFilterCreator implements Parcelable.Creator<DeviceBrandFilter> {
  @Override
  public DeviceBrandFilter createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Either list stays null, not empty, when its id is absent from the parcel.
    java.util.ArrayList<String> field1 = null;
    java.util.ArrayList<String> field2 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createStringList(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.createStringList(parcel, header);
          break;
        default:
          // An id not handled here is skipped by the size in its own header, so a parcel with more
          // ids than this reader knows still reads.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DeviceBrandFilter(field1, field2);
  }

  @Override
  public DeviceBrandFilter[] newArray(int size) {
    return new DeviceBrandFilter[size];
  }
}
