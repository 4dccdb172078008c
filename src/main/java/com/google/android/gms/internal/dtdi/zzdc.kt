package com.google.android.gms.internal.dtdi

/** Kotlin builder scope for [zzcu]. */
class zzdc private constructor(private val builder: zzct) {
    /** The version code. */
    fun zzd(value: Int) {
        builder.zza(value)
    }

    /** The version number. */
    fun zzc(value: Long) {
        builder.zzb(value)
    }

    /** The DTDI SDK version. */
    fun zzb(value: String) {
        builder.zzc(value)
    }

    fun zza(): zzcu = builder.zzo() as zzcu

    companion object {
        fun zza(builder: zzct): zzdc = zzdc(builder)
    }
}
