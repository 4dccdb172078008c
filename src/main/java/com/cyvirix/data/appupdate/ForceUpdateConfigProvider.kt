/*
 * Supplies the Android force-update settings; a null result means no forced update.
 */
package com.cyvirix.data.appupdate

import com.galneria.data.appUpdate.UpdateConfigAndroid

interface ForceUpdateConfigProvider {
    suspend fun getAndroidConfig(): UpdateConfigAndroid?
}
