/*
 * Draws the Material default close icon tinted white, with a Spanish content description for
 * screen readers and no click handling.
 */
package com.galneria.auth.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CloseIconContent() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color.White,
    )
}
