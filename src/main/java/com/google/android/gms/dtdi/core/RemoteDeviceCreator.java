/*
 * Rebuilds a RemoteDevice from a binder (id 1), three strings (ids 2 to 4) and an integer list (id
 * 5), read by id until the object's end. An absent field stays null, and no check here requires
 * any field to be present.
 */
package com.google.android.gms.dtdi.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link RemoteDevice} back from the fields its writeToParcel wrote, by id. */
public final class RemoteDeviceCreator implements Parcelable.Creator<RemoteDevice> {
  @Override
  public RemoteDevice createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    IBinder field1 = null;
    String field2 = null;
    String field3 = null;
    String field4 = null;
    java.util.ArrayList<Integer> field5 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // Reads the binder object the parcel carries for this field; in another process it
          // arrives as a proxy for the same remote object.
          field1 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          // The list holds boxed Integers read from an element count followed by the values.
          field5 = SafeParcelReader.createIntegerList(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new RemoteDevice(field1, field2, field3, field4, field5);
  }

  @Override
  public RemoteDevice[] newArray(int size) {
    return new RemoteDevice[size];
  }
}
