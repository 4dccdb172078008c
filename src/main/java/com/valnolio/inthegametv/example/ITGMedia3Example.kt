package com.valnolio.inthegametv.example

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter
import com.valnolio.inthegametv.integration.ITGMedia3PlayerAdapter
import java.lang.ref.WeakReference

/**
 * Example of the library: attach the media3 adapter to the caller's player and the view that shows
 * it, so the overlay hears the player through the caller's delegate, and release it when done.
 * The adapter holds the delegate weakly: the caller keeps it.
 */
object ITGMedia3Example {
    fun attach(player: Player, view: PlayerView, delegate: ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate): ITGMedia3PlayerAdapter {
        view.player = player
        return ITGMedia3PlayerAdapter(view, WeakReference(delegate)).also { it.onPlayerReady(player) }
    }

    fun release(adapter: ITGMedia3PlayerAdapter) = adapter.release()
}
