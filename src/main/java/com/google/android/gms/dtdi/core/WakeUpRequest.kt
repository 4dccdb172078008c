package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/**
 * Request to wake up a device. A class containing an action string, data, and options, relevant for
 * waking up a device.
 */
@SafeParcelable.Class(creator = "WakeUpRequestCreator")
class WakeUpRequest
@SafeParcelable.Constructor
constructor(
  /** The action for the wake up request. */
  @SafeParcelable.Param(id = 1) @field:SafeParcelable.Field(getter = "getAction", id = 1)
  val action: String,

  /** The extras for the wake up request. */
  @SafeParcelable.Param(id = 2)
  @field:SafeParcelable.Field(getter = "getExtras", id = 2)
  val extras: List<Extra>,

  /** Reason for why the wake up is needed. */
  @SafeParcelable.Param(id = 3) @field:SafeParcelable.Field(getter = "getReason", id = 3)
  val reason: String,

  /** The scopes for the wake up request. */
  @SafeParcelable.Param(id = 4)
  @field:SafeParcelable.Field(getter = "getScopes", id = 4)
  val scopes: List<RemoteAppScope>? = null,
) : AbstractSafeParcelable() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Ids 1 to 4 must match the Field annotations so the creator maps each value back.
    val header: Int = SafeParcelWriter.beginObjectHeader(dest)
    SafeParcelWriter.writeString(dest, 1, action, false)
    SafeParcelWriter.writeTypedList(dest, 2, extras, false)
    SafeParcelWriter.writeString(dest, 3, reason, false)
    // Null scopes, the constructor default, write no field and read back as null, while an empty
    // list writes a zero-length field.
    SafeParcelWriter.writeTypedList(dest, 4, scopes, false)
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<WakeUpRequest> = WakeUpRequestCreator()
    /**
     * const makes these static final fields that Java reads without going through Companion.
     */
    const val ORIGIN_DEVICE: String = "com.google.android.gms.dtdi.extra.ORIGIN_DEVICE"
    const val ANALYTICS_INFO: String = "com.google.android.gms.dtdi.extra.ANALYTICS_INFO"
  }
}
