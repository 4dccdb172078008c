/*
 * Builds the related-app list by looking up Play Store data for each package, one after another,
 * and publishes it in one assignment while a loading flag is raised.
 */
package com.cyvirix.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galneria.auth.data.AppInfo
import com.galneria.auth.data.RelatedAppData
import com.galneria.auth.utils.AppLaunchUtils

internal suspend fun loadRelatedApps(
    appsInfo: List<AppInfo>,
    isLoading: MutableState<Boolean>,
    context: Context,
    apps: MutableState<List<RelatedAppData>>,
) {
    isLoading.value = true
    apps.value =
        appsInfo.map { appInfo ->
            val playStoreData = getPlayStoreAppData(appInfo.packageName)
            // Each null Play Store title or icon falls back to the given info.
            RelatedAppData(
                title = playStoreData.title ?: appInfo.title,
                image = playStoreData.iconUrl ?: appInfo.image,
                onClick = {
                    AppLaunchUtils.openInstalledOrStore(context, appInfo.packageName)
                },
            )
        }
    isLoading.value = false
}
