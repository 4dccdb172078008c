/*
 * Defines two Compose font families, each backed by one bundled font resource.
 */
package com.galneria.content.appearence

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.galneria.content.R

val robotoFamily = FontFamily(
    Font(R.font.roboto_font)
)
val sfpro = FontFamily(
    Font(R.font.sfpro_font)
)
