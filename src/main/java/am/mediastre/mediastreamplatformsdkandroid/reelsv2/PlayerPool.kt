package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * Lends the reels' content players, at most [maxPlayers] at once. A page asks for one by its
 * position and gets it through the callback: at once when one is free, else when one comes back.
 */
class PlayerPool(private val context: Context, private val maxPlayers: Int) {
    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context)
    private val free = ArrayDeque<ExoPlayer>()
    private val lent = mutableSetOf<ExoPlayer>()
    private val waiting = LinkedHashMap<Int, (ExoPlayer) -> Unit>()

    fun acquirePlayer(position: Int, onPlayer: (ExoPlayer) -> Unit) {
        val player = free.removeFirstOrNull()
            ?: if (lent.size < maxPlayers) ExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build() else null
        if (player == null) {
            waiting[position] = onPlayer
            return
        }
        lent += player
        onPlayer(player)
    }

    /** Takes [player] back, stopped and emptied, and lends it to the page that waited longest. */
    fun releasePlayer(position: Int, player: ExoPlayer?) {
        waiting.remove(position)
        if (player == null || !lent.remove(player)) return
        player.stop()
        player.clearMediaItems()
        val next = waiting.entries.firstOrNull()
        if (next == null) {
            free.addLast(player)
        } else {
            waiting.remove(next.key)
            lent += player
            next.value(player)
        }
    }

    /** Plays [player] alone: every other player of the pool pauses. */
    fun play(player: ExoPlayer) {
        (lent + free).filter { it !== player }.forEach { it.pause() }
        player.play()
    }

    fun release() {
        (lent + free).forEach { it.release() }
        lent.clear()
        free.clear()
        waiting.clear()
    }
}
