package com.galneria.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.galneria.auth.data.ImageWithBottomTextTypeEnum
import com.galneria.data.data.CustomizableContent
import com.galneria.utils.theme.BlueBarButtonSelected
import com.galneria.utils.theme.DarkBlue
import com.galneria.utils.theme.GrayButtonFavorite
import com.galneria.utils.theme.LightBlueFavoriteButtonSelected

/**
 * Composable function displaying an image with optional text overlay.
 * The behavior and layout vary based on the `ImageWithBottomTextTypeEnum` type.
 *
 * @param onImageClicked Callback triggered when the image or icon is clicked.
 * @param type The type of the image and text layout (e.g., flags, sports).
 * @param size The size of the composable container.
 * @param isSelected Indicates whether the current item is selected.
 * @param customContentDetails The customizable content containing the icon and name for the composable.
 * @param fillImageInContent If `true`, the image will fill the entire container.
 */
@Composable
fun ImageWithBottomTextComposable(
    onImageClicked: () -> Unit = {},
    type: ImageWithBottomTextTypeEnum,
    size: Dp,
    isSelected: Boolean = false,
    customContentDetails: CustomizableContent,
    fillImageInContent: Boolean = false
) {
    // Shared by the selection ring and the image inset in fill mode, so both stay the same width.
    // Changing it changes both.
    val borderSelectedWidth = 8.dp

    // Used as the AsyncImage model in both layouts. A gray ColorPainter is the placeholder until
    // it loads.
    val iconUrl = customContentDetails.icon
    val name = customContentDetails.name

    // Container box to apply consistent size to all elements inside
    Box(
        modifier = Modifier
            .size(size),
    ) {
        IconButton(
            onClick = {
                when (type) {
                    // Both layout types share the same click action. A new enum constant must be
                    // listed here for this when to cover the enum.
                    ImageWithBottomTextTypeEnum.FLAGS,
                    ImageWithBottomTextTypeEnum.SPORTS -> { onImageClicked() }
                }
            },
            modifier = Modifier
                .fillMaxSize() // Fill the Box size
                .then(
                    if (isSelected) {
                        // The border is applied before the clip and uses the same CircleShape, so
                        // the ring follows the clipped circle.
                        Modifier.border(
                            width = borderSelectedWidth,
                            brush = Brush.verticalGradient(listOf(LightBlueFavoriteButtonSelected, BlueBarButtonSelected)),
                            shape = CircleShape
                        )
                    } else {
                        // An unselected item adds no modifier, so there is no border and no extra
                        // space.
                        Modifier
                    }
                )
                .clip(CircleShape) // Clip the button shape
                .background(GrayButtonFavorite)
        ) {
            // Use Box to ensure single-layer alignment
            if (fillImageInContent) {
                // Layout with single Box where the image fills and text overlays at the bottom
                Box(
                    modifier = Modifier.fillMaxSize(), // Ensure the Box fills the IconButton
                    contentAlignment = Alignment.TopCenter, // Align elements to top by default
                ) {
                    // Image fills the entire Box
                    AsyncImage(
                        model = iconUrl,
                        contentDescription = "Action Icon",
                        modifier = Modifier
                            .fillMaxSize() // Fills the Box
                            .then(
                                if (isSelected) {
                                    // When selected, the image is inset by the ring width so the 8
                                    // dp gradient border, drawn along the same circle, is not
                                    // covered by the cropped image.
                                    Modifier.padding(borderSelectedWidth)
                                } else {
                                    // With no selection there is no ring, so the image fills the
                                    // whole circle.
                                    Modifier.padding(0.dp)
                                }
                            ),
                        placeholder = ColorPainter(Color.Gray),
                        contentScale = ContentScale.Crop
                    )

                    name.takeIf {
                        // In fill mode the name is hidden while selected and skipped when null.
                        // Only the image and the ring show then.
                        it != null && !isSelected
                    }?.run {
                        // The label sits over the lower edge of the image on a white strip, at
                        // most two lines. The 9 sp line height under a 10 sp font keeps two lines
                        // short enough to stay over the image.
                        Text(
                            text = this,
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.BottomCenter)
                                .padding(
                                    start = 3.dp,
                                    end = 3.dp,
                                    bottom = 5.dp
                                ) // Bias the text to the bottom center
                                .background(Color.White) // Background for text
                                .padding(horizontal = 1.dp, vertical = 1.dp), // Padding for the text
                            maxLines = 2,
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                shadow = Shadow(
                                    color = Color.White,
                                    offset = Offset(2f, 2f),
                                    blurRadius = 4f
                                ),
                                textAlign = TextAlign.Center,
                                lineHeight = 9.sp
                            )

                        )
                    }
                }
            } else {
                // Column with the image at half the container size and the text below it
                Box(
                    modifier = Modifier.fillMaxSize(), // Fill the Box size
                    contentAlignment = Alignment.TopCenter // Align elements to top by default
                ) {
                    // Column with image and text
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(
                                horizontal = 5.dp,
                                vertical = 0.dp
                            ), // Padding for the column
                        verticalArrangement = Arrangement.Center, // Arrange vertically
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Image at half the container size
                        AsyncImage(
                            model = iconUrl,
                            contentDescription = "Action Icon",
                            modifier = Modifier
                                .size(size * 0.5f), // 50% of the container size
                            placeholder = ColorPainter(Color.Gray),
                        )

                        // In column mode the name shows whether or not the item is selected. When
                        // the name is null, only the image remains and Arrangement.Center keeps it
                        // vertically centred.
                        name.takeIf { it != null }?.run {
                            // The negative offset pulls the label 1 dp up toward the image. The 8
                            // sp line height at 8 sp font keeps two lines tight under a 50% image,
                            // for example 40 dp in an 80 dp container.
                            Text(
                                text = this,
                                modifier = Modifier
                                    .offset(y = (-1).dp)
                                    .fillMaxWidth(),
                                maxLines = 2,
                                style = TextStyle(
                                    color = DarkBlue,
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 8.sp
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun ImageWithBottomTextComposablePreview() {
}
