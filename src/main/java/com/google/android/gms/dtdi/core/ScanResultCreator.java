/*
 * Rebuilds a ScanResult, whose only field is the list of RemoteDevice under id 1. Any other id is
 * skipped by its size, and the read must finish exactly at the end the object header gives.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link ScanResult} back from the fields its writeToParcel wrote, by id. */
public final class ScanResultCreator implements Parcelable.Creator<ScanResult> {
  @Override
  public ScanResult createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    java.util.ArrayList<RemoteDevice> field1 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          // Each element goes through RemoteDevice.CREATOR, so each device's own header and end
          // checks apply.
          field1 = SafeParcelReader.createTypedList(parcel, header, RemoteDevice.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The list is null, not empty, if id 1 never appeared.
    return new ScanResult(field1);
  }

  @Override
  public ScanResult[] newArray(int size) {
    return new ScanResult[size];
  }
}
