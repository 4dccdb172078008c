package com.google.android.gms.dtdi.core

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** Configuration of a package. */
@SafeParcelable.Class(creator = "PackageConfigurationCreator")
class PackageConfiguration : AbstractSafeParcelable {
  /**
   * The logging availability, keyed by the logging destination's code.
   */
  @field:SafeParcelable.Field(getter = "getLoggingAvailability", id = 1)
  private val _loggingAvailability: Bundle

  /** Whether all client identifying information is passed to a logging destination. */
  @SafeParcelable.Field(getter = "getLogAllClientInfo", id = 2)
  private val logAllClientInfo: Boolean

  /** The cookie bucket id. */
  @SafeParcelable.Field(getter = "getCookieBucketId", id = 3)
  private val cookieBucketId: Int?

  @SafeParcelable.Constructor
  internal constructor(
    @SafeParcelable.Param(id = 1) loggingAvailability: Bundle,
    @SafeParcelable.Param(id = 2) logAllClientInfo: Boolean,
    @SafeParcelable.Param(id = 3) cookieBucketId: Int?,
  ) {
    // The Bundle is stored as given, not copied, so later changes by the caller show up here.
    this._loggingAvailability = loggingAvailability
    this.logAllClientInfo = logAllClientInfo
    this.cookieBucketId = cookieBucketId
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    val header = SafeParcelWriter.beginObjectHeader(dest)
    // Keys are destination codes as decimal strings, which zza reads back: code 7 is stored under
    // "7", and a missing key yields 0.
    SafeParcelWriter.writeBundle(
      dest,
      1,
      _loggingAvailability,
      false,
    )
    // A primitive Boolean is always written, unlike the nullable fields.
    SafeParcelWriter.writeBoolean(dest, 2, logAllClientInfo)
    // A null cookie bucket id writes no field and reads back as null, not 0.
    SafeParcelWriter.writeIntegerObject(
      dest,
      3,
      cookieBucketId,
      false,
    )
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  /** Returns the logging availability for the destination code specified, or 0 if none is set. */
  fun zza(destinationCode: Int): Int =
    _loggingAvailability.getInt(destinationCode.toString(), 0)

  /** Returns the cookie bucket id. */
  fun getCookieBucketId(): Int? =
    cookieBucketId

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PackageConfiguration> =
      PackageConfigurationCreator()
  }
}
