/*
 * Rebuilds a zzfo from a safe-parcel by field id. Id 1 is read as an integer list and id 2 as a
 * binder, and both go to the constructor.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link zzfo} back from the fields its writeToParcel wrote, by id. */
public final class zzfp implements Parcelable.Creator<zzfo> {
  @Override
  public zzfo createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    java.util.ArrayList<Integer> field1 = null;
    IBinder field2 = null;
    // Fields may arrive in any order, and a field that was not sent stays null.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createIntegerList(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readIBinder(parcel, header);
          break;
        // Unknown ids are skipped by their recorded size, so extra fields do not stop the read.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws unless the reads ended exactly at the object's declared end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zzfo(field1, field2);
  }

  @Override
  public zzfo[] newArray(int size) {
    return new zzfo[size];
  }
}
