package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.media3.ui.DefaultTimeBar

/** Gives the player's controls the platform's colours. */
object MediastreamPlayerCustomizer {
    /**
     * The played part and the scrubber take [baseColor] ("#RRGGBB"), or [defaultColor] when it is
     * unset or unreadable; the buffered part is a faint white.
     */
    fun setupTimeBarColors(timeBar: DefaultTimeBar?, baseColor: String?, defaultColor: Int, context: Context) {
        timeBar ?: return
        val color = baseColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: defaultColor
        timeBar.setPlayedColor(color)
        timeBar.setScrubberColor(color)
        timeBar.setBufferedColor(ContextCompat.getColor(context, R.color.white) and 0x66FFFFFF)
    }
}
