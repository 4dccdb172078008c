package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

@SafeParcelable.Class(creator = "ApiAvailabilityCreator")
public class ApiAvailability
/**
 * Field id 1 and the getter name isCrossDeviceSdkAvailable must stay in line with the write in
 * writeToParcel.
 */
@SafeParcelable.Constructor
constructor(
  /** Whether the Cross-Device SDK API is available on the device. */
  @SafeParcelable.Field(getter = "isCrossDeviceSdkAvailable", id = 1) @SafeParcelable.Param(id = 1) val isCrossDeviceSdkAvailable: Boolean
) : AbstractSafeParcelable() {
  // The flag is written as field 1 between the header calls; the header position headerStart must
  // reach finishObjectHeader.
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)

    SafeParcelWriter.writeBoolean(dest, 1, isCrossDeviceSdkAvailable)

    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<ApiAvailability> = ApiAvailabilityCreator()
  }
}
