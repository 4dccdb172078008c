/*
 * Shows a screen with two editable settings fields, the developer key and the token, each filled
 * once from shared preferences under "DEV_KEY" and "FIREBASE_TOKEN". Edits stay in Compose state
 * until the button is pressed. Pressing it clears focus, writes the key through
 * saveEnvironmentData and then shows a snackbar confirmation. The snackbar runs in the
 * composition's coroutine scope, so it is cancelled if the screen leaves composition.
 */
package com.galneria.content.environment

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galneria.content.EnvironmentFieldComposable
import com.galneria.content.R
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import kotlinx.coroutines.launch

@Composable
fun EnvironmentSetupComposable() {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // The preference is read only on first composition, so later recompositions keep the edited
    // value instead of reading storage again.
    var developerKey by remember { mutableStateOf(SharedPrefUtils.getSharedPreference(context, "DEV_KEY")) }
    var tokenFirebase by remember { mutableStateOf(SharedPrefUtils.getSharedPreference(context, "FIREBASE_TOKEN")) }

    // Resolved here because stringResource is composable and cannot be called from inside the
    // click callback.
    val snackBarMessage = stringResource(R.string.dev_env_save_snackbar)

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(
                    space = 16.dp,
                    alignment = Alignment.Top
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The value and onValueChange pair makes a controlled field: typing updates
                // developerKey, which recomposes the field with the new text.
                EnvironmentFieldComposable(
                    text = stringResource(R.string.dev_env_developer_key),
                    value = developerKey,
                    onValueChange = { newValue ->
                        developerKey = newValue
                    }
                )

                EnvironmentFieldComposable(
                    text = stringResource(R.string.dev_env_token_firebase),
                    value = tokenFirebase,
                    onValueChange = { newValue ->
                        tokenFirebase = newValue
                    }
                )

                // Only the developer key is persisted on save
                val onSaveClick: () -> Unit = remember(
                    focusManager,
                    context,
                    coroutineScope,
                    snackBarMessage
                ) {
                    {
                        // Clearing focus first takes focus off the text fields before the value is
                        // written and the confirmation appears.
                        focusManager.clearFocus()
                        // developerKey is read through its state delegate when the button is
                        // clicked, so the latest typed text is saved even though it is not a
                        // remember key.
                        saveEnvironmentData(
                            context,
                            developerKey
                        )
                        // showSnackbar suspends until the snackbar is dismissed, so it runs in a
                        // coroutine rather than blocking the click handler.
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar(snackBarMessage)
                        }
                    }
                }

                Button(onClick = onSaveClick) {
                    Text(text = stringResource(R.string.dev_env_save))
                }
            }
        }
    )
}

private fun saveEnvironmentData(
    context: Context,
    developerKey: String,
) {
    Log.i("EnvironmentSetupComposable", "saveEnvironmentData")
    // Writes under the same key the screen reads at startup, so the saved value fills the field
    // the next time the screen opens.
    SharedPrefUtils.saveSharedPreference(context, "DEV_KEY", developerKey)
}
