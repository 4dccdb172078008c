/*
 * Binds the reels pages to their holders and keeps the state they share: the selected position,
 * whether playback has started and whether the user paused it. The content manager reports each
 * loaded page as an inserted range. Selecting a page makes its holder active, pauses the others,
 * drops far ad players and asks the content manager for more. Holders report back through lambdas
 * set when they are created, which the adapter forwards to its own listeners or applies to every
 * bound holder. release unregisters the network callback and frees the pool's players.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsContentManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.media3.common.Player
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * The reels feed's pages: each one a [ViewPagerMediaHolder] over an item of [mediaProvider], its
 * content player lent by a pool of [maxConcurrentPlayers]. Only the selected page plays; ad slots
 * further than [keepInMemory] pages from it give their ad player up. Mute and metadata visibility
 * are one setting for all pages. Playback pauses while the device is offline.
 */
class ViewPagerMediaAdapter(
    private val mediaProvider: DynamicMediaProvider,
    private val contentManager: ReelsContentManager,
    maxConcurrentPlayers: Int,
    private val context: Context,
    preload: Int,
    private val keepInMemory: Int,
    private val playerCallbacks: List<MediastreamPlayerCallback>?,
    private val autoplay: Boolean,
    private val ppid: String?,
    private val onDismissCloseButton: () -> Unit
) : RecyclerView.Adapter<ViewPagerMediaHolder>() {

    /**
     * One pool is handed to every holder, so all pages draw their content players from the same
     * limited set.
     */
    private val playerPool = PlayerPool(context, maxConcurrentPlayers)
    private val preferences = ReelsPreferencesManager.getInstance(context)
    private val mediaSourceFactory = DefaultMediaSourceFactory(context)
    /**
     * Bound holders not yet recycled; the mute, visibility, pause and network actions reach pages
     * only through this set, so a holder outside it is left untouched.
     */
    private val holders = mutableSetOf<ViewPagerMediaHolder>()
    /**
     * The selected page; removeItemAt shifts it so it stays on the same item when an earlier item
     * is removed.
     */
    private var currentPosition = 0
    /** Playback starts by itself with autoplay, else once the user has started a reel. */
    private var started = autoplay
    /**
     * Set by a tap that pauses, cleared by a new selection or a tap that plays; while set, binding
     * and resuming do not restart the selected reel.
     */
    private var pausedByUser = false
    private var onAdComplete: ((Int, String) -> Unit)? = null
    private var onAdFailed: ((Int, String) -> Unit)? = null
    private var onError: ((Int) -> Unit)? = null
    /**
     * getSystemService may return null, hence the safe calls on register and unregister.
     */
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Network callbacks run off the main thread, so the holder work is posted to the main looper
     * before touching views and players.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            mainHandler.post { holders.forEach { it.pauseDueToNetwork() } }
        }

        override fun onAvailable(network: Network) {
            mainHandler.post { holders.forEach { it.resumeAfterNetwork() } }
        }
    }

    init {
        // Each loaded page becomes one insertion, e.g. a page adding 5 items from position 10
        // inserts rows 10 to 14.
        contentManager.onItemsAdded = { start, count -> notifyItemRangeInserted(start, count) }
        connectivity?.registerDefaultNetworkCallback(networkCallback)
    }

    fun setOnAdComplete(listener: (Int, String) -> Unit) { onAdComplete = listener }

    fun setOnAdFailed(listener: (Int, String) -> Unit) { onAdFailed = listener }

    fun setOnError(listener: (Int) -> Unit) { onError = listener }

    /**
     * The count is read live from the provider, so every provider change must be followed by a
     * notify call, as removeItemAt does.
     */
    override fun getItemCount(): Int = mediaProvider.itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerMediaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reelsv2_item, parent, false)
        return ViewPagerMediaHolder(view, playerPool, playerCallbacks, ppid).also { holder ->
            view.addOnAttachStateChangeListener(holder)
            holder.onBackClick = onDismissCloseButton
            // A tap on any page toggles the selected page's player, judged by
            // isCurrentPlayerPlaying.
            holder.onTap = { if (isCurrentPlayerPlaying()) pauseCurrentPlayerWithIndicator() else playCurrentPlayerWithIndicator() }
            // Mute is one stored setting toggled once, then applied to every bound holder; holders
            // bound later get the icon at bind.
            holder.onMuteClick = {
                val muted = preferences.toggleMute()
                holders.forEach { h ->
                    h.updateMuteIcon(muted)
                    h.playerView.player?.volume = if (muted) 0f else 1f
                }
            }
            holder.onVisibilityToggle = {
                val visible = preferences.toggleMetadataVisibility()
                holders.forEach { h ->
                    h.updateVisibilityIcon(visible)
                    h.toggleMetadataVisibility(visible)
                }
            }
            holder.onError = { position -> onError?.invoke(position) }
            holder.onAdComplete = { position, id -> onAdComplete?.invoke(position, id) }
            holder.onAdFailed = { position, id -> onAdFailed?.invoke(position, id) }
        }
    }

    override fun onBindViewHolder(holder: ViewPagerMediaHolder, position: Int) {
        // If the position has no item, the holder is neither tracked nor bound.
        val item = mediaProvider.getReelItem(position) ?: return
        holders += holder
        holder.setActive(position == currentPosition)
        holder.bindData(mediaSourceFactory.createMediaSource(item.mediaItem), item)
        holder.updateMuteIcon(preferences.isMuted)
        holder.updateVisibilityIcon(preferences.isMetadataVisible)
        // Starts the selected page when it is bound after it was selected, as the first page is,
        // but only after playback has started and no user pause is in force.
        if (position == currentPosition && started && !pausedByUser) holder.playIfPossible()
    }

    override fun onViewRecycled(holder: ViewPagerMediaHolder) {
        holders -= holder
    }

    fun onPageSelected(position: Int) {
        currentPosition = position
        pausedByUser = false
        holders.forEach { holder ->
            val selected = holder.bindingAdapterPosition == position
            holder.setActive(selected)
            if (!selected) holder.pause()
            // With keepInMemory 2 and page 5 selected, holders at 2 or 8 give up their ad player
            // while 3 to 7 keep theirs.
            if (abs(holder.bindingAdapterPosition - position) > keepInMemory) holder.releaseAdPlayerIfNeeded()
        }
        if (started) currentHolder()?.playIfPossible()
        // The content manager decides itself whether the position is within its preload distance
        // of the end.
        contentManager.loadMoreIfNeeded(position)
    }

    fun removeItemAt(position: Int) {
        mediaProvider.removeItemAt(position)
        notifyItemRemoved(position)
        // With page 4 selected, removing page 2 moves the selection to 3, the same item; removing
        // the selected page itself leaves the index on the item that slid into it.
        if (position < currentPosition) currentPosition--
    }

    /**
     * Counts a player that wants to play and has not ended as playing, even while it buffers.
     */
    fun isCurrentPlayerPlaying(): Boolean = currentHolder()?.playerView?.player?.let {
        it.playWhenReady && it.playbackState != Player.STATE_ENDED
    } ?: false

    fun resumeCurrentPlayer() {
        if (!pausedByUser) currentHolder()?.playIfPossible()
    }

    fun pauseAllPlayers() {
        holders.forEach { it.pause() }
    }

    fun onPause() = pauseAllPlayers()

    fun onResume() {
        // Resumes only after playback has started; resumeCurrentPlayer then also skips a reel the
        // user paused.
        if (started) resumeCurrentPlayer()
    }

    /** Pauses the selected reel at the user's wish and shows it; false when no reel is shown. */
    fun pauseCurrentPlayerWithIndicator(): Boolean {
        val holder = currentHolder() ?: return false
        pausedByUser = true
        holder.pause()
        holder.trackManualPause()
        holder.showPlayPauseIndicator(false)
        return true
    }

    fun playCurrentPlayerWithIndicator(): Boolean {
        val holder = currentHolder() ?: return false
        // From here on, selecting or binding the current page starts it even without autoplay.
        started = true
        pausedByUser = false
        holder.playIfPossible()
        holder.showPlayPauseIndicator(true)
        return true
    }

    fun release() {
        connectivity?.unregisterNetworkCallback(networkCallback)
        pauseAllPlayers()
        // Ad players are freed by the holders before the pool releases the shared content players.
        holders.forEach { it.releaseAdPlayerIfNeeded() }
        holders.clear()
        playerPool.release()
    }

    /**
     * Null while the selected page has no bound holder.
     */
    private fun currentHolder(): ViewPagerMediaHolder? = holders.firstOrNull { it.bindingAdapterPosition == currentPosition }
}
