/*
 * Decides whether the installed version name is below a remotely configured minimum, and hands
 * in-app updates to a manager. getDecision combines the provider's config with the local version.
 * tryStartImmediateUpdate only delegates to the injected manager.
 */
package com.cyvirix.data.appupdate

import android.app.Activity
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.galneria.data.appUpdate.AndroidAppVersionProvider

class ForceUpdateRepository(
    private val versionProvider: AndroidAppVersionProvider,
    private val configProvider: ForceUpdateConfigProvider,
    private val immediateUpdateManager: ImmediateUpdateManager
) {

    suspend fun getDecision(): ForceUpdateDecision {
        // Any exception from the provider becomes a null config, so a failed fetch never forces an
        // update.
        val config = runCatching {
            configProvider.getAndroidConfig()
        }.getOrNull()

        val current = versionProvider.getVersionName()
        Log.i("ForceUpdateRepository", "currentVersion=$current")
        Log.i("ForceUpdateRepository", "remoteMinVersion=${config?.minVersion}")

        // A blank or whitespace-only minVersion becomes null: "  " trims to "" and then to null,
        // which turns forcing off.
        val min = config?.minVersion?.trim().orEmpty().takeIf { it.isNotEmpty() }
        // Forces only when the comparator ranks current strictly below min, so an equal version
        // passes.
        val must = if (min == null) false else VersionComparator.compare(current, min) < 0
        return ForceUpdateDecision(
            mustForceUpdate = must,
            currentVersion = current,
            config = config
        )
    }

    /**
     * Adds no logic of its own and returns the manager's outcome unchanged.
     */
    suspend fun tryStartImmediateUpdate(
        activity: Activity?,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ): ImmediateUpdateOutcome {
        return immediateUpdateManager.tryStartImmediateUpdate(
            activity = activity,
            launcher = launcher
        )
    }
}
