/*
 * Rebuilds an IntentSenderParcel from a safe-parcel object whose only known field, id 1, holds an
 * IntentSender.
 */
package com.google.android.gms.internal.dtdi;

import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link IntentSenderParcel} back from the fields its writeToParcel wrote, by id. */
public final class IntentSenderParcelCreator implements Parcelable.Creator<IntentSenderParcel> {
  @Override
  public IntentSenderParcel createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null if id 1 is absent, so an object with no fields gives a parcel wrapping null.
    IntentSender field1 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createParcelable(parcel, header, IntentSender.CREATOR);
          break;
        // Any other id is skipped by its size, leaving the result unchanged.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if the read position does not end exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new IntentSenderParcel(field1);
  }

  @Override
  public IntentSenderParcel[] newArray(int size) {
    return new IntentSenderParcel[size];
  }
}
