/*
 * Holds the shared fixed sizing values: reference width, card ratios and factors, corner bounds,
 * paddings, text spacing and text-size bounds. SimpleListMetrics reads MATCHSLIDERCARDS, textMin
 * and titleLineHeight from here.
 */
package com.galneria.content.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object UiTokens {

    object Base {
        val referenceWidth: Dp = 360.dp
    }

    object Card {
        const val videoMediaRatio: Float = 0.55f
        /**
         * SimpleListMetrics passes this to rememberContentGroupMetrics.
         */
        const val MATCHSLIDERCARDS: Float = 1.25f
        const val SLIDERTHUMBSCARDS: Float = 1.8f
        const val PORTRAITSLIDERTHUMBSCARDS: Float = 2.8f
        const val PORTRAITLARGESLIDERTHUMSCARDS: Float = 2.8f
        const val nextEventPosterRatio: Float = 1.2f
        const val shortsThumbRatio: Float = 1.6f
        const val cornerFactor: Float = 0.02f
        const val textSpacingFactor: Float = 0.04f
    }

    object Shape {
        val cornerMin: Dp = 12.dp
        val cornerMax: Dp = 18.dp
    }

    object Padding {
        val groupHorizontal: Dp = 10.dp
        val cardSpacing: Dp = 10.dp
        val rowVertical: Dp = 5.dp
    }

    object Space {
        /**
         * SimpleListMetrics uses this as both the base that is scaled and the lower clamp for
         * metaTopSpacing, so that spacing never drops below 4dp. A scale of 1.5 gives 6dp.
         */
        val textMin: Dp = 4.dp
        val textMax: Dp = 10.dp

        const val metaTopSpacingFactor: Float = 0.5f
    }

    object Text {
        val titleMin: TextUnit = 14.sp
        val titleMax: TextUnit = 15.sp
        /**
         * Used unscaled, unlike the title text size, which comes from the group metrics.
         */
        val titleLineHeight: TextUnit = 18.sp
        val metaMin: TextUnit = 11.sp
        val metaMax: TextUnit = 13.sp
    }
}
