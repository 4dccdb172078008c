/*
 * Rebuilds an AnalyticsInfo from a SafeParcelable-encoded parcel. The object header gives the end
 * position, and tagged fields are read until that position. Matching is by field id, so the fields
 * may arrive in any order. newArray supplies the typed array that the Parcelable API asks for.
 */
package com.google.android.gms.dtdi.core;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link AnalyticsInfo} back from the fields its writeToParcel wrote, by id. */
public final class AnalyticsInfoCreator implements Parcelable.Creator<AnalyticsInfo> {
  @Override
  public AnalyticsInfo createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // These defaults remain for any field absent from the parcel: 0, null arrays and false.
    long field1 = 0L;
    byte[] field2 = null;
    byte[] field3 = null;
    boolean field4 = false;
    byte[] field5 = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readLong(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.createByteArray(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.createByteArray(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.createByteArray(parcel, header);
          break;
        default:
          // An unknown id is skipped using the size in its header, so the remaining fields can
          // still be read.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if reading did not stop exactly at the end position taken from the header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new AnalyticsInfo(field1, field2, field3, field4, field5);
  }

  @Override
  public AnalyticsInfo[] newArray(int size) {
    return new AnalyticsInfo[size];
  }
}
