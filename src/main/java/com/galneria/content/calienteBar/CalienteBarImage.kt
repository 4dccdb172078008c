/*
 * Shows a remote image with Coil's AsyncImage while keeping the ImageView.ScaleType parameter that
 * older View-based callers pass. A grey placeholder covers the area until the image loads, and
 * taps are forwarded to onClick.
 */
package com.galneria.content.calienteBar

import android.widget.ImageView
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

@Composable
fun GlideImage(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER,
    onClick: () -> Unit = {}
) {
    // Only four scale types have their own mapping. FIT_START, FIT_END, MATRIX and FIT_CENTER all
    // fall to ContentScale.Fit, so start or end alignment is not kept.
    val contentScale = when (scaleType) {
        ImageView.ScaleType.CENTER_INSIDE -> ContentScale.Inside
        ImageView.ScaleType.CENTER_CROP -> ContentScale.Crop
        ImageView.ScaleType.FIT_XY -> ContentScale.FillBounds
        ImageView.ScaleType.CENTER -> ContentScale.None
        else -> ContentScale.Fit
    }

    // clickable is added even when onClick is the default no-op, so the image always takes click
    // input. A null contentDescription makes accessibility services skip the image.
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier.clickable { onClick() },
        placeholder = ColorPainter(Color.Gray),
        contentScale = contentScale
    )
}
