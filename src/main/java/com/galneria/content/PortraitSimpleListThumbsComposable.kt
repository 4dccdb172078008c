/*
 * Renders promos in a plain Column, so every row is composed at once rather than lazily. Each row
 * pairs a thumbnail box with the promo title, and a tap anywhere on the row reports its promo. The
 * box stacks the async image and a PromoCardOverlay on the same bounds. An optional section title
 * heads the list.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.galneria.content.appearence.robotoFamily
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.data.local.Promos

/**
 * The simple list with portrait (3:4) thumbnails: one row per promo, the image at the start and
 * the title beside it. A tap reports the promo.
 */
@Composable
fun PortraitSimpleListThumbsComposable(
    title: String?,
    promos: List<Promos>,
    onItemClick: (Promos) -> Unit
) {
    // With no promos the function returns before composing anything, so neither the title nor the
    // group padding takes space.
    if (promos.isEmpty()) return

    Column(modifier = Modifier.padding(horizontal = UiTokens.Padding.groupHorizontal)) {
        // A null, empty or whitespace-only title leaves out the header.
        if (!title.isNullOrBlank()) {
            TitleSectionComposable(title = title)
        }
        promos.forEach { promo ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
                    .clickable { onItemClick(promo) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A width of 96 dp at 3:4 gives a box 128 dp tall. The gray background shows
                // wherever the image has not been drawn.
                Box(
                    modifier = Modifier
                        .width(96.dp)
                        .aspectRatio(3f / 4f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Gray)
                ) {
                    // The image shows gray while loading and a darker gray if the load fails. Crop
                    // fills the whole box and cuts off what does not fit.
                    AsyncImage(
                        model = promo.image,
                        contentDescription = promo.title,
                        modifier = Modifier.fillMaxSize(),
                        placeholder = ColorPainter(Color.Gray),
                        error = ColorPainter(Color(0xFF2A2A2A)),
                        contentScale = ContentScale.Crop
                    )
                    // The overlay gets the box's own 96 dp width as cardWidth. matchParentSize
                    // lays it over the image without changing the size of the box.
                    PromoCardOverlay(item = promo, cardWidth = 96.dp, modifier = Modifier.matchParentSize())
                }
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the title all the width left after the thumbnail and the gap.
                // Past four lines the title ends in an ellipsis.
                Text(
                    text = promo.title,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = robotoFamily,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
