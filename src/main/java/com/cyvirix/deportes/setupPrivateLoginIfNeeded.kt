/*
 * Runs private-login setup only when the view model holds no configuration yet.
 */
package com.cyvirix.deportes

internal suspend fun AztecaDeportesStartActivity.setupPrivateLoginIfNeeded() {
    if (authViewModel.privateLoginConfig.value == null) {
        setupPrivateLoginContent()
    }
}
