// Stand-in for Kaltura PlayKit's com.kaltura.playkit.PlayerEvent (not served on Maven Central):
// the player events the project listens to, each a class; the lower-case fields are the keys passed
// to Player.addListener.
package com.kaltura.playkit

open class PlayerEvent {
    class StateChanged(val newState: PlayerState, val oldState: PlayerState) : PlayerEvent()
    class Play : PlayerEvent()
    class Playing : PlayerEvent()
    class Pause : PlayerEvent()
    class Seeked : PlayerEvent()

    companion object {
        @JvmField val stateChanged = StateChanged::class.java
        @JvmField val play = Play::class.java
        @JvmField val playing = Playing::class.java
        @JvmField val pause = Pause::class.java
        @JvmField val seeked = Seeked::class.java
    }
}
