/*
 * Holds shared composable lambdas for player controls: white 28 dp back and forward arrow icons, a
 * 22 dp close icon in a fixed color, and two text labels. Each is a val on a singleton object, so
 * every call site that uses one gets the same lambda instance. The two text lambdas have RowScope
 * receivers, so they can only be passed to content slots typed that way, such as Material3 button
 * content.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$PlayerUIKt` {
  internal val `lambda$-651158796`: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      "Retroceder",
      Modifier.size(28.dp),
      tint = Color.White
    )
  }

  internal val `lambda$1063234796`: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowForward,
      "Adelantar",
      Modifier.size(28.dp),
      tint = Color.White
    )
  }

  /**
   * The tint is passed as the fourth positional argument here, while the arrow icons pass it by
   * name.
   */
  internal val `lambda$1252177069`: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Detener", Modifier.size(22.dp), Color(0xFFFF5252))
  }

  internal val `lambda$1854079922`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Reintentar",
      fontSize = 13.sp
    )
  }

  /**
   * Drawn in white at 40% opacity and 11 sp, so it looks fainter than the 13 sp retry label.
   */
  internal val `lambda$1115970903`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Debug",
      color = Color.White.copy(alpha = 0.4f),
      fontSize = 11.sp
    )
  }
}
