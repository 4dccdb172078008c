package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** A filter that narrows the devices a picker or a scan looks at. */
@SafeParcelable.Class(creator = "DeviceFilterCreator")
data class DeviceFilter @SafeParcelable.Constructor constructor(
  /** The feature the devices must support, or null for any. */
  @SafeParcelable.Field(getter = "getFeatureFilter", id = 1) @SafeParcelable.Param(id = 1) val featureFilter: String?,
  /** The trust relationship the devices must have with this one. */
  @SafeParcelable.Field(getter = "getTrustRelationshipFilter", id = 2) @SafeParcelable.Param(id = 2) val trustRelationshipFilter: Int,
) : AbstractSafeParcelable() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val header = SafeParcelWriter.beginObjectHeader(dest)
    SafeParcelWriter.writeString(dest, 1, featureFilter, false)
    SafeParcelWriter.writeInt(dest, 2, trustRelationshipFilter)
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DeviceFilter> = DeviceFilterCreator()
  }
}
