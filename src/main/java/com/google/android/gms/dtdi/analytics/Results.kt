/*
 * Holds prebuilt zzca result records for success, cancelled and unknown error. forError builds an
 * error record that carries a specific error code.
 */
package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzca
import com.google.android.gms.internal.dtdi.zzda
import com.google.android.gms.internal.dtdi.zzh
import com.google.android.gms.internal.dtdi.zzq

object Results {
    /**
     * Built once when Results is first accessed, then shared by all callers.
     */
    val SUCCESS = zzda.zza(zzca.zza()).apply {
        zzc(zzq.RESULT_CODE_SUCCESS)
    }.zza()

    val CANCELLED = zzda.zza(zzca.zza()).apply {
        zzc(zzq.RESULT_CODE_CANCELLED)
    }.zza()

    /**
     * Each call builds a new record that has the error result code and the given error code.
     */
    fun forError(errorCode: zzh): zzca =
        zzda.zza(zzca.zza()).apply {
            zzc(zzq.RESULT_CODE_ERROR)
            zzb(errorCode)
        }.zza()

    val ERROR_UNKNOWN = forError(zzh.ERROR_CODE_UNKNOWN)

    init {
        forError(zzh.ERROR_CODE_MEDIA_TRANSFER_NO_ELIGIBLE_MEDIA_CONTROLLER)
        forError(zzh.ERROR_CODE_MEDIA_TRANSFER_NO_ROUTE)
        forError(zzh.ERROR_CODE_MEDIA_TRANSFER_NULL_MEDIA_ROUTER)
        forError(zzh.ERROR_CODE_RADIO_ERROR)
        forError(zzh.ERROR_CODE_CALL_CAST_SETTING_DISABLED)
    }
}
