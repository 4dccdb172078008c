/*
 * Shows the sign-in flow inside a fully expanded modal bottom sheet and decides how each way of
 * closing it is reported. Two remembered flags, isClosing and isSkipButtonVisible, are read by the
 * close paths. A close is tracked as a login skip, through the DependencyProvider tracker, only
 * while neither flag has changed. Opening the privacy or support link clears the skip flag. A
 * completed Google sign-in sets both flags, hides the sheet, then calls onCompleteRequest followed
 * by onDismissRequest. With displayCloseButton false the user cannot hide the sheet and no close
 * button is drawn.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.data.local.LoginPrivateCfg
import com.galneria.utils.theme.DarkBlue
import com.cyvirix.data.di.DependencyProvider
import kotlinx.coroutines.async

/**
 * The caller's modifier is applied to the inner scrolling column, not to the sheet. authProvider
 * is handed unchanged, possibly null, to UserSignInComposable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserSignInModalComposable(
    modifier: Modifier,
    onDismissRequest: () -> Unit = {},
    onCompleteRequest: () -> Unit = {},
    onPrivacyPolicyClick: () -> Unit = {},
    onSupportLinkClick: () -> Unit = {},
    authProvider: GoogleAuthProvider?,
    displayCloseButton: Boolean = true,
) {
    // Scope tied to this composition. Leaving the composition cancels a hide still running in
    // onDismissUser.
    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the sheet open straight to full height. When displayCloseButton
    // is false, confirmValueChange vetoes every move to Hidden, so swipes and scrim taps leave the
    // sheet open; when true, every change is accepted. The lambda is remembered per flag value.
    val bottomSheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = remember(displayCloseButton) {
                { newState -> displayCloseButton || newState != SheetValue.Hidden }
            },
        )

    // Set to true only in onDismissUser, just before the hide starts, and never reset. From then
    // on no close in this composition is tracked as a skip.
    var isClosing by remember { mutableStateOf(false) }

    // Estado para saber si estamos en la primera pantalla (botón omitir visible)
    var isSkipButtonVisible by remember { mutableStateOf(true) }

    // Applied to the sheet itself: its height follows the content and its bottom stays clear of
    // the navigation bar.
    val modalContentModifier =
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .navigationBarsPadding()

    // The sheet calls this for user dismissal. The flags are read through their state delegates
    // when the lambda runs, so the remembered lambda still sees current values. With
    // displayCloseButton false it does nothing, which matches the Hidden veto above.
    val handleDismissRequest: () -> Unit = remember(displayCloseButton, onDismissRequest) {
        {
            if (displayCloseButton) {
                // El usuario está omitiendo el login desde la primera pantalla
                // Solo disparamos el evento si NO estamos cerrando por navegación normal Y estamos en la primera pantalla
                if (!isClosing && isSkipButtonVisible) {
                    DependencyProvider.provideMediarithmicsTracker().trackLoginSkip()
                }
                onDismissRequest()
            }
        }
    }

    // Without a drag handle, gestures still work, but dragging to Hidden still passes through
    // confirmValueChange.
    ModalBottomSheet(
        onDismissRequest = handleDismissRequest,
        modifier = modalContentModifier,
        sheetState = bottomSheetState,
        sheetGesturesEnabled = true,
        containerColor = DarkBlue,
        dragHandle = null,
    ) {
        // verticalScroll lets tall sign-in content scroll inside the sheet on short screens.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Botón de cerrar
            if (displayCloseButton) {
                // Uses the same skip check as handleDismissRequest. It skips the
                // displayCloseButton test because this button exists only when that flag is true.
                val handleCloseClick: () -> Unit = remember(onDismissRequest) {
                    {
                        if (!isClosing && isSkipButtonVisible) {
                            DependencyProvider.provideMediarithmicsTracker().trackLoginSkip()
                        }
                        onDismissRequest()
                    }
                }
                IconButton(
                    onClick = handleCloseClick,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 12.dp, end = 12.dp),
                    content = {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Cerrar",
                            tint = Color.White,
                            modifier = Modifier.size(28.dp),
                        )
                    },
                )
            } else {
                // Without a close button, this keeps the content from starting at the sheet's top
                // edge.
                Spacer(modifier = Modifier.padding(top = 32.dp))
            }

            Column(
                modifier = Modifier
                    .padding(start = 30.dp, end = 30.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Passed as the Google sign-in completion. Both flags change before the hide, so
                // any dismiss that fires during the animation is not tracked. The trailing Unit
                // makes the lambda return Unit rather than the handle from invokeOnCompletion.
                val onDismissUser: () -> Unit = remember(coroutineScope, bottomSheetState, onCompleteRequest, onDismissRequest) {
                    {
                        isClosing = true
                        isSkipButtonVisible = false // Ocultamos el botón omitir al iniciar el cierre del modal
                        // The Deferred is never awaited. invokeOnCompletion runs whether hide
                        // finishes, throws or is cancelled, so both callbacks run in that order in
                        // each case.
                        coroutineScope.async { bottomSheetState.hide() }.invokeOnCompletion {
                            onCompleteRequest()
                            onDismissRequest()
                        }
                        Unit
                    }
                }

                // After the policy link is used, a later close is no longer counted as a skip.
                // isClosing stays unchanged, so the sheet remains open.
                val onPrivacyClick: () -> Unit = remember(onPrivacyPolicyClick) {
                    {
                        isSkipButtonVisible = false // Ocultamos al navegar a la pantalla 2
                        onPrivacyPolicyClick()
                    }
                }

                val onSupportClick: () -> Unit = remember(onSupportLinkClick) {
                    {
                        isSkipButtonVisible = false // Ocultamos al navegar a la pantalla 2
                        onSupportLinkClick()
                    }
                }

                // Dismisses with no tracking at all. The inner composable gets it along with
                // displayDismissRequest, which tells it whether a dismiss action is offered.
                val onCloseSheet: () -> Unit = remember(onDismissRequest) {
                    {
                        onDismissRequest()
                    }
                }

                UserSignInComposable(
                    onCompleteGoogleSignInAction = onDismissUser,
                    onPrivacyPolicyClick = onPrivacyClick,
                    onSupportLinkClick = onSupportClick,
                    authProvider = authProvider,
                    displayDismissRequest = displayCloseButton,
                    onDismissRequest = onCloseSheet,
                )
            }
        }
    }
}

/**
 * Preview with Google as the only provider. The config is written into the shared view model
 * instance before the provider is built from that same instance.
 */
