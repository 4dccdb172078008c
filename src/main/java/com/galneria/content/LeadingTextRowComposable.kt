/*
 * Draws a tappable row with caller-supplied leading content, an 18 dp gap and white 17 sp text,
 * and adds a design-time preview of it.
 */
package com.galneria.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LeadingTextRowComposable(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    leadingContent: @Composable () -> Unit
) {
    // The interaction source is remembered so its press state survives recomposition and drives
    // the ripple drawn by clickable.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(),
                onClick = onClick
            )
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading content takes its own width, and the spacer keeps the gap to the text at 18 dp
        // whatever that width is.
        leadingContent()
        Spacer(modifier = Modifier.width(18.dp))

        Text(
            text = text,
            color = Color.White,
            style = LocalTextStyle.current.copy(
                fontSize = 17.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

@Preview
@Composable
private fun LeadingTextRowComposablePreview() {
    // The preview passes CircleImageComposable as the leading content and an empty click handler,
    // so a tap shows the ripple but does nothing.
    LeadingTextRowComposable("Sample Channel ", onClick = {}, leadingContent = {
        CircleImageComposable(R.drawable.ic_tv_azteca_channels_leading_image)
    })

}
