/*
 * Callback through which a VideoPlayer reports each PlayerEvent with optional params.
 */
package com.lannolor.aztecavideo

interface PlayerEvents {
    fun onEvent(player: VideoPlayer, event: PlayerEvent, params: Map<String, Any> = mutableMapOf())

}
