package com.lannolor.aztecavideo.mediastream.presentation

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.extras.ChromecastManager
import com.lannolor.aztecavideo.extras.ICastManager
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import com.lannolor.aztecavideo.mediastream.domain.CastUiState
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction
import com.lannolor.aztecavideo.mediastream.domain.PlayerErrorHandler
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.domain.PlayerState as DomainPlayerState
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiEvent
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Mediastream player
 * Manages playback state, user preferences, and Chromecast integration
 * Provides a clean API for UI components to interact with the player
 */
class PlayerViewModel(
    private val repository: MediastreamRepository,
    private val castManager: ICastManager = ChromecastManager.getInstance()
) : ViewModel() {

    /**
     * Player state flow with sharing for efficient collection
     * Uses WhileSubscribed to automatically handle lifecycle
     */
    val playerState: StateFlow<PlayerState> = repository.playerState
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = PlayerState.Idle
        )

    /**
     * UI state derived from player state
     */
    val uiState: StateFlow<PlayerUiState> = repository.playerState
        .map { state -> state.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = PlayerUiState.Idle
        )

    /**
     * Current playback position in milliseconds
     */
    val currentPosition: StateFlow<Long> = repository.currentPosition

    /**
     * Total duration in milliseconds
     */
    val duration: StateFlow<Long> = repository.duration

    /**
     * Channel for one-time events
     * Using Channel instead of SharedFlow for guaranteed delivery to a single collector.
     */
    private val _events = Channel<PlayerUiEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector. With two collectors the events are
     * split between them, not copied. Events sent before anyone collects wait in the buffer.
     */
    val events: Flow<PlayerUiEvent> = _events.receiveAsFlow()

    /**
     * Picture-in-Picture mode state
     */
    private val _isPipMode = MutableStateFlow(false)
    val isPipMode: StateFlow<Boolean> = _isPipMode.asStateFlow()

    /**
     * Fullscreen state
     * Tracks whether the player is in fullscreen landscape mode
     */
    private val _isFullscreen = MutableStateFlow(false)
    val isFullscreen: StateFlow<Boolean> = _isFullscreen.asStateFlow()

    /**
     * Vertical fullscreen state
     * Tracks whether the player is in fullscreen portrait mode
     */
    private val _isVerticalFullscreen = MutableStateFlow(false)
    val isVerticalFullscreen: StateFlow<Boolean> = _isVerticalFullscreen.asStateFlow()

    /**
     * Cast UI state from Chromecast manager
     */
    val castUiState: StateFlow<CastUiState> = castManager.castUiState

    /**
     * Track if we're currently casting (active or connecting)
     * Derived from castUiState to avoid duplication
     */
    val isCasting: StateFlow<Boolean> = castUiState
        .map { it is CastUiState.Active || it is CastUiState.Connecting }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false
        )

    /**
     * Properties initialize in declaration order before this block, so playerState and _events
     * already exist when observeErrorState runs.
     */
    init {
        // identityHashCode only tells instances apart in the log and is not guaranteed unique.
        val viewModelId = System.identityHashCode(this)
        android.util.Log.w("VideoToken", "🏗️ PlayerViewModel($viewModelId) CREATED")

        // Listen for error events
        observeErrorState()
    }

    /**
     * Get current volume level
     */
    fun getVolume(): Float = repository.getVolume()

    /**
     * Get current playback speed
     */
    fun getPlaybackSpeed(): Float = repository.getPlaybackSpeed()

    /**
     * Check if an ad is currently playing
     */
    fun isAdPlaying(): Boolean = repository.isAdPlaying()

    /**
     * Observe player state for error handling
     */
    private fun observeErrorState() {
        // Launched from init, so errors are observed from construction onward.
        viewModelScope.launch {
            // This collector subscribes to playerState for the whole life of viewModelScope, so
            // the WhileSubscribed(5_000) timeout never stops the upstream while the ViewModel
            // exists. Because playerState is a StateFlow, an Error equal to the previous value is
            // not re-emitted and gives no second event.
            playerState.collect { state ->
                if (state is PlayerState.Error) {
                    val error = PlayerErrorHandler.fromException(state.exception)
                    // send suspends if the buffer is full, for example while no UI collects
                    // events.
                    _events.send(PlayerUiEvent.ShowError(error.message))
                }
            }
        }
    }

    /**
     * Initialize the player with Mediastream content
     */
    fun initializePlayer(
        context: Context,
        activity: Activity,
        container: FrameLayout,
        playerView: PlayerView,
        content: MediaContent
    ) {
        // Same instance tag as the creation log, to match calls to instances.
        val viewModelId = System.identityHashCode(this)
        // URL and ad tag are cut to 50 characters, and missing values print as NULL.
        android.util.Log.w("VideoToken", "🎯 PlayerViewModel($viewModelId).initializePlayer() → url=${content.url.take(50)} | adTag=${content.adTagUrl?.take(50) ?: "NULL"} | assetKey=${content.assetKey ?: "NULL"}")
        // getOrNull gives "?" when the stack has fewer frames than the index.
        android.util.Log.w("VideoToken", "🎯 Thread: ${Thread.currentThread().name} | Stack: ${Thread.currentThread().stackTrace.getOrNull(3)?.let { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" } ?: "?"}")
        repository.initialize(context, activity, container, playerView, content)
    }

    /**
     * Handle user actions from the UI
     * Centralizes all player control logic
     */
    fun handleAction(action: PlayerAction) {
        when (action) {
            is PlayerAction.Play -> repository.play()
            is PlayerAction.Pause -> repository.pause()
            is PlayerAction.Stop -> repository.stop()
            is PlayerAction.SeekTo -> repository.seekTo(action.positionMs)
            is PlayerAction.SetVolume -> repository.setVolume(action.volume)
            is PlayerAction.SetPlaybackSpeed -> repository.setPlaybackSpeed(action.speed)
            is PlayerAction.ToggleFullscreen -> {
                toggleFullscreen()
            }
            is PlayerAction.EnterFullscreen -> {
                // The local flag is set before the repository call, so collectors see the new
                // value even if that call throws.
                _isFullscreen.value = true
                repository.enterFullscreen()
            }
            is PlayerAction.ExitFullscreen -> {
                _isFullscreen.value = false
                repository.exitFullscreen()
            }
            is PlayerAction.ToggleVerticalFullscreen -> {
                toggleVerticalFullscreen()
            }
            is PlayerAction.EnterVerticalFullscreen -> {
                enterVerticalFullscreen()
            }
            is PlayerAction.ExitVerticalFullscreen -> {
                exitVerticalFullscreen()
            }
            is PlayerAction.Retry -> repository.play()
            // Cast actions
            is PlayerAction.StartCasting -> { castManager.startCasting() }
            is PlayerAction.StopCasting -> { castManager.endCasting() }
            // Remote control actions
            is PlayerAction.PauseRemoteCast -> castManager.pauseRemote()
            is PlayerAction.ResumeRemoteCast -> castManager.resumeRemote()
            is PlayerAction.SeekRemoteCast -> castManager.seekRemote(action.positionMs)
            is PlayerAction.ReloadCast -> castManager.reloadCasting()
        }
    }

    /**
     * Add a callback for player events (ad events, etc.)
     */
    fun addCallback(callback: am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback) {
        repository.addCallback(callback)
    }

    /**
     * Remove a callback that addCallback added
     */
    fun removeCallback(callback: am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback) {
        repository.removeCallback(callback)
    }

    /**
     * Set callback for exoplayer events
     * Proxies to repository
     */
    fun setExoPlayerEventCallback(callback: (MediastreamRepository.ExoPlayerEvent) -> Unit) {
        repository.setExoPlayerEventCallback(callback)
    }

    /**
     * Set callback for external fullscreen button clicks
     * Proxies to repository
     */
    fun setSdkFullscreenButtonCallback(callback: (Boolean) -> Unit) {
        repository.setSdkFullscreenButtonCallback(callback)
    }

    /**
     * Update Picture-in-Picture mode state
     */
    fun setPipMode(isPip: Boolean) {
        // The flag is updated before the repository is told about the mode change.
        _isPipMode.value = isPip

        // Notify repository of mode change for state management
        if (isPip) {
            repository.onEnterPip()
        } else {
            repository.onExitPip()
        }
    }

    /**
     * Get the PlayerView from the repository
     */
    val playerView: PlayerView?
        get() = repository.getPlayerView()

    /**
     * Initialize casting with video info
     * Prepares Cast framework for the given video content
     *
     * @param context Context needed to initialize Cast framework
     * @param videoInfo Metadata of the video to prepare for casting
     */
    fun initializeCasting(context: Context, videoInfo: VideoInfo) {
        // Initialize the cast manager
        castManager.initialize(context)
        // Prepare the video for casting, but don't automatically start casting
        castManager.prepareContent(videoInfo, null)
    }

    /**
     * Check if a cast session is currently active
     */
    fun isCastSessionActive(): Boolean {
        return castManager.isCastSessionActive()
    }

    /**
     * Get cast debug information for logging
     */
    fun getCastDebugInfo(): String {
        return castManager.getDebugInfo()
    }

    /**
     * Toggle fullscreen mode
     * Updates the fullscreen state and triggers the appropriate enter/exit action
     */
    private fun toggleFullscreen() {
        // Reads the repository's flag instead of _isFullscreen, so the toggle follows the
        // repository even when fullscreen was changed outside this ViewModel.
        val currentlyFullscreen = repository.isOnFullscreen()
        _isFullscreen.value = !currentlyFullscreen

        // Branches on the value read before the flag flipped, so this calls enter when the player
        // was not fullscreen.
        if (!currentlyFullscreen) {
            repository.enterFullscreen()
        } else {
            repository.exitFullscreen()
        }
    }

    /**
     * Toggle vertical (portrait) fullscreen mode
     */
    private fun toggleVerticalFullscreen() {
        // Only the local flag changes; the repository is not called for vertical fullscreen.
        _isVerticalFullscreen.value = !_isVerticalFullscreen.value
    }

    /**
     * Enter vertical (portrait) fullscreen mode
     */
    private fun enterVerticalFullscreen() {
        _isVerticalFullscreen.value = true
    }

    /**
     * Exit vertical (portrait) fullscreen mode
     */
    private fun exitVerticalFullscreen() {
        _isVerticalFullscreen.value = false
    }

    /**
     * Update fullscreen state
     * Sets the fullscreen state and triggers the matching enter/exit action
     */
    fun updateFullscreenState(isFullscreen: Boolean) {
        // The repository is called even when the value is unchanged.
        _isFullscreen.value = isFullscreen

        if (isFullscreen) {
            repository.enterFullscreen()
        } else {
            repository.exitFullscreen()
        }
    }

    /**
     * Cleanup player when leaving the screen
     */
    fun releasePlayer() {
        // repository.release() also runs in onCleared, so one instance may call it twice.
        android.util.Log.w("VideoToken", "🛑 PlayerViewModel(${System.identityHashCode(this)}).releasePlayer() called")
        // Cast session is left untouched here
        repository.release()
    }

    override fun onCleared() {
        android.util.Log.w("VideoToken", "💀 PlayerViewModel(${System.identityHashCode(this)}).onCleared() called - ViewModel is being destroyed")
        // After the channel is closed, collectors of events complete and any later send throws.
        super.onCleared()
        repository.release()
        _events.close()  // Close the Channel when ViewModel is destroyed
        // Cast session is not ended here
    }

    /**
     * Factory for creating PlayerViewModel instances
     */
    class Factory(
        private val repository: MediastreamRepository = MediastreamRepository(),
        private val castManager: ICastManager = ChromecastManager.getInstance()
    ) : ViewModelProvider.Factory {
        /**
         * The cast holds only because of the isAssignableFrom check below.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts PlayerViewModel or any supertype of it, such as ViewModel.
            if (modelClass.isAssignableFrom(PlayerViewModel::class.java)) {
                // The same repository and castManager are passed on every create call. Default
                // arguments are evaluated once per Factory, so ViewModels from one Factory share
                // one repository.
                return PlayerViewModel(repository, castManager) as T
            }
            // Any other requested class fails here.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

/** Maps the domain [DomainPlayerState] to the UI's [PlayerUiState]. */
private fun DomainPlayerState.toUiState(): PlayerUiState = when (this) {
    is DomainPlayerState.Idle      -> PlayerUiState.Idle
    is DomainPlayerState.Buffering -> PlayerUiState.Buffering
    is DomainPlayerState.Ready     -> PlayerUiState.Ready(isPlaying = false)
    is DomainPlayerState.Playing   -> PlayerUiState.Ready(isPlaying = isPlaying)
    is DomainPlayerState.Paused    -> PlayerUiState.Ready(isPlaying = false)
    is DomainPlayerState.Ended     -> PlayerUiState.Ended
    is DomainPlayerState.Error     -> PlayerUiState.Error(PlayerErrorHandler.fromException(exception))
}
