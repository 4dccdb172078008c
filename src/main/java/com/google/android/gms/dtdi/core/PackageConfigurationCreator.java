/*
 * Rebuilds a PackageConfiguration from a Bundle (id 1), a boolean (id 2) and a nullable Integer
 * (id 3). The loop reads them in any order until the end position from the object header, then
 * checks that it stopped exactly there.
 */
package com.google.android.gms.dtdi.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link PackageConfiguration} back from the fields its writeToParcel wrote, by id. */
public final class PackageConfigurationCreator implements Parcelable.Creator<PackageConfiguration> {
  @Override
  public PackageConfiguration createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Bundle field1 = null;
    // A missing id 2 gives false, while a missing id 3 leaves the Integer null, so only the third
    // field can tell "unset" apart from a value.
    boolean field2 = false;
    Integer field3 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // The Bundle's contents are read from the parcel here; the Bundle is null when id 1 is
          // absent.
          field1 = SafeParcelReader.createBundle(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readIntegerObject(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new PackageConfiguration(field1, field2, field3);
  }

  @Override
  public PackageConfiguration[] newArray(int size) {
    return new PackageConfiguration[size];
  }
}
