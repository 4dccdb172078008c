// Stand-in for Kaltura PlayKit's com.kaltura.playkit.Player (not served on Maven Central): the
// members the project calls on a PlayKit player.
package com.kaltura.playkit

import android.view.View
import com.kaltura.playkit.player.PKAspectRatioResizeMode

interface Player {
    val view: View?
    val currentPosition: Long
    val duration: Long
    val isPlaying: Boolean
    fun play()
    fun pause()
    fun seekTo(position: Long)
    fun setVolume(volume: Float)
    fun updateSurfaceAspectRatioResizeMode(resizeMode: PKAspectRatioResizeMode)

    /** Listens to events of class [type]; [groupId] lets removeListeners drop a group at once. */
    fun <E : PlayerEvent> addListener(groupId: Any, type: Class<E>, listener: (E) -> Unit)
    fun removeListeners(groupId: Any)
}
