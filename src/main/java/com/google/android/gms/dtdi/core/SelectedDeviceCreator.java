/*
 * Rebuilds a SelectedDevice from a binder token (id 1), a string (id 2) and a RemoteAppScope (id
 * 3). The scope is read through RemoteAppScope.CREATOR, that is RemoteAppScopeCreator, so a device
 * parcel holds a complete nested scope object.
 */
package com.google.android.gms.dtdi.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link SelectedDevice} back from the fields its writeToParcel wrote, by id. */
public final class SelectedDeviceCreator implements Parcelable.Creator<SelectedDevice> {
  @Override
  public SelectedDevice createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    IBinder field1 = null;
    String field2 = null;
    RemoteAppScope field3 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // This binder is the token that DtdiExample passes on to sendPayload once a device has
          // been picked.
          field1 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          // The scope and both of its inner scopes may each come back null.
          field3 = SafeParcelReader.createParcelable(parcel, header, RemoteAppScope.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new SelectedDevice(field1, field2, field3);
  }

  @Override
  public SelectedDevice[] newArray(int size) {
    return new SelectedDevice[size];
  }
}
