/*
 * Lays out an icon and a bold label from resource ids in one vertically centred row. iconSize sets
 * the size of the icon and textSize sets the size of the text. The caller's modifier applies to
 * the whole row, not to either child.
 */
package com.galneria.auth.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * An icon followed by its label on one row, both white, as the profile's log-out button shows them.
 */
@Composable
fun HoverIconText(
    @DrawableRes icon: Int,
    @StringRes text: Int,
    modifier: Modifier = Modifier,
    iconSize: Dp,
    textSize: TextUnit
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description, so accessibility services read only the label
        // beside it.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = Color.White
        )
        // The gap between icon and label is a fixed 8 dp, whatever iconSize is.
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(text),
            color = Color.White,
            style = TextStyle(fontSize = textSize, fontWeight = FontWeight.Bold)
        )
    }
}
