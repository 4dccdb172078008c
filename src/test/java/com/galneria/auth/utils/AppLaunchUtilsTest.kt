/*
 * Checks AppLaunchUtils.openInstalledOrStore both ways. For a package registered in Robolectric's
 * package manager with a MAIN/LAUNCHER activity, it must start that activity. For an unknown
 * package, it must start a market details intent carrying the package id.
 */
package com.galneria.auth.utils

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchUtilsTest {

    @Test
    fun relatedAppOpensWhenInstalledAndItsStorePageOtherwise() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = "com.example.envivo" })
        val launcher = ComponentName("com.example.envivo", "com.example.envivo.Main")
        // The launcher activity and its MAIN/LAUNCHER filter are registered so that a launch
        // intent for the package resolves to this component.
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })

        AppLaunchUtils.openInstalledOrStore(app, "com.example.envivo")
        assertEquals(launcher, shadowOf(app).nextStartedActivity.component)

        AppLaunchUtils.openInstalledOrStore(app, "com.example.noticias")
        assertEquals("market://details?id=com.example.noticias", shadowOf(app).nextStartedActivity.data.toString())
    }
}
