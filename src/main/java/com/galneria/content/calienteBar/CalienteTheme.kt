/*
 * Holds the fixed colors and text styles used by the calienteBar UI, with every text style set in
 * robotoFamily. The Typography styles take their colors from the Colors object, so changing a
 * color there restyles every text style that refers to it. MomioText is the one style that sets no
 * color, so the caller must supply one.
 */
package com.galneria.content.calienteBar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galneria.content.appearence.robotoFamily

object CalienteTheme {

    /**
     * Each color is a 32-bit ARGB value, and the leading FF byte makes it fully opaque.
     */
    object Colors {
        val GrayBarra = Color(0xFF6D6D6D)
        val GrayLine  = Color(0xFFEAEAEA)

        val MomioGreen = Color(0xFF228B22)
        val MomioRed = Color(0xFFDC143C)
        val MomioYellow= Color(0xFFFFA500)

        val Black      = Color.Black
        val White      = Color.White

        val Background = Color(0xFFF7F6FC)
        val VisitanteText = Color(0xFF555555)
        val SecondaryText = Color(0xFFA3A3A3)
        val GrayDivider = Color(0xFFC4C4C4)
        val GrayBox = Color(0xFFF5F5F5)
    }

    /**
     * Each name gives color, size in sp and a trailing B for bold; for example, TextBlack14B is
     * black, 14 sp and bold.
     */
    object Typography {

        val TextGray12B = TextStyle(
            color = Colors.GrayBarra,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )

        val TextGray12 = TextStyle(
            color = Colors.GrayBarra,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = robotoFamily
        )

        val TextBlack10 = TextStyle(
            color = Colors.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = robotoFamily
        )

        val TextBlack12 = TextStyle(
            color = Colors.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = robotoFamily
        )

        val TextBlack12B = TextStyle(
            color = Colors.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )

        val TextBlack14B = TextStyle(
            color = Colors.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )

        /**
         * Holds the same values as TextBlack12B but is a separate instance, so either one can be
         * edited without changing the other.
         */
        val TextBlack12B_sf = TextStyle(
            color = Colors.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )

        // No color set: the caller supplies it
        val MomioText = TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )

        /**
         * Matches TextGray12 in every property.
         */
        val MarcadorTag = TextStyle(
            color = Colors.GrayBarra,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = robotoFamily)
        /**
         * Is 1 sp smaller than TextBlack12B, at the same 11 sp as MomioText.
         */
        val MarcadorBold = TextStyle(
            color = Colors.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )
    }
}
