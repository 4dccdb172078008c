/*
 * Rebuilds an Extra from up to seven fields, read by id up to the end the object header gives. Ids
 * 1 and 3 are strings, 2 is a plain int, 4, 5 and 7 are boxed values, and 6 is a byte array.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link Extra} back from the fields its writeToParcel wrote, by id. */
public final class ExtraCreator implements Parcelable.Creator<Extra> {
  @Override
  public Extra createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String field1 = null;
    // A plain int, so a missing id 2 reads as 0 and cannot be told apart from a written 0.
    int field2 = 0;
    String field3 = null;
    // The boxed fields stay null when their id is absent, so "not set" is kept apart from false, 0
    // or 0L; for example, a parcel holding only ids 1 and 2 yields null for ids 4 to 7.
    Boolean field4 = null;
    Integer field5 = null;
    byte[] field6 = null;
    Long field7 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readBooleanObject(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.readIntegerObject(parcel, header);
          break;
        case 6:
          // The array is a fresh copy read from the parcel; it is null if id 6 is absent.
          field6 = SafeParcelReader.createByteArray(parcel, header);
          break;
        case 7:
          field7 = SafeParcelReader.readLongObject(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Extra(field1, field2, field3, field4, field5, field6, field7);
  }

  @Override
  public Extra[] newArray(int size) {
    return new Extra[size];
  }
}
