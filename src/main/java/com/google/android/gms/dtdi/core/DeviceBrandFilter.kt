package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/**
 * Represents a set of targeted brands for a cross-device request.
 *
 * Note that these aren't paired in the sense that a manufacturer must match a specific model from that device.
 */
@SafeParcelable.Class(creator = "DeviceBrandFilterCreator")
public data class DeviceBrandFilter
/**
 * Both lists may be null. As a data class, equality compares the lists by content.
 */
@SafeParcelable.Constructor
constructor(
  /** Manufacturers to be filtered on for a request */
  @SafeParcelable.Field(getter = "getManufacturers", id = 1) @SafeParcelable.Param(id = 1) val manufacturers: List<String>?,
  /** Models to be filtered on for a request */
  @SafeParcelable.Field(getter = "getModels", id = 2) @SafeParcelable.Param(id = 2) val models: List<String>?
) : AbstractSafeParcelable() {
  public override fun writeToParcel(dest: Parcel, flags: Int) {
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)
    // With writeNull false, a null list is omitted from the parcel. An empty list is still written
    // as a zero-length list, so null and empty stay distinct.
    SafeParcelWriter.writeStringList(dest, 1, manufacturers, false)
    SafeParcelWriter.writeStringList(dest, 2, models, false)
    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<DeviceBrandFilter> = DeviceBrandFilterCreator()
  }
}
