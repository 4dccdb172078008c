/*
 * Rebuilds an ApiAvailabilityRequest from a binder under id 1. It reads field headers up to the
 * end position from the object header, skips any other id by its size, and fails if reading does
 * not stop exactly at that end.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link ApiAvailabilityRequest} back from the fields its writeToParcel wrote, by id. */
public final class ApiAvailabilityRequestCreator implements Parcelable.Creator<ApiAvailabilityRequest> {
  @Override
  public ApiAvailabilityRequest createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    IBinder field1 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readIBinder(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The binder is null when id 1 is missing.
    return new ApiAvailabilityRequest(field1);
  }

  @Override
  public ApiAvailabilityRequest[] newArray(int size) {
    return new ApiAvailabilityRequest[size];
  }
}
