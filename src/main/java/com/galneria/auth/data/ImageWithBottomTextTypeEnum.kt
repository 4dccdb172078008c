/*
 * Maps each variant to a fixed inferiorPadding value measured in dp.
 */
package com.galneria.auth.data

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class ImageWithBottomTextTypeEnum(val inferiorPadding: Dp){
    FLAGS(15.dp),
    SPORTS(10.dp)
}
