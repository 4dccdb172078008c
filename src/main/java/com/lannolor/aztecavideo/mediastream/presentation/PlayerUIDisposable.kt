/*
 * Disposal result for a Compose effect that logs the given hash and then releases the view model's
 * player when the effect leaves composition.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

internal class PlayerUIDisposable(
    private val viewModel: PlayerViewModel,
    private val hash: Int,
) : DisposableEffectResult {
    override fun dispose() {
        Log.w("VideoToken", "🗑️ PlayerUI disposed! Calling releasePlayer on ViewModel($hash)")
        viewModel.releasePlayer()
    }
}
