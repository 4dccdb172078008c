package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.R
import com.galneria.auth.data.UserLoginMenuEnum
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.content.AlertMessageComposable
import com.galneria.data.data.CustomizableContentCategories

/**
 * Profile screen: avatar, user name, favourite sports, menu options and log out, all inside a
 * pull-to-refresh container. bottomPadding is applied below the scrolling content.
 */
@Composable
fun UserDataComposable(
    bottomPadding: Dp,
    onSportClick: (CustomizableContentCategories) -> Unit = {},
    onRelatedAppsClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onPolicyClick: () -> Unit,
    onLogOutClick: () -> Unit,
    onDeleteAccount: () -> Unit
) {

    val configuration = LocalConfiguration.current
    // Sizes are fractions of the screen in dp, clamped to fixed bounds. At 360dp wide, padding is
    // 36dp and the avatar 115.2dp. At the previews' 180dp, padding is 18dp and the avatar is
    // clamped up to 110dp.
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    // Paddings responsivos
    val horizontalPadding = (screenWidth * 0.10f)
        .coerceIn(16.dp, 40.dp)

    // Tamaño circulo imagen responsivo
    val avatarSize = (screenWidth * 0.32f)
        .coerceIn(110.dp, 180.dp)

    var showAlert by remember { mutableStateOf(false) }
    // Both models come from AuthViewModelProvider rather than a composable-scoped store. The
    // previews below set the name and initials on the same instance before rendering.
    val model = AuthViewModelProvider.customizeContentInstance
    val userModel = AuthViewModelProvider.authViewModelInstance
    val sportsCategories by model.sportsCategoriesV2
        .collectAsStateWithLifecycle()
    val isRefreshing by model.isRefreshing.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on model and context, so PullToRefreshBox gets the same lambda across recompositions.
    // It is rebuilt only when either key changes.
    val onRefresh = remember(model, context) {
        { model.refreshUserData(context) }
    }
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ){
        // The vertical scroll lets long content scroll on short screens and feeds PullToRefreshBox
        // the nested scroll events its pull gesture reacts to.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = horizontalPadding,
                    top = 30.dp,
                    end = horizontalPadding,
                    bottom = bottomPadding
                ),
            horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ProfileAvatarWithCameraOverlay(
                    avatarSize,
                    onAvatarClick = {}
                )

                // At 800dp tall this gap is 24dp. At the previews' 180dp it is clamped up to 16dp.
                Spacer(Modifier.height((screenHeight * 0.03f).coerceIn(16.dp, 28.dp)))

                // Nombre
                Text(
                    text = userModel.name,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Mis Equipos Favoritos
                Text(
                    text = stringResource(R.string.choose_teams),
                    color = Color.White,
                    style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
                )
                FavoriteSportsRow(sportsCategories, onSportClick, Modifier.padding(vertical = 8.dp))
                Column(
                    modifier = Modifier
                        .padding(top = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Rows follow the enum's declaration order. A new UserLoginMenuEnum entry
                    // appears here automatically but needs its own branch in the when below.
                    val options = UserLoginMenuEnum.entries
                    options.forEach { option ->
                        UserDataMenuOption(
                            onClickAction = {
                                when (option) {
                                    UserLoginMenuEnum.RELATED_APPS -> {
                                        onRelatedAppsClick()
                                    }
                                    UserLoginMenuEnum.UPDATE -> {
                                        onUpdateClick()
                                    }
                                    UserLoginMenuEnum.POLICY -> {
                                        onPolicyClick()
                                    }
                                    UserLoginMenuEnum.DELETE_ACCOUNT -> {
                                        // Deleting the account never calls onDeleteAccount
                                        // directly. It only raises the confirmation alert, so the
                                        // caller's callback runs only after the user confirms.
                                        showAlert = true
                                    }
                                }
                            },
                            option.resId
                        )
                    }
                }
                Spacer(Modifier.height(24.dp))
                // Botón de Cerrar Sesión
                Button(
                    onClick = { onLogOutClick() },
                    modifier = Modifier.wrapContentSize(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    HoverIconText(
                        icon = R.drawable.close_session,
                        text = R.string.log_out,
                        modifier = Modifier,
                        iconSize = 18.dp,
                        textSize = 16.sp
                    )
                }
                // Positive and negative both clear showAlert, so the dialog closes after either
                // choice. Positive calls onDeleteAccount before closing.
                if (showAlert) {
                    AlertMessageComposable(
                        title = stringResource(R.string.alert_title),
                        content = stringResource(R.string.alert_content),
                        confirmText = stringResource(R.string.alert_confirm),
                        dismissText = stringResource(R.string.alert_dismiss),
                        onConfirm = {
                            onDeleteAccount()
                            showAlert = false
                        },
                        onDismiss = { showAlert = false }
                    )
            }
        }
    }
}

/**
 * Each preview sets a different name shape (two names and two surnames, name only, two names, one
 * name and one surname) to check the name layout. The 180dp size forces the lower clamps on
 * padding, avatar and spacing.
 */
@Preview(showBackground = true, backgroundColor = 0xFF1C1C1F, widthDp = 180, heightDp = 180)
@Composable
private fun UserLoginComposableWith2NamesAndSurnamePreview() {
    val userModel = AuthViewModelProvider.authViewModelInstance
    userModel.name = "Jose Jose Martínez Martinez"
    userModel.setInitialsFromUser("Jose Jose", "Martinez Martinez")
    UserDataComposable(
        bottomPadding = 0.dp,
        onSportClick = {},
        onRelatedAppsClick = {},
        onUpdateClick = {},
        onPolicyClick = {},
        onLogOutClick = {},
        onDeleteAccount = {})
}

@Preview(showBackground = true, backgroundColor = 0xFF1C1C1F, widthDp = 180, heightDp = 180)
@Composable
private fun UserLoginComposableWithNameOnlyPreview() {
    val userModel = AuthViewModelProvider.authViewModelInstance
    userModel.name = "Jose"
    userModel.setInitialsFromUser("Jose", "")
    UserDataComposable(
        bottomPadding = 0.dp,
        onSportClick = {},
        onRelatedAppsClick = {},
        onUpdateClick = {},
        onPolicyClick = {},
        onLogOutClick = {},
        onDeleteAccount = {})
}

@Preview(showBackground = true, backgroundColor = 0xFF1C1C1F, widthDp = 180, heightDp = 180)
@Composable
private fun UserLoginComposableWithUserThatHaveTwoNamesPreview() {
    val userModel = AuthViewModelProvider.authViewModelInstance
    userModel.name = "Jose Jose"
    userModel.setInitialsFromUser("Jose Jose", "")
    UserDataComposable(
        bottomPadding = 0.dp,
        onSportClick = {},
        onRelatedAppsClick = {},
        onUpdateClick = {},
        onPolicyClick = {},
        onLogOutClick = {},
        onDeleteAccount = {})
}

@Preview(showBackground = true, backgroundColor = 0xFF1C1C1F, widthDp = 180, heightDp = 180)
@Composable
private fun UserLoginComposablePreview() {
    val userModel = AuthViewModelProvider.authViewModelInstance
    userModel.name = "Jose Martinez"
    userModel.setInitialsFromUser("Jose", "Martinez")
    UserDataComposable(
        bottomPadding = 0.dp,
        onSportClick = {},
        onRelatedAppsClick = {},
        onUpdateClick = {},
        onPolicyClick = {},
        onLogOutClick = {},
        onDeleteAccount = {})
}
