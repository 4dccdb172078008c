/*
 * Draws a search field whose sizes scale with the available width against a 360dp baseline. The
 * caller owns the text: each edit goes out through onValueChange and only shows once the caller
 * passes it back as value. The keyboard's search key clears focus, hides the keyboard and then
 * hands the current value to onSearch. A trailing icon cross-fades between a clear button when
 * there is text and a search icon when there is none.
 */
package com.galneria.content

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.galneria.content.appearence.robotoFamily
import com.galneria.utils.theme.DarkBlue

@Composable
fun SearchBarComposable(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: (String) -> Unit
    ) {
    // Both are read here so the search action and the clear button can drop focus and close the
    // keyboard; the controller may be null, hence the safe calls below.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth()
    ) {
        // Responsive scale based on available width (design baseline ~360dp)
        val scale = maxWidth / 360.dp

        // Each size is its baseline times scale, clamped to a range: at 360dp wide scale is 1,
        // giving 16dp side padding and 24dp corners, while at 720dp the doubled values stop at the
        // caps of 24dp and 28dp.
        val horizontalPadding = (16.dp * scale).coerceIn(12.dp, 24.dp)
        val cornerRadius = (24.dp * scale).coerceIn(18.dp, 28.dp)
        val barHorizontal = (12.dp * scale).coerceIn(10.dp, 18.dp)
        val innerVertical =  (6.dp * scale).coerceIn(4.dp, 10.dp)
        val innerHorizontal = (12.dp * scale).coerceIn(8.dp, 16.dp)
        // The 32dp floor is above the 30dp baseline, so the height stays 32dp until the width
        // reaches 384dp and hits the 44dp cap at 528dp.
        val barHeight = (30.dp * scale).coerceIn(32.dp, 44.dp) // responsive height

        // At the 32dp floor this is 17.6dp; at 44dp it would be 24.2dp and is clamped to 22dp.
        val iconSize = (0.55f * barHeight).coerceIn(16.dp, 22.dp)
        // The first padding lies outside the white background as a margin and the second inside
        // it; height comes after the inner padding, so at baseline the white area is 32dp plus
        // twice 6dp, 44dp tall.
        val barModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
            .background(Color.White, RoundedCornerShape(cornerRadius))
            .padding(horizontal = barHorizontal, vertical = innerVertical)
            .height(barHeight)
        Row(
            modifier = barModifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Hint text and input field
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = innerHorizontal),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Hint text shown only when value is blank
                if (value.isBlank()) {

                    // The hint checks isBlank while the trailing icon checks isNotEmpty, so a
                    // value of only spaces shows both the hint and the clear button; the hint sits
                    // under the text field in the same Box.
                    Text(
                        text = stringResource(R.string.search_bar_placeholder),
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = robotoFamily,
                        maxLines = 1
                    )
                }

                // On the search key, the value parameter from this composition is sent, after
                // focus is cleared and the keyboard hidden.
                BasicTextField(
                    value = value,
                    onValueChange = { newValue ->
                        // If newValue contains a newline, flatten it
                        if (newValue.contains("\n")) {
                            // Each newline becomes a space, so pasted "a\nb" reaches the caller as
                            // "a b".
                            val flattened = newValue.replace("\n", " ")
                            onValueChange(flattened)
                        } else {
                            onValueChange(newValue)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = Color.Black,
                        fontSize = 14.sp
                        ),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Search
                    ),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            focusManager.clearFocus(force = true)
                            keyboardController?.hide()
                            onSearch(value)
                        }
                    ),
                    singleLine = true
                )
            }

            // Both buttons keep the size 8dp plus iconSize, so swapping them does not shift the
            // text field.
            AnimatedContent(
                targetState = value.isNotEmpty(),
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                }
            ) { hasText ->
                if (hasText) {
                    // Clearing sends an empty string; the hint and search icon come back only once
                    // the caller passes that value back.
                    IconButton(
                        onClick = {
                            onValueChange("")
                            focusManager.clearFocus(force = true)
                            keyboardController?.hide()
                        },
                        modifier = Modifier.size(8.dp + iconSize)
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Clear search",
                            modifier = Modifier.size(iconSize),
                            tint = DarkBlue
                        )
                    }
                } else {
                    IconButton(
                        onClick = { /* no-op */ },
                        modifier = Modifier.size(8.dp + iconSize)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_search),
                            contentDescription = "Search",
                            modifier = Modifier.size(iconSize),
                            tint = DarkBlue
                        )
                    }
                }
            }

        }
    }
}



@Preview(showBackground = true, widthDp = 360)
@Composable
private fun SearchBarComposablePreview() {
    // Empty value at the 360dp baseline, so scale is 1 and the hint and search icon show.
    SearchBarComposable(
        value = "",
        onValueChange = {},
        onSearch = {}
    )

}
