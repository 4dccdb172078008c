package com.cyvirix.ui.forceupdate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.galneria.data.appUpdate.AndroidAppVersionProvider
import com.galneria.utils.theme.DarkBlue
import com.cyvirix.data.appupdate.HomeForceUpdateConfigProvider
import com.cyvirix.data.appupdate.ForceUpdateRepository
import com.cyvirix.data.appupdate.ImmediateUpdateManager
import com.cyvirix.viewModel.AppNavigationViewModel
import kotlinx.coroutines.delay

@Composable
fun ForceUpdateGateComposable(
    appNavigationViewModel: AppNavigationViewModel,
    onContinueToApp: () -> Unit
) {

    val context   = LocalContext.current
    // Null when the context is not an Activity; it is passed through as is.
    val activity  = context as? Activity

    val homeContent by appNavigationViewModel.aztecaDeportesHome.collectAsStateWithLifecycle()

    // Guard so a second tap doesn't start another update flow while one is in progress.
    var launchingUpdate by rememberSaveable { mutableStateOf(false) }

    // Local watchdog state so screen renders even when home content never arrives.
    // When not refreshing, we flip to `false` after 5s and show the Snackbar-based
    // retry path.
    var displayLoader   by rememberSaveable { mutableStateOf(true) }
    val isRefreshing by appNavigationViewModel.isRefreshing.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    val updateTriggerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { _ -> launchingUpdate = false }

    // One ViewModel per home-content "version": new home content gives a fresh
    // ViewModel that rechecks.
    val vm: ForceUpdateViewModel = run {
        // Key on the hash of the home payload so a new payload yields a fresh VM.
        val versionKey = "force_update_${homeContent?.hashCode() ?: 0}"
        // The key follows the home payload's hash, so new content yields a new ViewModel and a
        // fresh check, while null content always maps to "force_update_0". For example, a hash of
        // 12345 gives "force_update_12345".
        val factory = ForceUpdateViewModelFactory(
            ForceUpdateRepository(
                AndroidAppVersionProvider(context),
                HomeForceUpdateConfigProvider(homeContent),
                ImmediateUpdateManager(context)
            )
        )
        viewModel<ForceUpdateViewModel>(key = versionKey, factory = factory)
    }

    val ui by vm.uiState.collectAsStateWithLifecycle()

    // Kick off a recheck whenever home data becomes available (first load or
    // successful refresh).
    LaunchedEffect(homeContent) {
        if (homeContent != null) {
            vm.check()
        }
    }

    // Once we resolved to a non-blocking state, launch the app.
    LaunchedEffect(ui.phase) {
        // Also requires loaded content, so the ViewModel built with no content never hands off to
        // the app.
        if (ui.phase == ForceUpdatePhase.NotRequired && homeContent != null) {
            onContinueToApp()
        }
    }

    // ---- Render: Scaffold with blue background + optional loader + Snackbar host ----
    if (homeContent == null) {
        // No content yet -> show a blue-themed loader with a retry Snackbar.
        LaunchedEffect(isRefreshing) {
            // Any change in isRefreshing cancels the running wait or Snackbar and restarts this
            // effect, so the 5s countdown begins again each time refreshing stops.
            if (isRefreshing) {
                displayLoader = true
                return@LaunchedEffect
            }
            // Start a 5s watchdog whenever we're not actively refreshing.
            delay(5000)
            // Hides the spinner before the Snackbar appears, so the two never show together.
            displayLoader = false
            // With an indefinite duration and no dismiss action, this suspends until Retry is
            // tapped or the effect is cancelled by a change in isRefreshing or by content
            // arriving.
            val res = snackbarHostState.showSnackbar(
                message         = "La información no pudo cargarse. Verifique su red",
                actionLabel     = "Reintentar",
                withDismissAction = false,
                duration        = SnackbarDuration.Indefinite
            )
            // Only the Retry action triggers a refresh; cancellation returns without one.
            if (res == SnackbarResult.ActionPerformed) {
                appNavigationViewModel.refreshHome()
            }
        }

        Scaffold(
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(DarkBlue),
                contentAlignment = Alignment.Center
            ) {
                if (displayLoader) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
        }
        // Everything below runs only with loaded content.
        return
    }

    when (ui.phase) {
        ForceUpdatePhase.Checking -> {
            // Brief check window - render nothing.
            Box(modifier = Modifier.fillMaxSize())
        }
        ForceUpdatePhase.NotRequired -> {
            // The LaunchedEffect above hands off to the app; render empty until then.
            Box(modifier = Modifier.fillMaxSize())
        }
        ForceUpdatePhase.RequiredShowBlockingUi -> {
            // Without a config, nothing is rendered and no tap is possible.
            ui.config?.let { cfg ->
                FullScreenUpdateImage(cfg.backgroundImageUrl) {
                    // Ignores taps while a flow is running. The flag is cleared by the launcher
                    // result or by the fallback, and rememberSaveable keeps it across recreation.
                    if (launchingUpdate) return@FullScreenUpdateImage
                    launchingUpdate = true
                    vm.tryImmediateUpdate(
                        activity,
                        updateTriggerLauncher,
                        {
                            // Cleared before opening the store link, so a later tap can start the
                            // flow again.
                            launchingUpdate = false
                            openUrl(context, cfg.urlActualizar)
                        }
                    )
                }
            } ?: Box(modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun FullScreenUpdateImage(imageUrl: String, onTap: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onTap() },
        contentAlignment = Alignment.TopStart
    ) {
        // Gray shows while the image loads, and Crop fills the screen at the cost of the edges.
        AsyncImage(
            model               = imageUrl,
            contentDescription  = null,
            modifier            = Modifier.fillMaxSize(),
            placeholder         = ColorPainter(Color.Gray),
            contentScale        = ContentScale.Crop
        )
    }
}

private fun openUrl(context: Context, url: String) {
    try {
        // NEW_TASK lets this start from a context that is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // No app can open the URL; ignore.
    }
}
