/*
 * Holds one shared composable lambda that draws a downward arrow icon in the theme's onSurface
 * color. Its content description comes from the minimizar string resource.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.stringResource

import com.lannolor.aztecavideo.R

internal object `ComposableSingletons$MiniPlayerUIKt` {
  /**
   * Declared as a val on a singleton object, so every use gets this same lambda instance.
   */
  internal val `lambda$-2434713`: @Composable () -> Unit = {
    Icon(
      Icons.Default.KeyboardArrowDown,
      stringResource(R.string.minimizar),
      tint = MaterialTheme.colorScheme.onSurface
    )
  }
}
