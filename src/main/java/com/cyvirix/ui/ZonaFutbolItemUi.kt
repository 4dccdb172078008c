package com.cyvirix.ui

import com.galneria.content.data.ZonaFutbolVideoUi

/**
 * UI item model for the Fútbol tab. Keeps rendering a dumb transform of
 * [ZonaFutbolVideoUi].
 */
sealed interface ZonaFutbolItemUi {
    /**
     * Carries no data, so its list key is a constant; a list should hold at most one Chips entry.
     */
    data object Chips : ZonaFutbolItemUi
    data class Featured(val video: ZonaFutbolVideoUi) : ZonaFutbolItemUi
    data class FeedVideo(val video: ZonaFutbolVideoUi) : ZonaFutbolItemUi
}
