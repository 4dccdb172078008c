package com.google.android.gms.dtdi.core

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.ReflectedParcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/**
 * Represents a remote device which the user has selected.
 */
@SafeParcelable.Class(creator = "SelectedDeviceCreator")
data class SelectedDevice @SafeParcelable.Constructor constructor(
  /**
   * The token of the device.
   */
  @SafeParcelable.Param(id = 1)
  @SafeParcelable.Field(getter = "getToken", id = 1)
  val token: IBinder,
  /**
   * A human-readable name of the device that is suitable for displaying to the user.
   */
  @SafeParcelable.Param(id = 2)
  @SafeParcelable.Field(getter = "getDisplayName", id = 2)
  val displayName: String,
  /**
   * The [RemoteAppScope] of the selection, or null if there is none.
   */
  @SafeParcelable.Param(id = 3)
  @SafeParcelable.Field(getter = "getRemoteAppScope", id = 3)
  val remoteAppScope: RemoteAppScope?,
) : AbstractSafeParcelable(), ReflectedParcelable {
  /**
   * Being a data class, equals and hashCode compare token, displayName and remoteAppScope
   * together.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val header = SafeParcelWriter.beginObjectHeader(dest)
    SafeParcelWriter.writeIBinder(
      dest,
      1,
      token,
      false,
    )
    SafeParcelWriter.writeString(
      dest,
      2,
      displayName,
      false,
    )
    // Flags are passed on so the nested scope is written with the same parcel flags; a null scope
    // is left out and reads back as null.
    SafeParcelWriter.writeParcelable(
      dest,
      3,
      remoteAppScope,
      flags,
      false,
    )
    // Closes the header opened above and must follow the last field write.
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<SelectedDevice> = SelectedDeviceCreator()
  }
}