@Composable
@Preview
private fun UserSignInModularComposablePreview() {
    val context = LocalContext.current
    val authViewModel = AuthViewModelProvider.authViewModelInstance

    authViewModel.setPrivateLoginConfig(
        LoginPrivateCfg(
            daystoask = "", disclosure = "", disclosureurl = "",
            loginproviders = listOf("Google"),
            slides = emptyList(),
            tituloskip = "", video = "",
        ),
    )
    // Provider instance for the preview
    val authProvider = GoogleAuthProvider(context, AuthViewModelProvider.authViewModelInstance)

    // displayCloseButton keeps its default of true, so the close button is shown, and every
    // callback is a no-op.
    UserSignInModalComposable(
        modifier = Modifier.fillMaxWidth(),
        onDismissRequest = {},
        onCompleteRequest = {},
        onPrivacyPolicyClick = {},
        onSupportLinkClick = {},
        authProvider = authProvider,
    )
}

/**
 * Same setup as the previous preview, but loginproviders also lists "correo", so the sheet renders
 * with a second sign-in option.
 */
@Composable
@Preview
private fun UserSignInModularComposableWithEmailPreview() {
    val context = LocalContext.current
    val authViewModel = AuthViewModelProvider.authViewModelInstance

    authViewModel.setPrivateLoginConfig(
        LoginPrivateCfg(
            daystoask = "", disclosure = "", disclosureurl = "",
            loginproviders = listOf("Google", "correo"),
            slides = emptyList(),
            tituloskip = "", video = "",
        ),
    )
    // Provider instance for the preview
    val authProvider = GoogleAuthProvider(context, AuthViewModelProvider.authViewModelInstance)

    UserSignInModalComposable(
        modifier = Modifier.fillMaxWidth(),
        onDismissRequest = {},
        onCompleteRequest = {},
        onPrivacyPolicyClick = {},
        onSupportLinkClick = {},
        authProvider = authProvider,
    )
}
