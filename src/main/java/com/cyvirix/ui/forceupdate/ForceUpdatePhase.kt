/*
 * The three states of the update check; Checking is the starting state.
 */
package com.cyvirix.ui.forceupdate

sealed class ForceUpdatePhase {
    data object Checking : ForceUpdatePhase()
    data object NotRequired : ForceUpdatePhase()
    data object RequiredShowBlockingUi : ForceUpdatePhase()
}
