/*
 * Builds two fixed vector icons for Compose: a grey chevron pointing down and a black chevron
 * pointing right. Both are top-level properties with a custom getter and no backing field, so each
 * read runs the builder again and returns a new ImageVector. Each viewport is the same size in
 * units as its default size in dp, so one path unit draws as one dp.
 */
package com.galneria.content.calienteBar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Down chevron. Its 12 by 8 viewport is filled by one outline path in the light grey colour coded
 * below.
 */
val IcBottomArrow: ImageVector
    get() {
        return ImageVector.Builder(
            name = "IcBottomArrow",
            defaultWidth = 12.dp,
            defaultHeight = 8.dp,
            viewportWidth = 12f,
            viewportHeight = 8f
        ).apply {
            // Only the fill draws anything: stroke is null, so the stroke width, cap, join and
            // miter values have no visible effect.
            path(
                fill = SolidColor(Color(0xFFC4C4C4)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The outline runs clockwise from the upper left arm, and each short curve rounds
                // one corner. Control points such as -0.044 reach just past the viewport edge to
                // make those roundings.
                moveTo(1.054f, 0.129f)
                curveTo(1.226f, -0.044f, 1.501f, -0.041f, 1.667f, 0.127f)
                lineTo(1.669f, 0.129f)
                // This is the inner notch at x 6.0, half of the viewport width of 12, so the
                // chevron is centred horizontally.
                lineTo(6.0f, 4.459f)
                lineTo(10.331f, 0.129f)
                curveTo(10.503f, -0.044f, 10.778f, -0.041f, 10.944f, 0.127f)
                lineTo(10.946f, 0.129f)
                lineTo(11.871f, 1.054f)
                curveTo(12.044f, 1.226f, 12.041f, 1.501f, 11.873f, 1.667f)
                lineTo(11.871f, 1.669f)
                // This is the lower tip of the chevron, which sits near y 7.24 inside the 8-unit
                // viewport height.
                lineTo(6.306f, 7.235f)
                lineTo(6.302f, 7.239f)
                curveTo(6.141f, 7.403f, 5.868f, 7.409f, 5.694f, 7.235f)
                lineTo(0.129f, 1.669f)
                curveTo(-0.044f, 1.497f, -0.041f, 1.222f, 0.127f, 1.056f)
                lineTo(1.054f, 0.129f)
                close()
            }
        }.build()
    }

/**
 * Right chevron in a 6 by 10 viewport, filled opaque black, built the same way as the down chevron
 * above.
 */
val IcRightArrow: ImageVector
    get() {
        return ImageVector.Builder(
            name = "IcRightArrow",
            defaultWidth = 6.dp,
            defaultHeight = 10.dp,
            viewportWidth = 6f,
            viewportHeight = 10f
        ).apply {
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(0.628f, 0.074f)
                curveTo(0.727f, -0.025f, 0.887f, -0.025f, 0.985f, 0.074f)
                // This is the point of the chevron, with its middle at y 5.0, half of the 10-unit
                // height.
                lineTo(5.733f, 4.821f)
                curveTo(5.831f, 4.92f, 5.831f, 5.08f, 5.733f, 5.179f)
                lineTo(0.985f, 9.926f)
                curveTo(0.887f, 10.025f, 0.726f, 10.025f, 0.628f, 9.926f)
                lineTo(0.074f, 9.372f)
                curveTo(-0.025f, 9.274f, -0.025f, 9.114f, 0.074f, 9.015f)
                // This is the inner notch at (4.07, 5.0), level with the tip, which gives each arm
                // a thickness of about 1.7 units.
                lineTo(4.07f, 5.0f)
                lineTo(0.074f, 0.985f)
                curveTo(-0.025f, 0.886f, -0.025f, 0.726f, 0.074f, 0.628f)
                lineTo(0.628f, 0.074f)
                close()
            }
        }.build()
    }
