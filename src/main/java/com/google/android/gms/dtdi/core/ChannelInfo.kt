package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/** Meta data of a cross device channel. */
@SafeParcelable.Class(creator = "ChannelInfoCreator")
public data class ChannelInfo
/**
 * channelType is not validated. Any Int is accepted and written, so values other than
 * OUTGOING_CHANNEL (1) and INCOMING_CHANNEL (2) pass through unchanged.
 */
@SafeParcelable.Constructor
constructor(
  /** Name of the channel. */
  @SafeParcelable.Field(getter = "getChannelName", id = 1) @SafeParcelable.Param(id = 1) val channelName: String,
  /**
   * Identifies direction of a channel. The current supported types are `OUTGOING_CHANNEL` and
   * `INCOMING_CHANNEL`.
   */
  @SafeParcelable.Field(getter = "getChannelType", id = 2) @SafeParcelable.Param(id = 2) @ChannelType val channelType: Int
) : AbstractSafeParcelable() {

  /** Identifies direction of a channel. */
  @Retention(AnnotationRetention.SOURCE)
  @Target(AnnotationTarget.VALUE_PARAMETER)
  public annotation class ChannelType

  // The ids written here (1 for the name, 2 for the type) must match the Field annotations above.
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)

    SafeParcelWriter.writeString(dest, 1, channelName, false)

    SafeParcelWriter.writeInt(dest, 2, channelType)

    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  /** Constants representing supported channel type. */
  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<ChannelInfo> = ChannelInfoCreator()

    /** Identifies a channel that allows assets or messages to leave the local device. */
    public const val OUTGOING_CHANNEL: Int = 1

    /** Identifies a channel that allows assets or messages arrive to the local device from remote devices. */
    public const val INCOMING_CHANNEL: Int = 2
  }
}
