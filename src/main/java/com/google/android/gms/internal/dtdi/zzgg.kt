/*
 * Packs discovery parameters for a Binder call: the device filter array, whether several devices
 * may be picked, and a feature code, written as SafeParcelable fields 1 to 3 and read back by the
 * zzgh creator.
 */
package com.google.android.gms.internal.dtdi

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.dtdi.core.DeviceFilter

/**
 * Parcelable discovery parameters: device filters, multiple selection flag and feature code.
 */
@SafeParcelable.Class(creator = "DiscoveryParamsCreator")
class zzgg : AbstractSafeParcelable {
    /** Filters to narrow down the device search. */
    @SafeParcelable.Field(getter = "getFilters", id = 1)
    private val zza: Array<DeviceFilter>

    /** Whether picking multiple devices is allowed. */
    @SafeParcelable.Field(getter = "getAllowMultipleSelection", id = 2)
    private val zzb: Boolean

    /** Feature code. */
    @SafeParcelable.Field(defaultValue = "0", getter = "getFeature", id = 3)
    private val zzc: Int

    @SafeParcelable.Constructor
    constructor(
        @SafeParcelable.Param(id = 1) filters: Array<DeviceFilter>,
        @SafeParcelable.Param(id = 2) allowMultipleSelection: Boolean,
        @SafeParcelable.Param(id = 3) feature: Int
    ) {
        this.zza = filters
        this.zzb = allowMultipleSelection
        this.zzc = feature
    }

    /**
     * Writes fields in id order inside one object header; writeTypedArray forwards flags to each
     * DeviceFilter's own writeToParcel, and the false argument means a null array would be left
     * out rather than written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeTypedArray<DeviceFilter>(dest, 1, zza, flags, false)
        SafeParcelWriter.writeBoolean(dest, 2, zzb)
        // The feature is always written, even when it is 0; the defaultValue of 0 applies only
        // when a parcel lacks field 3.
        SafeParcelWriter.writeInt(dest, 3, zzc)
        SafeParcelWriter.finishObjectHeader(dest, headerStart)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<zzgg> = zzgh()
    }
}
