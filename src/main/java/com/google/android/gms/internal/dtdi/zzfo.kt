/*
 * Holds a package configuration request for parceling: a list of API surface ids and a callback
 * binder, written as SafeParcelable fields 1 and 2 and read back by the zzfp creator.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import java.util.ArrayList

/**
 * Parcelable configuration parameters: a list of API surface ids and a callback binder.
 */
@SafeParcelable.Class(creator = "PackageConfigurationParamsCreator")
class zzfo : AbstractSafeParcelable {
    /** The API surface ids, written as an integer list. */
    @SafeParcelable.Field(getter = "getApiSurfaces", id = 1)
    private val zza: ArrayList<Int>

    /** The callback binder. */
    @SafeParcelable.Field(getter = "getCallback", id = 2)
    private val zzb: IBinder

    @SafeParcelable.Constructor
    constructor(@SafeParcelable.Param(id = 1) apiSurfaces: ArrayList<Int>, @SafeParcelable.Param(id = 2) callback: IBinder) {
        this.zza = apiSurfaces
        this.zzb = callback
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeIntegerList(dest, 1, zza, false)
        SafeParcelWriter.writeIBinder(dest, 2, zzb, false)
        SafeParcelWriter.finishObjectHeader(dest, headerStart)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<zzfo> = zzfp()
    }
}
