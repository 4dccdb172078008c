/*
 * Rebuilds an AndroidRoleScope from a SafeParcelable-encoded parcel. It reads the object header,
 * walks the tagged fields up to the end position, and keeps field 1 as an int. Any other id is
 * skipped, and reading must finish exactly at the end.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link AndroidRoleScope} back from the fields its writeToParcel wrote, by id. */
public final class AndroidRoleScopeCreator implements Parcelable.Creator<AndroidRoleScope> {
  @Override
  public AndroidRoleScope createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays 0 when field 1 is absent from the parcel.
    int field1 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new AndroidRoleScope(field1);
  }

  @Override
  public AndroidRoleScope[] newArray(int size) {
    return new AndroidRoleScope[size];
  }
}
