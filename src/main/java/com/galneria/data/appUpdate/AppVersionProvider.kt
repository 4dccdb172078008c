/*
 * Declares a single call that returns the app's version name as text.
 */
package com.galneria.data.appUpdate

interface AppVersionProvider {
    fun getVersionName(): String
}
