/*
 * Keeps the mute and metadata-visibility flags in one lazily created in-memory instance, so every
 * caller reads and flips the same values. getInstance uses double-checked locking on a volatile
 * field and does not store the context.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context

/**
 * Holds user preferences (mute and metadata visibility) shared across the Reels v2 screens.
 */
class ReelsPreferencesManager private constructor() {

    var isMuted: Boolean = false

    var isMetadataVisible: Boolean = true

    /**
     * Flips the flag and returns its new value, so callers can update the UI from the result.
     */
    fun toggleMute(): Boolean {
        isMuted = !isMuted
        return isMuted
    }

    fun toggleMetadataVisibility(): Boolean {
        isMetadataVisible = !isMetadataVisible
        return isMetadataVisible
    }

    companion object {
        @Volatile
        private var INSTANCE: ReelsPreferencesManager? = null

        fun getInstance(context: Context): ReelsPreferencesManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ReelsPreferencesManager().also { INSTANCE = it }
            }
        }
    }
}
