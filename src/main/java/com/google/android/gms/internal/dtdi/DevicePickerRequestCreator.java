/*
 * Rebuilds a DevicePickerRequest from a safe-parcel object by walking its field headers up to the
 * object's end and collecting six values by id before one constructor call.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.WakeUpRequest;

/** Reads a {@link DevicePickerRequest} back from the fields its writeToParcel wrote, by id. */
public final class DevicePickerRequestCreator implements Parcelable.Creator<DevicePickerRequest> {
  @Override
  public DevicePickerRequest createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    zzgg field1 = null;
    // The long and int fields start at 0, so a parcel that omits id 2 or 6 yields 0 for them, just
    // as omitted object fields yield null.
    long field2 = 0L;
    IBinder field3 = null;
    WakeUpRequest field4 = null;
    AnalyticsInfo field5 = null;
    int field6 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.createParcelable(parcel, header, zzgg.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.readLong(parcel, header);
          break;
        // The binder is passed to the constructor as read; no interface is attached to it here.
        case 3:
          field3 = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.createParcelable(parcel, header, WakeUpRequest.CREATOR);
          break;
        case 5:
          field5 = SafeParcelReader.createParcelable(parcel, header, AnalyticsInfo.CREATOR);
          break;
        case 6:
          field6 = SafeParcelReader.readInt(parcel, header);
          break;
        // Unknown ids are skipped by their size rather than failing, so extra fields beyond 6 are
        // tolerated.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if the read position does not land exactly on the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DevicePickerRequest(field1, field2, field3, field4, field5, field6);
  }

  @Override
  public DevicePickerRequest[] newArray(int size) {
    return new DevicePickerRequest[size];
  }
}
