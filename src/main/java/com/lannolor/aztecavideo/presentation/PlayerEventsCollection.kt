package com.lannolor.aztecavideo.presentation

/**
 * Suspends for as long as the events flow keeps emitting.
 */
internal suspend fun AztecaPlayerComposable.collectPlayerEvents() {
    playerViewModel.events.collect(PlayerEventCollector)
}
