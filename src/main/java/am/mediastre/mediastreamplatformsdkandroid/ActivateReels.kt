package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.widget.FrameLayout

/**
 * Activates the reels handler, if one is present, with the given [config] and
 * [container], passing along the player's configuration and callbacks.
 */
suspend fun MediastreamPlayer.activateReels(
    config: ConfigMain,
    container: FrameLayout
) {
    // Does nothing when no reels handler is set.
    reelsHandler?.activate(config, container, msConfig, msCallbacks)
}
