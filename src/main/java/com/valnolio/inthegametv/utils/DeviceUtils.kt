/*
 * Classifies the device by UI mode: it is a television when the configuration's UI mode type bits
 * equal television, and anything else counts as mobile.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    /** True on a television (leanback) UI mode. */
    fun isTV(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    fun isMobile(context: Context): Boolean = !isTV(context)
}
