/*
 * Turns system back presses into a two-step exit: a second press within the timeout opens a
 * confirmation dialog, and only confirming it calls onExitConfirmed. DoubleBackExitHandler hands
 * BackHandler the press handler from rememberDoubleBackExitRequest, which keeps the dialog flag
 * and last press time in saveable state.
 */
package com.cyvirix.deportes

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.galneria.content.AlertMessageComposable
import com.galneria.content.R

@Composable
fun DoubleBackExitHandler(
    enabled: Boolean = true,
    timeoutMillis: Long = 5_000L,
    onExitConfirmed: () -> Unit
) {
    val handleBackPress = rememberDoubleBackExitRequest(
        timeoutMillis = timeoutMillis,
        onExitConfirmed = onExitConfirmed
    )

    BackHandler(
        enabled = enabled,
        onBack = handleBackPress
    )
}

@Composable
fun rememberDoubleBackExitRequest(
    timeoutMillis: Long = 5_000L,
    onExitConfirmed: () -> Unit
): () -> Unit {
    var showExitDialog by rememberSaveable { mutableStateOf(false) }
    // Zero means no pending first press, so the next press only records its time.
    var lastBackPressTime by rememberSaveable { mutableLongStateOf(0L) }

    if (showExitDialog) {
        AlertMessageComposable(
            title = stringResource(R.string.exit_dialog_title),
            content = stringResource(R.string.exit_dialog_message),
            confirmText = stringResource(R.string.action_accept),
            dismissText = stringResource(R.string.action_cancel),
            onConfirm = {
                showExitDialog = false
                onExitConfirmed()
            },
            onDismiss = {
                showExitDialog = false
            }
        )
    }

    // Keyed on timeoutMillis alone, because the state is read through delegates when a press
    // happens. With 5000 ms, presses at 10000 and 13000 open the dialog, and resetting to 0 makes
    // the following press start over.
    return remember(timeoutMillis) {
        {
            val now = System.currentTimeMillis()
            val timeSinceLastPress = now - lastBackPressTime

            if (timeSinceLastPress <= timeoutMillis) {
                showExitDialog = true
                lastBackPressTime = 0L
            } else {
                lastBackPressTime = now
            }
        }
    }
}
