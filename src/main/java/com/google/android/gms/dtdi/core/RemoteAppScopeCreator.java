/*
 * Reverses RemoteAppScope.writeToParcel: each field header names id 1 (role scope) or id 2
 * (package scope), and the matching nested object is read through that type's CREATOR. An id that
 * writeToParcel omitted for a null scope leaves the field null.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link RemoteAppScope} back from the fields its writeToParcel wrote, by id. */
public final class RemoteAppScopeCreator implements Parcelable.Creator<RemoteAppScope> {
  @Override
  public RemoteAppScope createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    AndroidRoleScope field1 = null;
    AndroidPackageScope field2 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createParcelable(parcel, header, AndroidRoleScope.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.createParcelable(parcel, header, AndroidPackageScope.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Both arguments may be null, and both are when the parcel held only the header.
    return new RemoteAppScope(field1, field2);
  }

  @Override
  public RemoteAppScope[] newArray(int size) {
    return new RemoteAppScope[size];
  }
}
