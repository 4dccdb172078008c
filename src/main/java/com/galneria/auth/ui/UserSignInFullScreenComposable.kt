/*
 * Anchors the sign-in content to the bottom of a full-height column, with fixed side and top
 * margins and a bottom margin that grows by the caller's bottomPadding. The three callbacks and
 * the auth provider pass unchanged to UserSignInComposable. The preview supplies a null provider.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.auth.provider.GoogleAuthProvider

@Composable
fun UserSignInFullScreenComposable(
    bottomPadding: Dp,
    onCompleteGoogleSignInAction: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onSupportLinkClick: () -> Unit,
    authProvider: GoogleAuthProvider?
) {
    val context = LocalContext.current
    // The bottom padding is 50dp plus bottomPadding, so a bottomPadding of 24dp gives 74dp.
    // Arrangement.Bottom keeps the content pinned just above that margin.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(
                start = 30.dp,
                top = 50.dp,
                end = 30.dp,
                bottom = 50.dp + bottomPadding),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Arguments are passed by position, so they must stay in the order of
        // UserSignInComposable's parameters.
        UserSignInComposable(
            onCompleteGoogleSignInAction,
            onPrivacyPolicyClick,
            onSupportLinkClick,
            authProvider
        )
    }
}

@Preview
@Composable
private fun UserSignInFullScreenComposablePreview() {
    UserSignInFullScreenComposable(
        bottomPadding = 0.dp,
        onCompleteGoogleSignInAction = {},
        onPrivacyPolicyClick = {},
        onSupportLinkClick = {},
        authProvider = null
    )
}
