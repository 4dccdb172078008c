/*
 * Finishes configuration by hiding the progress bar and creating ExoPlayer if it is missing. It
 * then launches the setup body in a coroutine, or re-runs setup when not syncing.
 */
package am.mediastre.mediastreamplatformsdkandroid

import kotlinx.coroutines.launch

internal fun MediastreamPlayer.runSetupConfigTail(isFromSetup: Boolean) {
    setProgressBarVisibility(false)
    if (msPlayer == null) {
        initExoplayer()
    }
    if (isFromSetup) {
        coroutineScope.launch {
            setupConfigLaunchBody(this@runSetupConfigTail)
        }
    } else if (!isFromSyncService) {
        setup(msConfig!!, false)
    }
}
