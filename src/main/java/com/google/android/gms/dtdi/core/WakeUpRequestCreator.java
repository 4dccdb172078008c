/*
 * Rebuilds a WakeUpRequest from a string (id 1), a list of Extra (id 2), a second string (id 3)
 * and a list of RemoteAppScope (id 4). Each list element is read through its type's CREATOR, and
 * every field defaults to null when absent.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link WakeUpRequest} back from the fields its writeToParcel wrote, by id. */
public final class WakeUpRequestCreator implements Parcelable.Creator<WakeUpRequest> {
  @Override
  public WakeUpRequest createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String field1 = null;
    java.util.ArrayList<Extra> field2 = null;
    String field3 = null;
    java.util.ArrayList<RemoteAppScope> field4 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          // Each Extra is rebuilt by ExtraCreator, so its boxed fields keep their nulls through
          // the trip.
          field2 = SafeParcelReader.createTypedList(parcel, header, Extra.CREATOR);
          break;
        case 3:
          field3 = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          // Each element is a full RemoteAppScope read by RemoteAppScopeCreator.
          field4 = SafeParcelReader.createTypedList(parcel, header, RemoteAppScope.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new WakeUpRequest(field1, field2, field3, field4);
  }

  @Override
  public WakeUpRequest[] newArray(int size) {
    return new WakeUpRequest[size];
  }
}
