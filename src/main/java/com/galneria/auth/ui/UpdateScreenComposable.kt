/*
 * Draws a full-screen update page from an UpdateUiState: a square app icon, the app name, the
 * version line, one block chosen by the update status, and a closing reminder text. The caller
 * owns the state and the actions. The screen reads uiState and passes button taps to onStartUpdate
 * or onOpenStore. Checking and UpToDate show only centered text. UpdateAvailable and
 * NotOwnedFallbackToStore show a full-width green button holding a small spinner and a label. A
 * private preview renders the UpToDate case on a television device profile.
 */
package com.galneria.auth.ui

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.auth.R
import com.galneria.auth.update.UpdateStatus
import com.galneria.auth.update.UpdateUiState
import com.galneria.utils.theme.DarkBlue

/**
 * bottomPadding is applied after the side padding, so it lifts the whole centered stack above any
 * bottom inset. Recomposition with a new uiState swaps the status block while the icon, name and
 * version stay in place.
 */
@Composable
fun UpdateScreenComposable(
    bottomPadding: Dp,
    uiState: UpdateUiState,
    onOpenStore: () -> Unit,
    onStartUpdate: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Side padding is a tenth of the screen width
    val horizontalPadding = (LocalConfiguration.current.screenWidthDp / 10).dp
    // Both button branches use this single value, so their container colors always match.
    val buttonContainerColor = Color(0xFF2ECC71)

    // Background comes before the padding, so the padded margins are also filled with DarkBlue.
    // Each side gets the integer-divided width, so a 1279dp screen gives 127dp per side.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DarkBlue)
            .padding(horizontal = horizontalPadding)
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The width is 42% of the already padded column, and aspectRatio(1f) makes the height
        // equal to it. On a 1000dp screen, each side loses 100dp, the content is 800dp wide, and
        // the icon is a 336dp square. Crop fills that square before clip rounds its corners.
        Image(
            painter = painterResource(id = R.drawable.deportes_icon),
            contentDescription = "App icon",
            modifier = Modifier
                .fillMaxWidth(0.42f)
                .aspectRatio(1f)
                .clip(RoundedCornerShape(26.dp)),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = uiState.appName,
            color = Color.White,
            style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold)
        )

        Spacer(modifier = Modifier.height(22.dp))

        // The "Versión " prefix is a literal, so it is not localized through resources the way the
        // other two texts are.
        Text(
            text = "Versión ${uiState.versionName}",
            color = Color.White,
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )

        Spacer(modifier = Modifier.height(22.dp))

        // UpdateAvailable is matched with an is type check, while the other three statuses are
        // compared as single values. Each branch draws exactly one block between the two 22dp and
        // 18dp spacers.
        when (uiState.status) {
            UpdateStatus.Checking -> {
                // fillMaxWidth together with TextAlign.Center keeps wrapped lines centered under
                // the icon.
                Text(
                    text = "Revisando actualización…",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }

            is UpdateStatus.UpdateAvailable -> {
                // The tap is forwarded to onStartUpdate. The button's enabled state and label do
                // not change here.
                Button(
                    onClick = onStartUpdate,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = buttonContainerColor
                    )
                ) {
                    // Filling the button width and centering keeps the spinner and the label
                    // together in the middle, not pushed to one side.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The 16dp size and 2dp stroke let the spinner sit on a single line of
                        // label text.
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = Color.White
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Procesando actualización…")
                    }
                }
            }

            UpdateStatus.UpToDate -> {
                // The text comes from a string resource and uses 14sp, smaller than the other
                // status texts, which keep the default size.
                Text(
                    text = stringResource(id = R.string.update_check),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = TextStyle(fontSize = 14.sp)
                )
            }

            UpdateStatus.NotOwnedFallbackToStore -> {
                // The tap goes to onOpenStore. The label and spinner are drawn regardless of
                // whether the callback has run.
                Button(
                    onClick = onOpenStore,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = buttonContainerColor
                    )
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = Color.White
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Abriendo Play Store…")
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(18.dp))

        // textAlign is set inside the TextStyle instead of as a parameter. lineHeight 20sp over
        // the 14sp font spaces out the lines when the reminder wraps.
        Text(
            text = stringResource(id = R.string.update_remember_app),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            style = TextStyle(fontSize = 14.sp, textAlign = TextAlign.Center),
            lineHeight = 20.sp
        )
    }
}

/**
 * The preview uses a 1080p television device and the television UI mode, so LocalConfiguration
 * supplies that screen's width to the padding calculation.
 */
@Composable
@Preview(name = "UpdateScreenPreview", device = Devices.TV_1080p, uiMode = Configuration.UI_MODE_TYPE_TELEVISION, showBackground = true)
private fun UpdateScreen() {
    // The callbacks are empty and bottomPadding is 0dp, so only the layout is previewed. Change
    // status to preview the other branches.
    UpdateScreenComposable(
        bottomPadding = 0.dp,
        uiState = UpdateUiState(
            appName = "TV Azteca Deportes",
            versionName = "1.2.3",
            status = UpdateStatus.UpToDate
        ),
        onOpenStore = {},
        onStartUpdate = {}
    )
}
