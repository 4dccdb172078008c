/*
 * Moves from the splash screen to the forced-update screen and logs the change first.
 */
package com.cyvirix.deportes

import android.util.Log

import androidx.navigation.NavHostController

import com.cyvirix.navigation.ForceUpdateRoute
import com.cyvirix.navigation.SplashRoute

internal fun navigateToForceUpdate(navController: NavHostController) {
    Log.i("AztecaDeportesStartActivity", "AppNavigation: Splash_screen ended")
    navController.navigate(route = ForceUpdateRoute) {
        // With inclusive set, the splash entry is removed as well, so Back cannot return to it.
        popUpTo(SplashRoute::class) { inclusive = true } // clear splash
    }
}
