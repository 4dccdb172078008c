package com.galneria.content.calienteBar

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback que reanuda la continuación con el MarcadorInfo cargado en fetchMatchesForUrl.
 */
internal class MarcadorInfoContinuation(
    private val continuation: CancellableContinuation<MarcadorInfo?>
) : (Boolean, MarcadorInfo?) -> Unit {

    /**
     * Failure or null info both resume with null, so the caller gets no exception.
     */
    override fun invoke(success: Boolean, info: MarcadorInfo?) {
        if (success && info != null) {
            continuation.resume(info)
        } else {
            continuation.resume(null)
        }
    }
}
