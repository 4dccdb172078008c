/*
 * Rebuilds an InvitationResult from a SelectedDevice (id 1), an int (id 2), an AnalyticsInfo (id
 * 3) and a second int (id 4), reading them by id up to the object's end. The two nested objects
 * are read through their own CREATOR fields.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link InvitationResult} back from the fields its writeToParcel wrote, by id. */
public final class InvitationResultCreator implements Parcelable.Creator<InvitationResult> {
  @Override
  public InvitationResult createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    SelectedDevice field1 = null;
    // Both ints default to 0 when their ids are absent, and the two objects default to null.
    int field2 = 0;
    AnalyticsInfo field3 = null;
    int field4 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // A nested object is read only within the size its field header records, so a bad nested
          // value cannot run on past its own field into id 2.
          field1 = SafeParcelReader.createParcelable(parcel, header, SelectedDevice.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createParcelable(parcel, header, AnalyticsInfo.CREATOR);
          break;
        case 4:
          field4 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new InvitationResult(field1, field2, field3, field4);
  }

  @Override
  public InvitationResult[] newArray(int size) {
    return new InvitationResult[size];
  }
}
