/*
 * Wraps a transform that yields bytes or null into a function whose result goes through zzay.zzb.
 */
package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzay

internal class ParseBytesFunction<T>(
    val transform: (T) -> ByteArray?,
) : (T) -> zzay {
    override fun invoke(p1: T): zzay {
        return zzay.zzb(transform(p1))
    }
}
