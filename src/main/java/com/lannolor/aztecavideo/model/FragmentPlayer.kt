/*
 * Abstract Fragment that is also a VideoPlayer; it forwards isAdPlayingFunc and both prepare
 * overloads to VideoPlayer's default bodies, leaving event registration, the nullable fullscreen
 * query and small-player mode to subclasses.
 */
package com.lannolor.aztecavideo.model

import androidx.fragment.app.Fragment
import com.lannolor.aztecavideo.PlayerEvents
import com.lannolor.aztecavideo.VideoPlayer

abstract class FragmentPlayer: Fragment(), VideoPlayer {

    abstract fun addPlayerEvents(playerEvents: PlayerEvents)
    abstract fun isFS(): Boolean?

    abstract fun isSmallPlayer(small: Boolean)

    override fun isAdPlayingFunc(): Boolean {
        return super<VideoPlayer>.isAdPlayingFunc()
    }

    override fun prepare() {
        super<VideoPlayer>.prepare()
    }

    override fun prepare(url: String) {
        super<VideoPlayer>.prepare(url)
    }
}
