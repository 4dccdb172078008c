/*
 * Builds the contents of two sign-in button rows: a Google row with a centered icon, a label and a
 * trailing spacer, and a white label for the login button. Both functions extend RowScope, so they
 * can only be called inside a Row-scoped lambda. The Google row needs that scope because its
 * weight modifiers come from RowScope. Neither function handles clicks; that stays with the
 * caller.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galneria.auth.R

@Composable
internal fun RowScope.GoogleSignInContent() {
    // The Box and the trailing Spacer both take weight 1f, so they split the leftover width
    // equally and the label stays centered in the row.
    Box(
        modifier = Modifier.weight(1f),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is a fixed 30 by 30 dp square, and FillHeight scales the drawable to that
        // height.
        Image(
            painter = painterResource(R.drawable.googleg_standard_color_18),
            contentDescription = "",
            modifier =
                Modifier
                    .height(30.dp)
                    .width(30.dp),
            contentScale = ContentScale.FillHeight,
        )
    }
    // The label has no weight, so it takes only the width its text needs between the two weighted
    // slots.
    Text(
        text = stringResource(R.string.login_gg),
        textAlign = TextAlign.Center,
        modifier =
            Modifier
                .wrapContentWidth()
                .wrapContentSize(Alignment.Center),
        color = Color.Black,
        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
    )
    Spacer(modifier = Modifier.weight(1f))
}

/**
 * The body never uses the RowScope receiver, which is why the warning is suppressed, but calls are
 * still limited to a Row.
 */
@Suppress("UnusedReceiverParameter")
@Composable
internal fun RowScope.LoginButtonContent() {
    // White text on its own, with no icon or spacers, unlike the black Google label.
    Text(
        text = stringResource(R.string.login_button),
        textAlign = TextAlign.Center,
        modifier =
            Modifier
                .wrapContentWidth()
                .wrapContentSize(Alignment.Center),
        color = Color.White,
        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
    )
}
