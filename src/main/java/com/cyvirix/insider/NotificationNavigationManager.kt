/*
 * Passes notification clicks to collectors through a shared flow that replays the latest click. A
 * collector that subscribes after the click still receives it, until consumeNotification clears
 * the replay cache.
 */
package com.cyvirix.insider

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object NotificationNavigationManager {
    private val _navigationEvent = MutableSharedFlow<NotificationData>(replay = 1)
    val navigationEvent: SharedFlow<NotificationData> = _navigationEvent.asSharedFlow()

    fun onNotificationClicked(data: NotificationData) {
        _navigationEvent.tryEmit(data)
    }

    fun consumeNotification() {
        _navigationEvent.resetReplayCache()
    }
}
