/*
 * Turns a success-flag callback into a coroutine resume: success with data resumes with that data,
 * while failure or null data logs a warning and resumes with null.
 */
package com.galneria.content.calienteBar

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback que reanuda la continuación con el MarcadorData cargado en fetchData.
 */
internal class MarcadorDataContinuation(
    private val continuation: CancellableContinuation<MarcadorData?>
) : (Boolean, MarcadorData?) -> Unit {
    override fun invoke(success: Boolean, data: MarcadorData?) {
        if (success && data != null) {
            // A continuation can be resumed only once, so this callback must run at most once.
            continuation.resume(data)
        } else {
            Log.w("CalienteBarViewModel", "Error al cargar MarcadorData")
            continuation.resume(null)
        }
    }
}
