/*
 * Rebuilds a StatusRequest from a safe-parcel object by reading flags, callback binder and
 * analytics info by id up to the object's end.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.AnalyticsInfo;

/** Reads a {@link StatusRequest} back from the fields its writeToParcel wrote, by id. */
public final class StatusRequestCreator implements Parcelable.Creator<StatusRequest> {
  @Override
  public StatusRequest createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Left at 0 when id 1 is absent, matching an empty instance's flags.
    int field1 = 0;
    IBinder field2 = null;
    AnalyticsInfo field3 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createParcelable(parcel, header, AnalyticsInfo.CREATOR);
          break;
        // Ids beyond 3 are skipped by their size.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if the read position is not exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The raw binder is passed on; the constructor attaches the status callback interface.
    return new StatusRequest(field1, field2, field3);
  }

  @Override
  public StatusRequest[] newArray(int size) {
    return new StatusRequest[size];
  }
}
