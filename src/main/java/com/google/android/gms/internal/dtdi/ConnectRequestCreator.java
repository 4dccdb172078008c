/*
 * Rebuilds a ConnectRequest from a TokenWrapper (id 1), a binder (id 2), two strings (ids 3 and 4)
 * and a ChannelInfo (id 5). It reads fields by id until the end position from the object header,
 * then checks that it stopped exactly there. Nested objects are read through their own CREATOR
 * fields.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

/** Reads a {@link ConnectRequest} back from the fields its writeToParcel wrote, by id. */
public final class ConnectRequestCreator implements Parcelable.Creator<ConnectRequest> {
  @Override
  public ConnectRequest createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    TokenWrapper field1 = null;
    IBinder field2 = null;
    // The two strings are told apart only by id, so a writer that swaps ids 3 and 4 swaps the
    // values here without any error.
    String field3 = null;
    String field4 = null;
    ChannelInfo field5 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createParcelable(parcel, header, TokenWrapper.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.createParcelable(parcel, header, ChannelInfo.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // A repeated id keeps the last value read, because each case simply overwrites its variable.
    return new ConnectRequest(field1, field2, field3, field4, field5);
  }

  @Override
  public ConnectRequest[] newArray(int size) {
    return new ConnectRequest[size];
  }
}
