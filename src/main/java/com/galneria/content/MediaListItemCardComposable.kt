/*
 * Draws one clickable card for a football video: a 16:9 thumbnail with a centred play icon and an
 * optional duration badge, then an optional title and an optional subtitle. The caller's scale
 * factor multiplies corner radii, paddings and spacer heights, but not the sp font sizes or the
 * 40.dp play icon. For example, scale 0.5 gives 11.dp corners and 6.dp badge padding. Tapping
 * anywhere on the card calls the video's own onClick.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.ZonaFutbolVideoUi

/**
 * Reads every value from the video object and keeps no state of its own, so it redraws whenever a
 * new video is passed in.
 */
@Composable
fun MediaListItemCardComposable(video: ZonaFutbolVideoUi, modifier: Modifier = Modifier, scale: Float) {
    // The same scaled shape rounds both the whole card and the thumbnail, so their corners match.
    val shape = RoundedCornerShape(22.dp*scale)
    // The click modifier comes after the clip, so the touch ripple stays inside the rounded
    // corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.Transparent)
            .clickable { video.onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Miniatura 16:9
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(shape)
                .background(Color(0xFF1B2B3A))
        ) {
            // The grey placeholder shows while the image loads. Crop fills the 16:9 box and trims
            // whatever overflows. When there is no title, the accessibility description falls back
            // to "video".
            AsyncImage(
                model = video.imageUrl,
                contentDescription = video.title ?: "video",
                modifier = Modifier.fillMaxSize(),
                placeholder = ColorPainter(Color.Gray),
                contentScale = ContentScale.Crop
            )

            // Icono de play en el centro
            Icon(
                painter = painterResource(R.drawable.ic_circle_play),
                contentDescription = "Play",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(40.dp),
                tint = Color.Unspecified
            )

            // Duración (opcional)
            video.durationLabel?.let { dur ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp*scale)
                        .clip(RoundedCornerShape(10.dp*scale))
                        .background(Color.White.copy(alpha = 0.75f))
                        .padding(horizontal = 10.dp*scale, vertical = 1.dp*scale)
                ) {
                    // The badge text has a fixed size and colour, and only the badge's padding and
                    // corners follow scale.
                    Text(
                        text = dur,
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.Black
                    )
                }
            }
        }
        // The spacer sits inside this check, so a card without a title leaves no gap under the
        // thumbnail.
        if(video.title != null) {
            Spacer(Modifier.height(10.dp*scale))
            // Long titles wrap onto at most two lines, then end with an ellipsis.
            Text(
                modifier = Modifier.padding(horizontal = 6.dp*scale),
                text = video.title,
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontFamily = robotoFamily,
                    fontWeight = FontWeight.Medium
                )
            )
        }

        // Subtítulo (si lo tienes)
        video.subtitle?.let { sub ->
            Spacer(Modifier.height(2.dp*scale))
            // The subtitle's 2.dp spacer comes first even with no title, so the subtitle then sits
            // just below the thumbnail. The subtitle is cut to one line.
            Text(
                text = sub,
                modifier = Modifier.padding(horizontal = 6.dp*scale),
                color = colorResource(R.color.content_color),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontFamily = robotoFamily,
                    fontWeight = FontWeight.Normal
                )
            )
        }
    }
}
