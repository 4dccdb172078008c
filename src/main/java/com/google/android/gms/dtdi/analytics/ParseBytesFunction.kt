package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzay

internal class ParseBytesFunction(
    val transform: (Any) -> ByteArray?,
) : (Any) -> zzay {
    /**
     * Whatever transform returns, null included, is passed on unchanged.
     */
    override fun invoke(p1: Any): zzay {
        return zzay.zzb(transform(p1))
    }
}
