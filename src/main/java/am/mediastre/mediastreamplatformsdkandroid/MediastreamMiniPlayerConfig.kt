package am.mediastre.mediastreamplatformsdkandroid

/**
 * Settings of the player's mini mode, handed to [MediastreamPlayerCallback.onConfigChange]; the
 * callbacks only read its type.
 */
class MediastreamMiniPlayerConfig
