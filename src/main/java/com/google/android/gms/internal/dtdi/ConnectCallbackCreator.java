/*
 * Rebuilds a ConnectCallback from a TokenWrapper under id 1 and a binder under id 2. The wrapper
 * is read through TokenWrapperCreator, which checks its own nested header, and the outer loop then
 * goes on to the next field up to this object's end.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.TokenWrapper;

/** Reads a {@link ConnectCallback} back from the fields its writeToParcel wrote, by id. */
public final class ConnectCallbackCreator implements Parcelable.Creator<ConnectCallback> {
  @Override
  public ConnectCallback createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    TokenWrapper field1 = null;
    IBinder field2 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // If id 1 is absent the wrapper is null, which is not the same as a wrapper holding a
          // null binder.
          field1 = SafeParcelReader.createParcelable(parcel, header, TokenWrapper.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readIBinder(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Both arguments may be null when only the header was written.
    return new ConnectCallback(field1, field2);
  }

  @Override
  public ConnectCallback[] newArray(int size) {
    return new ConnectCallback[size];
  }
}
