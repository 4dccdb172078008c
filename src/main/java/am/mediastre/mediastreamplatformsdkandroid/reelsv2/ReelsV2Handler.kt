/*
 * Builds a vertically swiping reels viewer inside a caller-supplied container, while the players
 * themselves live in the adapter. activate wires everything in a fixed order: it locks portrait,
 * registers as a lifecycle observer, and puts one ReelItem built from the initial config into a
 * shared DynamicMediaProvider. It then creates the content manager, the adapter and the
 * ViewPager2, and finally swaps the pager into the container. The ad-complete, ad-failed and error
 * callbacks and the page-change callback all post delayed work on the pager and read positions
 * from the provider. They share a single pending auto-play Runnable, and each newly scheduled
 * resume cancels and replaces the previous one. pause, pausePlayback and release cancel that
 * Runnable; the playback methods do nothing until activate has created the adapter, and nothing
 * again after release clears it.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.ViewPagerMediaAdapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.media3.common.MediaItem
import androidx.viewpager2.widget.ViewPager2

/**
 * Handler principal para Reels V2
 * MediastreamPlayer se queda con la responsabilidad de Player
 * ReelsV2Handler solo maneja la lógica del ViewPager
 */
class ReelsV2Handler(
    private val context: Context,
    private val parentPlayer: MediastreamPlayer
) : DefaultLifecycleObserver {
    
    companion object {
        private const val TAG = "ReelsV2Handler"
    }
    
    /**
     * One provider instance shared by the content manager and the adapter. Delayed ad callbacks
     * look items up here by id to decide whether they still apply.
     */
    private val mediaProvider = DynamicMediaProvider()
    private var contentManager: ReelsContentManager? = null
    private var adapter: ViewPagerMediaAdapter? = null
    private var viewPager: ViewPager2? = null
    private var lifecycleOwner: androidx.lifecycle.LifecycleOwner? = null
    private var callbacks: List<MediastreamPlayerCallback>? = null
    /**
     * Holds at most one deferred resume so that a new drag, onPause, pausePlayback or release can
     * cancel it before it restarts a player.
     */
    private var pendingAutoPlayRunnable: Runnable? = null
    
    /**
     * Activa el visor de Reels V2 con las dependencias provistas
     */
    fun activate(
        initialConfig: ConfigMain,
        containerView: ViewGroup,
        msConfig: MediastreamPlayerConfig? = null,
        playerCallbacks: List<MediastreamPlayerCallback>? = null
    ) {
        // Any exception during setup is logged and swallowed. Fields assigned before the failure
        // stay set, and adapter-driven methods do nothing while adapter is still null.
        try {
            val activity = containerView.context as? Activity
            // If the container's context is not an Activity, the orientation is left unchanged.
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            
            // Configurar lifecycle observer
            val owner = context as? androidx.lifecycle.LifecycleOwner
            // The handler's own context is tried first and the container's context only as a
            // fallback. If neither is a LifecycleOwner, nothing pauses or resumes automatically
            // and the caller must call onPause and onResume.
            if (owner != null) {
                lifecycleOwner = owner
                owner.lifecycle.addObserver(this)
            } else {
                // Intentar obtener lifecycle owner del contexto del container
                val containerOwner = containerView.context as? androidx.lifecycle.LifecycleOwner
                if (containerOwner != null) {
                    lifecycleOwner = containerOwner
                    containerOwner.lifecycle.addObserver(this)
                }
            }
            
            // Guardar callbacks
            this.callbacks = playerCallbacks
            
            // Crear copia del config con accessToken en null
            val cleanConfig = msConfig?.copy()?.also {
                // accessToken is cleared on the object returned by copy(), and that object goes to
                // the item and the content manager. When msConfig is null, cleanConfig is null as
                // well.
                it.accessToken = null
            } ?: msConfig
            
            // Obtener configuración de reels del config
            val reelsConfig = initialConfig.player?.reels
            // Both preload and keepInMemory fall back to 2 when player, reels or the field itself
            // is missing.
            val preload = reelsConfig?.preload ?: 2
            val keepInMemory = reelsConfig?.keepInMemory ?: 2
            val adsConfig = reelsConfig?.ads
            
            // Crear ReelItem desde config
            // Usamos initialConfig para los datos del media (title, poster, srcList)
            val mediaId = msConfig?.id ?: ""
            
            // LOG: Verificar trackEnable en msConfig
            android.util.Log.w(TAG, "ANALYTICSREEL: Using msConfig | trackEnable=${msConfig?.trackEnable}")
            
            // Only this one item is created here. mediaId becomes an empty string when msConfig or
            // its id is null, and playerId is read from the original msConfig, not the cleaned
            // one.
            val reelItem = createReelItemFromConfig(initialConfig, mediaId, cleanConfig, msConfig?.playerId)
            
            // Agregar al provider
            mediaProvider.addItem(reelItem)
            
            // Crear ReelsContentManager
            val embedHost = parentPlayer.EMBED_HOST
            // playerId falls back to an empty string when msConfig has none.
            contentManager = ReelsContentManager(
                context = context,
                playerId = msConfig?.playerId ?: "",
                embedHost = embedHost,
                mediaProvider = mediaProvider,
                adsConfig = adsConfig,
                baseConfig = cleanConfig,
                preload = preload
            )
            
            // Crear ViewPager
            val inflater = LayoutInflater.from(context)
            // Inflated without attaching; the view is added at the end of activate, after the
            // container is cleared.
            val pagerView = inflater.inflate(R.layout.reelsv2_view_pager, containerView, false)
            val pager = pagerView.findViewById<ViewPager2>(R.id.viewPager)
            pager.orientation = ViewPager2.ORIENTATION_VERTICAL
            
            // Configurar offscreen page limit según keepInMemory
            val offscreenLimit = kotlin.comparisons.minOf(keepInMemory, 2).coerceAtLeast(1)
            // keepInMemory is clamped to the range 1..2: a value of 0 gives 1, 2 gives 2 and 5
            // gives 2.
            pager.offscreenPageLimit = offscreenLimit
            
            // Crear adapter
            val ppid = parentPlayer.PPID
            // contentManager was assigned just above, so the non-null assertion holds here.
            // Autoplay defaults to true when msConfig is null, and at most 6 concurrent players
            // are requested.
            adapter = ViewPagerMediaAdapter(
                mediaProvider = mediaProvider,
                contentManager = contentManager!!,
                maxConcurrentPlayers = 6,
                context = context,
                preload = preload,
                keepInMemory = keepInMemory,
                playerCallbacks = callbacks,
                autoplay = msConfig?.autoplay ?: true,
                ppid = ppid,
                onDismissCloseButton = {
                    parentPlayer.dismissButton()
                }
            )
            
            // Asignar callbacks DESPUÉS de crear el adapter
            adapter?.setOnAdComplete { completedAdPosition, completedAdId ->
                pager.postDelayed({
                    // This runs 300 ms after the adapter reports an ad end, so the page, item
                    // count and item are read at that moment rather than when the callback fired.
                    val itemCount = mediaProvider.itemCount
                    val currentPosition = pager.currentItem
                    val currentItem = mediaProvider.getReelItem(currentPosition)
                    // The id is tried first because inserts and removals can shift indices. The
                    // callback's own position is used only if it is in range, and -1 otherwise.
                    // For example, id not found, callback position 7 and itemCount 5 gives -1, and
                    // the event is ignored.
                    val resolvedAdPosition = mediaProvider.getItemPositionById(completedAdId)
                        ?: completedAdPosition.takeIf { it in 0 until itemCount }
                        ?: -1
                    
                    // The viewer advances only if the user is still on that ad: the resolved
                    // position equals the current page, and the current item has the same id and
                    // is flagged as an ad. If the user swiped away during the 300 ms, the event is
                    // ignored.
                    val isSameAdTransition = resolvedAdPosition != -1 &&
                        currentPosition == resolvedAdPosition &&
                        currentItem?.id == completedAdId &&
                        (currentItem?.isAd == true)
                    
                    if (isSameAdTransition) {
                        val nextPosition = currentPosition + 1
                        // On the last item the viewer stays put. For example, with itemCount 4 and
                        // current 3, next is 4, which is not less than 4.
                        if (nextPosition < itemCount) {
                            adapter?.pauseAllPlayers()
                            android.util.Log.w(TAG, "[Reels Ad] onAdComplete: position=$currentPosition -> swipe to $nextPosition (itemCount=$itemCount)")
                            // This animated swipe does not drag, so the page-change callback's
                            // onPageSelected reports the new page to the adapter. When the scroll
                            // settles, the idle branch then finds the position unchanged and does
                            // nothing.
                            pager.setCurrentItem(nextPosition, true)
                        } else {
                            android.util.Log.w(TAG, "[Reels Ad] onAdComplete: position=$currentPosition, no next (itemCount=$itemCount), staying")
                        }
                    } else {
                        android.util.Log.w(
                            TAG,
                            "[Reels Ad] Ignoring stale onAdComplete callback: callbackPos=$completedAdPosition, resolvedPos=$resolvedAdPosition, currentPos=$currentPosition, itemId=$completedAdId, currentId=${currentItem?.id}"
                        )
                    }
                }, 300)
            }
            adapter?.setOnAdFailed { failedAdPosition, failedAdId ->
                pager.postDelayed({
                    val itemCount = mediaProvider.itemCount
                    // Here the position is resolved only by id. A null result means the ad was
                    // already removed, so this callback is dropped.
                    val actualAdPosition = mediaProvider.getItemPositionById(failedAdId)

                    if (actualAdPosition == null) {
                        android.util.Log.w(TAG, "[Reels Ad] onAdFailed ignored: item already gone | callbackPos=$failedAdPosition itemId=$failedAdId itemCount=$itemCount")
                        return@postDelayed
                    }

                    val itemAtActualPosition = mediaProvider.getReelItem(actualAdPosition)
                    // The item at the resolved position is checked to make sure it is still this
                    // ad before anything is removed.
                    val isSameAd = itemAtActualPosition?.id == failedAdId && itemAtActualPosition?.isAd == true

                    if (isSameAd) {
                        adapter?.pauseAllPlayers()

                        // Siempre eliminar el ad del array (ya sea preroll o break)
                        android.util.Log.w(TAG, "[Reels Ad] onAdFailed: removing ad at resolvedPos=$actualAdPosition (callbackPos=$failedAdPosition itemCount=$itemCount)")
                        // Removal uses the position resolved by id, not the callback's position.
                        adapter?.removeItemAt(actualAdPosition)

                        val newItemCount = mediaProvider.itemCount
                        // If the list is now empty, nothing is re-selected or resumed.
                        if (newItemCount <= 0) return@postDelayed

                        val currentPosition = pager.currentItem
                        // Example: with 5 items, the ad at 4 and the user on 4, removal leaves 4
                        // items and the target becomes 3. With the ad at 2 and the user on 2, the
                        // next item slides into 2, so the target stays 2.
                        val targetPosition = if (currentPosition >= newItemCount) {
                            // El ad era el último, quedarse al final real del array después del remove
                            newItemCount - 1
                        } else {
                            currentPosition
                        }

                        // Jumping without animation fires onPageSelected. When the position is
                        // unchanged, ViewPager2 raises no page event, so the adapter is told
                        // directly.
                        if (currentPosition != targetPosition) {
                            // Cambio de posición: dispara onPageSelected
                            pager.setCurrentItem(targetPosition, false)
                        } else {
                            // Misma posición: índices desplazados, notificar la página y reanudar
                            adapter?.onPageSelected(targetPosition)
                            // The resume is deferred by the 120 ms default and stored, so a drag
                            // or a pause can still cancel it.
                            scheduleResumeCurrentPlayer(pager)
                        }
                    } else {
                        android.util.Log.w(
                            TAG,
                            "[Reels Ad] onAdFailed ignored: resolved item mismatch | callbackPos=$failedAdPosition resolvedPos=$actualAdPosition itemId=$failedAdId resolvedId=${itemAtActualPosition?.id} isAd=${itemAtActualPosition?.isAd}"
                        )
                    }
                }, 300)
            }
            // Unlike the ad callbacks, the error path compares positions only, with no id check.
            // It advances 300 ms later only if the errored page is still current and a next item
            // exists.
            adapter?.setOnError { errorPosition ->
                // Handle player error and swipe to next item after delay (igual que en ads)
                pager.postDelayed({
                    val currentPos = pager.currentItem
                    if (currentPos == errorPosition) {
                        // Auto-swipe to next item if available
                        val nextPosition = errorPosition + 1
                        if (nextPosition < mediaProvider.itemCount) {
                            // Pausar todos los players antes del cambio
                            adapter?.pauseAllPlayers()
                            android.util.Log.w(TAG, "Auto-swiping from position $errorPosition to $nextPosition due to error")
                            pager.setCurrentItem(nextPosition, true)
                        }
                    }
                }, 300)
            }
            
            // 9. Asignar adapter al ViewPager
            pager.adapter = adapter as androidx.recyclerview.widget.RecyclerView.Adapter<*>
            
            // Configurar page change callback
            var lastScrollState = ViewPager2.SCROLL_STATE_IDLE
            // These locals are captured by the page-change callback and persist across its events
            // for this pager.
            var isDraggingToSelectPage = false
            var wasPlayingBeforeDrag = false
            var lastKnownPosition = pager.currentItem
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // A drag counts only when it starts from idle, so a drag that interrupts
                    // settling does not take a new playing snapshot.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING && lastScrollState == ViewPager2.SCROLL_STATE_IDLE) {
                        isDraggingToSelectPage = true
                        // Cancelar auto-play pendiente para capturar isPlaying correcto antes del drag
                        pendingAutoPlayRunnable?.let { pager.removeCallbacks(it); pendingAutoPlayRunnable = null }
                        // The playing state is recorded before the drag so that a return to the
                        // same page can restore it.
                        wasPlayingBeforeDrag = adapter?.isCurrentPlayerPlaying() ?: false
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE && lastScrollState != ViewPager2.SCROLL_STATE_IDLE) {
                        isDraggingToSelectPage = false
                        val currentPos = pager.currentItem
                        // The drag ended on the same page: a player that was playing resumes, and
                        // a paused one stays paused.
                        if (currentPos == lastKnownPosition && wasPlayingBeforeDrag) {
                            adapter?.resumeCurrentPlayer()
                        } else if (currentPos != lastKnownPosition) {
                            // Cambio de página tras el drag: pausar todo y notificar la nueva página
                            adapter?.pauseAllPlayers()
                            // The page is recorded first, so the onPageSelected already suppressed
                            // during the drag is not repeated.
                            lastKnownPosition = currentPos
                            adapter?.onPageSelected(currentPos)
                            // Auto-play diferido del player actual
                            pendingAutoPlayRunnable?.let { pager.removeCallbacks(it) }
                            pendingAutoPlayRunnable = Runnable {
                                adapter?.resumeCurrentPlayer()
                                pendingAutoPlayRunnable = null
                            }
                            // Resuming 100 ms later goes through the stored Runnable, so a new
                            // drag or onPause can cancel it.
                            pager.postDelayed(pendingAutoPlayRunnable!!, 100L)
                        }
                        // Same position + was paused: do nothing
                        wasPlayingBeforeDrag = false
                    }
                    // The state is updated after both branches, so the next event compares against
                    // this one.
                    lastScrollState = state
                }
                
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // During a user drag, selection is reported only once the scroll settles to
                    // idle. Programmatic changes, such as the ad and error swipes, are reported
                    // here.
                    if (!isDraggingToSelectPage) {
                        lastKnownPosition = position
                        adapter?.onPageSelected(position)
                    }
                }
            })
            
            // 10. Agregar vista al container
            containerView.removeAllViews()
            // Whatever the container held before is removed, so the pager becomes its only child.
            containerView.addView(pagerView)
            
            viewPager = pager
            
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error activating ReelsV2Handler", e)
        }
    }
    
    /**
     * Pausa la reproducción de todos los players
     */
    fun onPause() {
        // The pending resume is cancelled first so it cannot restart playback after the pause.
        pendingAutoPlayRunnable?.let { viewPager?.removeCallbacks(it); pendingAutoPlayRunnable = null }
        adapter?.onPause()
    }
    
    /**
     * Resume de la reproducción de todos los players
     */
    fun onResume() {
        adapter?.onResume()
    }

    /**
     * The lifecycle callbacks delegate to the public onPause and onResume, so manual and automatic
     * pausing take the same path.
     */
    override fun onPause(owner: androidx.lifecycle.LifecycleOwner) {
        onPause()
    }

    override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
        onResume()
    }

    fun pausePlayback() {
        // Intentar PlayButtonIndicator primero.
        // Si no hay indicador → se usa onPause()
        pendingAutoPlayRunnable?.let { viewPager?.removeCallbacks(it); pendingAutoPlayRunnable = null }
        // If there is no adapter, or the adapter reports that no indicator was shown, the handler
        // falls back to onPause.
        val shown = adapter?.pauseCurrentPlayerWithIndicator() ?: false
        if (!shown) onPause()
    }

    /**
     * Unlike pausePlayback, this does not cancel a pending auto-play Runnable.
     */
    fun resumePlayback() {
        // Intentar PlayButtonIndicator primero.
        // Si no hay indicador → resume directamente
        val shown = adapter?.playCurrentPlayerWithIndicator() ?: false
        if (!shown) onResume()
    }

    /**
     * Any earlier pending resume is removed before the new one is stored and posted, so at most
     * one is ever queued.
     */
    private fun scheduleResumeCurrentPlayer(viewPager: ViewPager2, delayMs: Long = 120L) {
        pendingAutoPlayRunnable?.let { viewPager.removeCallbacks(it) }
        pendingAutoPlayRunnable = Runnable {
            adapter?.resumeCurrentPlayer()
            pendingAutoPlayRunnable = null
        }
        pendingAutoPlayRunnable?.let { viewPager.postDelayed(it, delayMs) }
    }

    /**
     * Libera todos los recursos
     */
    fun release() {
        // The observer is detached before the try block, so it is removed even if the rest of the
        // release throws.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        try {
            android.util.Log.w(TAG, "ReelsV2Handler release")
            
            // Cancelar auto-play pendiente
            pendingAutoPlayRunnable?.let {
                viewPager?.removeCallbacks(it)
                pendingAutoPlayRunnable = null
            }
            
            // Each callback is told the player closed before the adapter and content manager are
            // released.
            callbacks?.forEach { 
                it?.onPlayerClosed()
            }
            
            adapter?.release()
            contentManager?.release()
            // The adapter is detached from the pager before the references are cleared.
            viewPager?.adapter = null
            viewPager = null
            adapter = null
            contentManager = null
            callbacks = null
            
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error releasing ReelsV2Handler", e)
        }
    }

    /**
     * Helper para crear ReelItem desde config
     * 
     * @param config Config con los datos del media (title, poster, srcList)
     * @param mediaId ID del media
     * @param msConfig Config de reproducción
     */
    private fun createReelItemFromConfig(
        config: ConfigMain, 
        mediaId: String,
        msConfig: MediastreamPlayerConfig? = null,
        playerId: String? = null
    ): ReelItem {
        // An empty srcList is only logged; an item is still built, with an empty URL.
        if (config.srcList.isEmpty()) {
            android.util.Log.e(TAG, "createReelItemFromConfig: srcList is empty for media $mediaId")
        }
        
        // Seleccionar formato según prioridad: playlistVideoFormat > videoFormat (si existe en srcList) > hls
        val format = msConfig?.playlistVideoFormat?.toString() 
            ?: if (config.srcList.keys.contains(msConfig?.videoFormat.toString())) msConfig?.videoFormat.toString() else "hls"
        
        // The format is picked in order: playlistVideoFormat, then videoFormat if srcList has that
        // key, then "hls". If the chosen key is missing, the first source is used, and an empty
        // map gives "".
        val videoSrc = config.srcList[format] ?: config.srcList.values.firstOrNull() ?: ""
        
        // Agregar parámetros de configuración a la URL
        val videoSrcWithParams = if (videoSrc.isNotEmpty()) {
            // The query string is appended only to a non-empty URL, so a missing source stays
            // empty.
            videoSrc + buildReelsQueryString(context, config, msConfig)
        } else {
            videoSrc
        }
        
        if (videoSrcWithParams.isEmpty()) {
            android.util.Log.e(TAG, "createReelItemFromConfig: No video URL found for media $mediaId")
        }

        // An empty id is only warned about; the item is still created with that id.
        if (mediaId.isEmpty()) {
            android.util.Log.w(TAG, "createReelItemFromConfig: No media ID provided")
        }
        val itemId = mediaId

        
        // The MediaItem is built from the same URL with parameters and the same id as the
        // ReelItem.
        return ReelItem(
            id = itemId,
            title = config.title ?: "", // Usar data del config
            thumbnailUrl = config.poster ?: "", // Usar data del config
            videoUrl = videoSrcWithParams,
            mediaItem = MediaItem.Builder().setUri(videoSrcWithParams).setMediaId(itemId).build(),
            description = config.description,
            date = config.date,
            tags = config.tags,
            baseConfig = config, // Usar data del config
            reelPlayerConfig = msConfig // Config de reproducción
        )
    }
}
