package com.cyvirix.deportes

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Asks each home-screen widget provider of this app that has widgets placed to update them, so
 * they show the results just loaded. With no provider or no placed widget nothing is sent.
 */
internal fun refreshResultsWidgets(context: Context) {
    val manager = AppWidgetManager.getInstance(context) ?: return
    manager.installedProviders
        .filter { it.provider.packageName == context.packageName }
        .forEach { info ->
            val ids = manager.getAppWidgetIds(info.provider)
            if (ids.isNotEmpty()) {
                context.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
}
