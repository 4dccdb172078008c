/*
 * Shows the app update screen and wires it to an UpdateViewModel built from the app's version
 * provider and the Play in-app update repository. The screen's store action always opens the Play
 * Store page for this package. The start action asks the view model to launch a flexible update
 * through an IntentSender launcher, or opens the store instead. Any launcher result other than
 * RESULT_OK makes the view model check availability again.
 */
package com.galneria.auth.ui.update

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galneria.auth.ui.UpdateScreenComposable
import com.galneria.auth.update.UpdateViewModel
import com.galneria.auth.update.UpdateViewModelFactory
import com.galneria.auth.utils.AppLaunchUtils
import com.galneria.data.appUpdate.AndroidAppVersionProvider
import com.galneria.data.appUpdate.PlayInAppUpdateRepository

@Composable
fun UpdateRouteComposable(
    bottomPadding: Dp,
    modifier: Modifier = Modifier
) {
    val ctx = LocalContext.current
    // Null when the context is not an Activity; the view model then takes the store fallback
    // instead of starting an update.
    val activity = ctx as? Activity

    // viewModel() uses the factory only when it first creates the instance; later recompositions
    // get the existing view model back.
    val vm: UpdateViewModel = viewModel(
        factory = UpdateViewModelFactory(AndroidAppVersionProvider(ctx), PlayInAppUpdateRepository(ctx))
    )

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        when (result.resultCode) {
            // An accepted update needs no refresh here
            Activity.RESULT_OK -> {}
            // A cancelled or failed flow re-queries availability so the shown status matches the
            // current state.
            Activity.RESULT_CANCELED -> vm.refresh()
            else -> vm.refresh()
        }
    }

    // Each uiState emission recomposes the screen with the new state.
    val state by vm.uiState.collectAsState()

    UpdateScreenComposable(
        bottomPadding = bottomPadding,
        uiState = state,
        onOpenStore = { AppLaunchUtils.openPlayStore(ctx, ctx.packageName) },
        onStartUpdate = {
            vm.startUpdateIfPossible(activity, launcher) {
                // Runs when no update is known yet or there is no Activity to host the flow.
                AppLaunchUtils.openPlayStore(ctx, ctx.packageName)
            }
        },
        modifier = modifier
    )
}
