/*
 * Draws a tappable featured video card: a fixed-ratio box clipped to rounded corners holds a
 * cropped remote image, a centered play icon and, when present, a duration pill at the
 * bottom-left. A tap anywhere on the card calls the video's own onClick. The scale factor changes
 * only the corner radius and the pill's inset, corners and padding, while the play icon stays
 * 40dp.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.galneria.content.data.ZonaFutbolVideoUi

/** Unscaled corner radius of the hero card. */
private val HERO_CARD_CORNER_RADIUS: Dp = 26.dp

/**
 * Featured video card; [scale] multiplies the corner radius and the duration label's padding and corners.
 */
@Composable
fun HeroVideoCardComposable(
    video: ZonaFutbolVideoUi,
    modifier: Modifier = Modifier,
    scale: Float
) {
    // For example, a scale of 1.5 gives 26 × 1.5 = 39dp, and a scale of 0.5 gives 13dp.
    val cornerRadius = (HERO_CARD_CORNER_RADIUS.value * scale).dp // radio de 26dp escalado
    val shape = RoundedCornerShape(cornerRadius)
    // The box is clipped before the background and click handler are applied, so the fill and the
    // press ripple follow the rounded shape. A ratio of 0.8181818 (9:11) makes a 360dp-wide card
    // 440dp tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.8181818f)
            .clip(shape)
            .background(Color(0xFF1B2B3A))
            .clickable { video.onClick() }
    ) {
        // The image fills and crops to the card, showing gray while it loads. A null title becomes
        // an empty description.
        AsyncImage(
            model = video.imageUrl,
            contentDescription = video.title.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            placeholder = ColorPainter(Color.Gray),
            contentScale = ContentScale.Crop
        )

        // Boton reproducir del centro.
        Icon(
            painter = painterResource(id = R.drawable.ic_circle_play),
            contentDescription = "Play",
            modifier = Modifier
                .align(Alignment.Center)
                .size(40.dp),

            tint = Color.Unspecified
        )
        // Nothing is drawn without a label. The outer padding insets the pill from the edges
        // before it is clipped and tinted, so only the inner area is white; at scale 1 that is a
        // 12dp inset, 10dp corners and 10dp by 1dp text padding.
        video.durationLabel?.let { label ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding((12 * scale).dp)
                    .clip(
                        RoundedCornerShape((10 * scale).dp)
                    )
                    .background(Color.White.copy(alpha = 0.75f))
                    .padding(horizontal = (10 * scale).dp, vertical = (1 * scale).dp)
            ) {
                // The black text sits on 75% opaque white so it stays readable over any image.
                Text(
                    text = label,
                    color = Color.Black,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

    }
}
