/*
 * Rebuilds a GetDevicesResult from a list of SelectedDevice under id 1 and an AnalyticsInfo under
 * id 2. Each nested value is read by its own CREATOR, which checks that value's own header, and
 * the outer loop then goes on to the next field.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link GetDevicesResult} back from the fields its writeToParcel wrote, by id. */
public final class GetDevicesResultCreator implements Parcelable.Creator<GetDevicesResult> {
  @Override
  public GetDevicesResult createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    java.util.ArrayList<SelectedDevice> field1 = null;
    AnalyticsInfo field2 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // Reads an element count and then each SelectedDevice through SelectedDevice.CREATOR;
          // the list is null if id 1 is absent.
          field1 = SafeParcelReader.createTypedList(parcel, header, SelectedDevice.CREATOR);
          break;
        case 2:
          field2 = SafeParcelReader.createParcelable(parcel, header, AnalyticsInfo.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new GetDevicesResult(field1, field2);
  }

  @Override
  public GetDevicesResult[] newArray(int size) {
    return new GetDevicesResult[size];
  }
}
