/*
 * Carries the devices found in a scan across a Parcel: writeToParcel writes remoteDevices as
 * typed-list field 1 inside a SafeParcel object header, and CREATOR rebuilds the object when it is
 * read back.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/**
 * Contains a list of all devices found during a scan.
 */
@SafeParcelable.Class(creator = "ScanResultCreator")
class ScanResult @SafeParcelable.Constructor internal constructor(
  /**
   * A list of [RemoteDevice]s found during a scan.
   */
  @SafeParcelable.Param(id = 1)
  @SafeParcelable.Field(getter = "getRemoteDevices", id = 1)
  val remoteDevices: List<RemoteDevice>,
) : AbstractSafeParcelable() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The returned header position must be passed to finishObjectHeader after every field is
    // written, which then fills in the object's size.
    val header = SafeParcelWriter.beginObjectHeader(dest)
    SafeParcelWriter.writeTypedList(
      dest,
      1,
      remoteDevices,
      false,
    )
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ScanResult> = ScanResultCreator()
  }
}
