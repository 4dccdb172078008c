/*
 * Holds the result of a version check and the config it was based on.
 */
package com.cyvirix.data.appupdate

import com.galneria.data.appUpdate.UpdateConfigAndroid

data class ForceUpdateDecision(
    val mustForceUpdate: Boolean,
    val currentVersion: String,
    val config: UpdateConfigAndroid?
)
