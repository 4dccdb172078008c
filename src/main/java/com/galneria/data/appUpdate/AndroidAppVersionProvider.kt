/*
 * Reads the installed app's version name, returning an em dash when the name is null or the
 * package lookup throws.
 */
package com.galneria.data.appUpdate

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class AndroidAppVersionProvider(
    private val context: Context,
) : AppVersionProvider {
    override fun getVersionName(): String {
        return try {
            // From API 33 the PackageInfoFlags overload is used; older releases only have the
            // deprecated call that takes int flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0L),
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "—"
        } catch (_: Exception) {
            "—"
        }
    }
}
