package am.mediastre.mediastreamplatformsdkandroid

/**
 * Settings of the player's mini mode, handed to [MediastreamPlayerCallback.onConfigChange] when
 * the player switches between its mini and full layouts.
 */
class MediastreamMiniPlayerConfig(
    var enabled: Boolean = false
)
