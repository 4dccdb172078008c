package com.galneria.auth.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.net.toUri

object AppLaunchUtils {

    /**
     * Intenta abrir un paquete instalado.
     * 1) Si se pasa un deepLink válido y hay actividad que lo maneje, lo abre.
     * 2) Si no, intenta abrir el launcher por defecto del paquete.
     * 3) Si no está instalada, redirige a Google Play.
     */
    fun openInstalledOrStore(
        context: Context,
        packageName: String,
        deepLink: String? = null
    ) {
        val pm = context.packageManager
        // An installed package with no resolvable deep link and no launch intent still falls
        // through to the store page.
        if (pm.isAppInstalled(packageName)) {
            // 1) Intentar deep link si viene y si hay actividad para resolverlo
            if (!deepLink.isNullOrBlank()) {
                val viewIntent = Intent(Intent.ACTION_VIEW, deepLink.toUri()).apply {
                    // NEW_TASK is required because the context may not be an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Checked first so that an unhandled link falls back to the launcher instead of
                // throwing ActivityNotFoundException.
                if (viewIntent.resolveActivity(pm) != null) {
                    context.startActivity(viewIntent)
                    return
                }
            }
            // 2) Abrir launcher por defecto del paquete
            pm.getLaunchIntentForPackage(packageName)?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
                return
            }
        }
        // 3) Fallback a Play Store
        openPlayStore(context, packageName)
    }

    private fun PackageManager.isAppInstalled(packageName: String): Boolean {
        return try {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openPlayStore(context: Context, packageName: String) {
        val marketUri = "market://details?id=$packageName".toUri()
        val webUri = "https://play.google.com/store/apps/details?id=$packageName".toUri()

        val marketIntent = Intent(Intent.ACTION_VIEW, marketUri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Devices with no app for market links throw here, so the https store page is opened
        // instead.
        try {
            context.startActivity(marketIntent)
        } catch (_: ActivityNotFoundException) {
            val webIntent = Intent(Intent.ACTION_VIEW, webUri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(webIntent)
        }
    }
}
