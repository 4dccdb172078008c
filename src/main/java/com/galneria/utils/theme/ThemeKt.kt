/*
 * Wraps content in a Material 3 theme that uses the system's dynamic colors on Android 12 and
 * later, and a fixed dark scheme otherwise.
 */
package com.galneria.utils.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Sets only three roles. The other roles keep the dark defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkBlue,
    secondary = DarkBlue,
    background = LightGrey
)

@Composable
fun AztecaDeportesTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // darkTheme only affects the dynamic branch. Otherwise the fixed dark scheme applies even when
    // darkTheme is false.
    val colorScheme: ColorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        else -> DarkColorScheme
    }


    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
