/*
 * Carries the identifiers of a chain of analytics events and moves them between processes as a
 * safe parcel. The constructor parameters and writeToParcel use the same field ids, 1 to 5, so
 * AnalyticsInfoCreator can read the values back by id. Equality and hashing compare the byte
 * arrays by content. The nested Builder gathers values through chained setters, and build requires
 * every value except the parent correlation id.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.ReflectedParcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** Container for analytics-related information. */
@SafeParcelable.Class(creator = "AnalyticsInfoCreator")
public class AnalyticsInfo
@SafeParcelable.Constructor
constructor(
  /** Timestamp in milliseconds at which AnalyticsInfo proto was first created. */
  @SafeParcelable.Field(getter = "getGenesisMillis", id = 1) @SafeParcelable.Param(id = 1) val genesisMillis: Long,
  /**
   * Token used as the root of a causally chained series of events. Required for all AnalyticsInfo protos.
   */
  @SafeParcelable.Field(getter = "getCorrelationId", id = 2) @SafeParcelable.Param(id = 2) public val correlationId: ByteArray,
  /**
   * Token that identifies a process running on an Android device. Set on all AnalyticsInfo protos.
   */
  @SafeParcelable.Field(getter = "getLocalEphemeralDeviceId", id = 3)
  @SafeParcelable.Param(id = 3)
  val localEphemeralDeviceId: ByteArray,
  /** True if this object has been generated after the last log reset. */
  @SafeParcelable.Field(getter = "getRegenerated", id = 4) @SafeParcelable.Param(id = 4) val regenerated: Boolean,
  /**
   * Optional correlation ID for the parent AnalyticsInfo proto.
   */
  @SafeParcelable.Field(getter = "getParentCorrelationId", id = 5)
  @SafeParcelable.Param(id = 5)
  val parentCorrelationId: ByteArray?
) : AbstractSafeParcelable(), ReflectedParcelable {
  
  // Arrays compare by identity by default, so each ByteArray is checked with contentEquals; two
  // instances made from separate arrays with the same bytes are equal. A null parent id matches
  // only another null.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is AnalyticsInfo) return false

    if (genesisMillis != other.genesisMillis) return false
    if (!correlationId.contentEquals(other.correlationId)) return false
    if (!localEphemeralDeviceId.contentEquals(other.localEphemeralDeviceId)) return false
    if (regenerated != other.regenerated) return false
    // Copying the nullable property into a local value lets the compiler smart-cast it inside the
    // branch.
    val thisParentId = parentCorrelationId
    if (thisParentId != null) {
      val otherParentId = other.parentCorrelationId ?: return false
      if (!thisParentId.contentEquals(otherParentId)) return false
    } else {
      if (other.parentCorrelationId != null) return false
    }

    return true
  }

  // Mirrors equals by hashing array contents, so equal instances get equal hashes; a null parent
  // id adds 0 after the last multiply by 31.
  override fun hashCode(): Int {
    var result = genesisMillis.hashCode()
    result = 31 * result + correlationId.contentHashCode()
    result = 31 * result + localEphemeralDeviceId.contentHashCode()
    result = 31 * result + regenerated.hashCode()
    result = 31 * result + (parentCorrelationId?.contentHashCode() ?: 0)
    return result
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The header position returned by beginObjectHeader must reach finishObjectHeader, which fills
    // in the object's total size once all fields are written.
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)

    SafeParcelWriter.writeLong(dest, 1, genesisMillis)

    SafeParcelWriter.writeByteArray(dest, 2, correlationId, false)

    SafeParcelWriter.writeByteArray(dest, 3, localEphemeralDeviceId, false)

    SafeParcelWriter.writeBoolean(dest, 4, regenerated)

    // This is the only field that can be null; with writeNull set to false, a null parent id
    // writes nothing, so field 5 is left out of the parcel.
    SafeParcelWriter.writeByteArray(dest, 5, parentCorrelationId, false)

    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  /** Builder class for [AnalyticsInfo]. */
  public class Builder {

    /**
     * Every slot starts as null so that build can tell which values were never set.
     */
    private var genesisMillis: Long? = null
    private var regenerated: Boolean? = null
    private var correlationId: ByteArray? = null
    private var localEphemeralDeviceId: ByteArray? = null
    private var parentCorrelationId: ByteArray? = null

    public fun setGenesisMillis(genesisMillis: Long): Builder {
      this.genesisMillis = genesisMillis
      return this
    }

    public fun setRegenerated(regenerated: Boolean): Builder {
      this.regenerated = regenerated
      return this
    }

    public fun setCorrelationId(correlationId: ByteArray): Builder {
      this.correlationId = correlationId
      return this
    }

    public fun setLocalEphemeralDeviceId(localEphemeralDeviceId: ByteArray): Builder {
      this.localEphemeralDeviceId = localEphemeralDeviceId
      return this
    }

    public fun setParentCorrelationId(parentCorrelationId: ByteArray): Builder {
      this.parentCorrelationId = parentCorrelationId
      return this
    }

    /**
     * checkNotNull throws IllegalStateException for any of the four required values left unset, so
     * a builder given only setGenesisMillis fails here. An unset parent id passes through as null.
     */
    public fun build(): AnalyticsInfo {
      return AnalyticsInfo(
        genesisMillis = checkNotNull(genesisMillis),
        correlationId = checkNotNull(correlationId),
        localEphemeralDeviceId = checkNotNull(localEphemeralDeviceId),
        regenerated = checkNotNull(regenerated),
        parentCorrelationId = parentCorrelationId
      )
    }
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<AnalyticsInfo> = AnalyticsInfoCreator()
  }
}
