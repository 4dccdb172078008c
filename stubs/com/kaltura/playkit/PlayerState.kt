// Stand-in for Kaltura PlayKit's com.kaltura.playkit.PlayerState (PlayKit is not served on Maven
// Central): the player's load states.
package com.kaltura.playkit

enum class PlayerState {
    IDLE, LOADING, READY, BUFFERING
}
