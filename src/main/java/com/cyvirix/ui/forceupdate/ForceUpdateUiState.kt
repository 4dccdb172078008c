/*
 * Screen state for the update check, whose defaults mean still checking, with no version or config
 * known yet.
 */
package com.cyvirix.ui.forceupdate

import com.galneria.data.appUpdate.UpdateConfigAndroid

data class ForceUpdateUiState(
    val phase: ForceUpdatePhase = ForceUpdatePhase.Checking,
    val currentVersion: String = "—",
    val config: UpdateConfigAndroid? = null
)
