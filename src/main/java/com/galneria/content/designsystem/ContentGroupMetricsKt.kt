/*
 * Turns the available width and the number of cards meant to be visible into one
 * ContentGroupMetrics. Text sizes follow the ratio of the available width to a reference width,
 * while the corner and text gap follow the card width, each clamped to token bounds.
 */
@file:JvmName("ContentGroupMetricsKt")

package com.galneria.content.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

@Composable
fun rememberContentGroupMetrics(
    maxWidth: Dp,
    visibleCards: Float
): ContentGroupMetrics =
    remember(maxWidth, visibleCards) {

        val scale =
            maxWidth / UiTokens.Base.referenceWidth

        val spacing =
            UiTokens.Padding.cardSpacing

        // Spacing is subtracted from each card's share; for example, 360.dp over 2.5 cards gives
        // 144.dp minus spacing.
        val cardWidth =
            (maxWidth / visibleCards) - spacing

        val titleText =
            (14f * scale).coerceIn(
                UiTokens.Text.titleMin.value,
                UiTokens.Text.titleMax.value
            ).sp

        val metaText =
            (12f * scale).coerceIn(
                UiTokens.Text.metaMin.value,
                UiTokens.Text.metaMax.value
            ).sp

        // For example, a 200.dp card gives 4.dp before clamping.
        val corner =
            (cardWidth * 0.02f).coerceIn(
                UiTokens.Shape.cornerMin,
                UiTokens.Shape.cornerMax
            )

        val textSpacing =
            (cardWidth * 0.04f).coerceIn(
                UiTokens.Space.textMin,
                UiTokens.Space.textMax
            )

        ContentGroupMetrics(
            scale,
            spacing,
            cardWidth,
            titleText,
            metaText,
            corner,
            textSpacing
        )
    }
