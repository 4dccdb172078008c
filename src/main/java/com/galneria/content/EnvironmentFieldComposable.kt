/*
 * Wraps a single-line Material3 TextField as a controlled input. The caller owns value and must
 * pass each onValueChange result back in for the displayed text to change. The same text string
 * serves as both the placeholder and the supporting line under the field.
 */
package com.galneria.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

@Composable
fun EnvironmentFieldComposable(
    text: String,
    value: String,
    onValueChange: (String) -> Unit,
    isEnabled: Boolean = true
) {
    // Black 14sp styling applies only to the typed value, not to the placeholder or supporting
    // labels.
    val editableStyle = TextStyle(
        color = Color.Black,
        fontSize = 14.sp
    )
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = isEnabled,
        readOnly = false,
        textStyle = editableStyle,
        placeholder = { Text(text) },
        supportingText = { Text(text) },
        isError = false,
        singleLine = true
    )
}

@Preview
@Composable
private fun EnvironmentFieldComposablePreview() {
    // Preview with a no-op callback, so typing never alters the shown value.
    EnvironmentFieldComposable(
        text = "TEST",
        value = "TEST",
        onValueChange = {}
    )
}
