package com.google.android.gms.dtdi.core

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/**
 * Represents a remote device.
 *
 * The class contains some basic information about the device, such as its [deviceName].
 *
 * @constructor Not public API.
 */
@SafeParcelable.Class(creator = "RemoteDeviceCreator")
class RemoteDevice @SafeParcelable.Constructor internal constructor(
  /**
   * The token of the device.
   */
  @SafeParcelable.Param(id = 1)
  @SafeParcelable.Field(getter = "getToken", id = 1)
  val token: IBinder,
  /**
   * The name of the device.
   */
  @SafeParcelable.Param(id = 2)
  @SafeParcelable.Field(getter = "getDeviceName", id = 2)
  val deviceName: String,
  /**
   * The address of the device.
   *
   * Null if the target device does not have an address.
   */
  @SafeParcelable.Param(id = 3)
  @SafeParcelable.Field(getter = "getAddress", id = 3)
  val address: String?,
  /**
   * An ID to de-duplicate [RemoteDevice] objects from different sources.
   *
   * Null if the target device does not have a de-duplication id.
   */
  @SafeParcelable.Param(id = 4)
  @SafeParcelable.Field(getter = "getDeduplicationId", id = 4)
  val deduplicationId: String?,
  /**
   * List of capabilities which the device has.
   */
  @SafeParcelable.Param(id = 5)
  @SafeParcelable.Field(getter = "getCapabilities", id = 5)
  val capabilities: List<Int>,
) : AbstractSafeParcelable() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The header reserves a size slot that finishObjectHeader fills in at the end, so every field
    // must be written between these two calls.
    val header = SafeParcelWriter.beginObjectHeader(dest)
    // Field ids here must match the ids in the Field and Param annotations, or the creator reads
    // values into the wrong properties.
    SafeParcelWriter.writeIBinder(
      dest,
      1,
      token,
      false,
    )
    SafeParcelWriter.writeString(
      dest,
      2,
      deviceName,
      false,
    )
    // With writeNull false, a null address writes no field at all, and the reader leaves it null.
    SafeParcelWriter.writeString(
      dest,
      3,
      address,
      false,
    )
    SafeParcelWriter.writeString(
      dest,
      4,
      deduplicationId,
      false,
    )
    SafeParcelWriter.writeIntegerList(
      dest,
      5,
      capabilities,
      false,
    )
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  companion object {
    /**
     * Parcel finds the creator through a static field named CREATOR, which JvmField exposes.
     */
    @JvmField val CREATOR: Parcelable.Creator<RemoteDevice> = RemoteDeviceCreator()
  }
}
