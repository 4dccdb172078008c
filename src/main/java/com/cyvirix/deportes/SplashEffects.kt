package com.cyvirix.deportes

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import com.galneria.data.remoteConfig.RemoteConfigData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The start activity's start-up work, launched once from onCreate: the analytics login callbacks.
 */
internal suspend fun startupCoroutine() {
    setupAnalyticsLogin()
}

/**
 * Started once the content is set: the activity acts on each notification tap from now on.
 */
internal fun startNavigationEffect(activity: ComponentActivity) {
    activity.observeNotificationNavigation()
}

/**
 * While the splash shows, the private-login content is fetched once the activity is started.
 */
internal suspend fun splashLifecycleEffect(lifecycle: Lifecycle, activity: AztecaDeportesStartActivity) {
    activity.prefetchPrivateLoginContent(lifecycle)
}

/**
 * While the splash shows and once the activity is resumed, the home feed is refreshed into its
 * local store and the results tabs are loaded ahead.
 */
internal suspend fun CoroutineScope.splashContextEffect(lifecycle: Lifecycle, context: Context) {
    lifecycle.runWhenResumedOnIo(context)
    launch { prefetchHomefeed(context) }
    ResultsTabsLoader(context)(this)
}

/**
 * The splash is done: the force-update gate decides next.
 */
internal fun navigateFromSplashEffect(navController: NavHostController) {
    navigateToForceUpdate(navController)
}

/**
 * On the main screen, the private-login content is set up if the splash did not.
 */
internal suspend fun mainHomeEffect(activity: AztecaDeportesStartActivity) {
    activity.setupPrivateLoginIfNeeded()
}

/**
 * The private-login content waits for the first remote config that carries one.
 */
internal fun setupPrivateLoginContentConfig(): suspend (RemoteConfigData?) -> Boolean =
    { it.hasPrivateLoginConfig() }
