/*
 * Behaves exactly like ParseBytesFunction: the transform's bytes, possibly null, are passed to
 * zzay.zzb.
 */
package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzay

internal class ParseBytesFunctionDuplicate<T>(val transform: (T) -> ByteArray?) :
    (T) -> zzay {
    override fun invoke(p1: T): zzay {
        return zzay.zzb(transform(p1))
    }
}
