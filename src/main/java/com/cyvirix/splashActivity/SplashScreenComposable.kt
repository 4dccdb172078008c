package com.cyvirix.splashActivity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyvirix.deportes.R
import com.galneria.utils.theme.DarkBlue
import kotlinx.coroutines.delay

/**
 * How long the splash stays before the app moves on.
 */
private const val SPLASH_DURATION_MILLIS = 1_500L

/**
 * The app's logo on its dark background; onNavigationReady runs once, when the splash time is up.
 */
@Composable
fun SplashScreenComposable(onNavigationReady: () -> Unit) {
    val currentOnNavigationReady by rememberUpdatedState(onNavigationReady)
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MILLIS)
        currentOnNavigationReady()
    }
    Box(
        modifier = Modifier.fillMaxSize().background(DarkBlue),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_launcher),
            contentDescription = stringResource(R.string.app_name)
        )
    }
}
