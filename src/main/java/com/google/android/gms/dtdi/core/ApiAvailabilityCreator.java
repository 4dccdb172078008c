/*
 * Rebuilds an ApiAvailability from a SafeParcelable-encoded parcel. It reads the object header,
 * walks the tagged fields up to the end position, and keeps field 1 as a boolean. Any other id is
 * skipped, and reading must finish exactly at the end.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link ApiAvailability} back from the fields its writeToParcel wrote, by id. */
public final class ApiAvailabilityCreator implements Parcelable.Creator<ApiAvailability> {
  @Override
  public ApiAvailability createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays false when field 1 is absent. If field 1 appears more than once, the last value read
    // wins.
    boolean field1 = false;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ApiAvailability(field1);
  }

  @Override
  public ApiAvailability[] newArray(int size) {
    return new ApiAvailability[size];
  }
}
