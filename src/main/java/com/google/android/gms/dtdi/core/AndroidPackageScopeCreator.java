/*
 * Rebuilds an AndroidPackageScope from a SafeParcelable-encoded parcel. It reads the object
 * header, walks the tagged fields up to the end position, and keeps field 1 as a string. Any other
 * id is skipped, and reading must finish exactly at the end.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link AndroidPackageScope} back from the fields its writeToParcel wrote, by id. */
public final class AndroidPackageScopeCreator implements Parcelable.Creator<AndroidPackageScope> {
  @Override
  public AndroidPackageScope createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null when field 1 is absent from the parcel.
    String field1 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new AndroidPackageScope(field1);
  }

  @Override
  public AndroidPackageScope[] newArray(int size) {
    return new AndroidPackageScope[size];
  }
}
