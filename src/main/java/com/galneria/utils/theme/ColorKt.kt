/*
 * Defines shared colors as 0xAARRGGBB literals, where the leading byte is alpha.
 */
package com.galneria.utils.theme

import androidx.compose.ui.graphics.Color

/**
 * An alpha of FF makes a color fully opaque.
 */
val White = Color(color = 0xFFFFFFFF)
val Black = Color(color =  0xFF000000)
val LightGrey = Color(color = 0xFFF7F7F7)
val DarkGrey = Color(color = 0xFF121212)
val DarkBlue = Color(color = 0xFF0E1B2C)



/**
 * Alpha 0x55 is 85 of 255, about one third opacity.
 */
val GradientDarkGrey = Color(color = 0x55121212L)

val GrayButton = Color(color = 0xFF494954L)
/**
 * Alpha 0x80 is 128 of 255, about half opacity.
 */
val SavePersonalizedContentButton = Color(color = 0x80333333L)
val BlueButton = Color(color = 0xFF8EDDFFL)
val GreenButtonGradient = Color(color = 0xFF769DADL)
val LightBlueButtonSelected = Color(color = 0xFFB2C9FCL)
val BlueBarButtonSelected = Color(color = 0xFF5086FBL)
/**
 * Alpha 0x1A is 26 of 255, about ten percent opacity.
 */
val LightBlueBarButtonSelected = Color(color = 0x1A6594F8L)
val LightBlueFavoriteButtonSelected = Color(color = 0xFF2A40F5L)
val GrayButtonFavorite = Color(color = 0xFFC4C4C4L)
