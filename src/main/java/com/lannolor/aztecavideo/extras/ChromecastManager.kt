/*
 * Bridges a local video player to a Google Cast receiver through a process-wide singleton, turning
 * Cast SDK session and media events into Kotlin StateFlows plus optional callbacks. The expected
 * order is initialize (registers the session listener), setCallbacks, then prepareContent to stash
 * the video; loading onto the receiver happens in startCasting, which the session listener calls
 * when a session starts or resumes. startCasting snapshots the local player's position, builds a
 * MediaInfo and loads it, and a RemoteMediaClient callback then keeps the remote playing,
 * buffering, position and duration flows current. Eight private flows are folded into castUiState
 * for the UI, while endCasting and onSessionEnded share a flag so the end of a session is reported
 * once.
 */
package com.lannolor.aztecavideo.extras

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.VideoPlayer
import com.lannolor.aztecavideo.mediastream.domain.CastUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * ============================================================================
 * CHROMECAST MANAGER - IMPLEMENTACIÓN SINGLETON
 * ============================================================================
 *
 * - NO conoce de Compose UI
 * - Expone Flow<CastUiState> además de flags de estado
 * - Implementa DefaultLifecycleObserver para gestión automática
 * - Usa callbacks (onCastConnecting, onCastStarted, etc.)
 *
 * USO:
 * 1. Inicializar una vez en Application o Activity principal:
 *    ChromecastManager.getInstance().initialize(context)
 *    ChromecastManager.getInstance().setCallbacks(...)
 *
 * 2. En VideoPlayer:
 *    ChromecastManager.getInstance().prepareContent(videoInfo, localPlayer)
 *    // Observar: castUiState.collectAsState()
 *
 * ============================================================================
 */
class ChromecastManager private constructor() : DefaultLifecycleObserver, ICastManager {

    /**
     * Set only by prepareContent and read by startCasting and the resume path; while it is null
     * startCasting refuses to load and records an error instead.
     */
    private var currentVideoInfo: VideoInfo? = null
    /**
     * Read only inside startCasting, to snapshot isPlaying and position just before the remote
     * load.
     */
    private var localPlayer: VideoPlayer? = null
    /**
     * Null until initialize succeeds and again after cleanup; every session and client lookup goes
     * through it, so with it null those lookups return null and the remote commands become no-ops.
     */
    private var castContext: CastContext? = null

    // Estados internos
    private val _isCasting = MutableStateFlow(false)
    /**
     * True from a started or resumed session until the session ends or fails to resume; a
     * suspended session leaves it true and only changes castState.
     */
    val isCasting: StateFlow<Boolean> = _isCasting.asStateFlow()

    private val _castState = MutableStateFlow(CastState.NO_DEVICES_AVAILABLE)
    val castState: StateFlow<CastState> = _castState.asStateFlow()

    private val _isRemotePlaying = MutableStateFlow(false)
    val isRemotePlaying: StateFlow<Boolean> = _isRemotePlaying.asStateFlow()

    private val _isRemoteBuffering = MutableStateFlow(false)
    val isRemoteBuffering: StateFlow<Boolean> = _isRemoteBuffering.asStateFlow()

    private val _remotePosition = MutableStateFlow(0L)
    val remotePosition: StateFlow<Long> = _remotePosition.asStateFlow()

    private val _remoteDuration = MutableStateFlow(0L)
    val remoteDuration: StateFlow<Long> = _remoteDuration.asStateFlow()

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    /**
     * True only between onSessionStarting and the next started or failed callback; while true
     * castUiState reports Connecting whatever the other flows hold.
     */
    private val _isConnecting = MutableStateFlow(false)
    val isConnecting: StateFlow<Boolean> = _isConnecting.asStateFlow()

    /**
     * Kept private and exposed only through castUiState; set from the device's friendly name when
     * a session starts, cleared when it ends or fails to resume.
     */
    private val _deviceName = MutableStateFlow<String?>(null)

    // Estado del reproductor local antes de iniciar el cast
    private var wasPlayingBeforeCast = false
    /**
     * If no local player was prepared, startCasting leaves this and wasPlayingBeforeCast
     * untouched, so the previous snapshot (0 at first) becomes the start position of the next
     * load.
     */
    private var localPositionBeforeCast = 0L

    // Set by endCasting when it has already reported the end of the session.
    private var castEndAlreadyNotified = false

    // Callbacks
    private var onCastConnectingCallback: (() -> Unit)? = null
    /**
     * Each position-carrying callback receives milliseconds, taken from the local snapshot for
     * started and from the remote flows for ended, paused and resumed.
     */
    private var onCastStartedCallback: ((Long) -> Unit)? = null
    private var onCastEndedCallback: ((Long) -> Unit)? = null
    private var onCastPausedCallback: ((Long) -> Unit)? = null
    private var onCastResumedCallback: ((Long) -> Unit)? = null
    private var onCastErrorCallback: ((String) -> Unit)? = null

    // CoroutineScope para Flow
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Estado completo de Chromecast para la UI.
     */
    override val castUiState: StateFlow<CastUiState> = combine(
        combine(_isCasting, _isConnecting, _deviceName) { casting, connecting, deviceName ->
            Triple(casting, connecting, deviceName)
        },
        combine(_isRemotePlaying, _isRemoteBuffering, _lastError) { playing, buffering, error ->
            Triple(playing, buffering, error)
        },
        combine(_remotePosition, _remoteDuration) { position, duration ->
            Pair(position, duration)
        }
    ) { first, second, pair ->
        val (casting, connecting, deviceName) = first
        // kotlinx combine has typed overloads only up to five flows, so the eight sources are
        // first grouped into two Triples and a Pair and unpacked here; the result only stays hot
        // while collected, because of WhileSubscribed, and starts as Idle.
        val (playing, buffering, error) = second
        val (position, duration) = pair

        // Connecting wins over casting, so a session that reports connecting while isCasting is
        // still true from an earlier session shows Connecting; Active carries the remote fields
        // and Idle drops them.
        when {
            connecting -> CastUiState.Connecting
            casting -> CastUiState.Active(
                deviceName = deviceName,
                isPlaying = playing,
                isBuffering = buffering,
                position = position,
                duration = duration,
                error = error
            )
            else -> CastUiState.Idle
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(), CastUiState.Idle)

    // Remote Media Client
    private var remoteMediaClientCallback: RemoteMediaClient.Callback? = null

    // Session Manager Listener
    private val sessionManagerListener = object : SessionManagerListener<CastSession> {
        // Raises the connecting flag first so castUiState switches to Connecting before the UI
        // hook runs.
        override fun onSessionStarting(session: CastSession) {
            AzLog.d(TAG, "=== SESSION STARTING ===")
            _castState.value = CastState.CONNECTING
            _isConnecting.value = true
            onCastConnectingCallback?.invoke()
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            AzLog.d(TAG, "=== SESSION STARTED ===")
            // Clears any leftover flag from an endCasting whose session end never arrived, so this
            // session's end is reported.
            castEndAlreadyNotified = false
            AzLog.d(TAG, "  SessionID: $sessionId")
            AzLog.d(TAG, "  Device: ${session.castDevice?.friendlyName}")
            _castState.value = CastState.CONNECTED
            _isConnecting.value = false
            _isCasting.value = true
            _deviceName.value = session.castDevice?.friendlyName

            // Cargar el video actual en el dispositivo remoto
            startCasting()
        }

        // The failure code is reported both through lastError (shown as the error field of Active)
        // and through the error callback.
        override fun onSessionStartFailed(session: CastSession, error: Int) {
            val errorMessage = "Session start failed with error code: $error"
            Log.e(TAG, "=== SESSION START FAILED ===")
            Log.e(TAG, "  Error: $error")
            _castState.value = CastState.NOT_CONNECTED
            _isCasting.value = false
            _isConnecting.value = false
            _lastError.value = errorMessage
            onCastErrorCallback?.invoke(errorMessage)
        }

        // Only castState moves to CONNECTING; isConnecting stays false, so castUiState does not
        // show Connecting for a resume.
        override fun onSessionResuming(session: CastSession, sessionId: String) {
            AzLog.d(TAG, "=== SESSION RESUMING ===")
            AzLog.d(TAG, "  SessionID: $sessionId")
            _castState.value = CastState.CONNECTING
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            AzLog.d(TAG, "=== SESSION RESUMED ===")
            AzLog.d(TAG, "  WasSuspended: $wasSuspended")
            _castState.value = CastState.CONNECTED
            _isCasting.value = true
            _isConnecting.value = false

            // Si ya teníamos contenido preparado, cargarlo
            if (currentVideoInfo != null && !_isRemotePlaying.value) {
                // Reloads only when content is prepared and the remote is not already reported
                // playing; for example, a resume after the app restarts with a stale
                // isRemotePlaying of true skips the reload.
                startCasting()
            }
        }

        // The session could not be resumed, so the casting state and device name are cleared.
        override fun onSessionResumeFailed(session: CastSession, error: Int) {
            Log.e(TAG, "=== SESSION RESUME FAILED ===")
            Log.e(TAG, "  Error: $error")
            _castState.value = CastState.NOT_CONNECTED
            _isCasting.value = false
            _isConnecting.value = false
            _deviceName.value = null
        }

        // Only castState is changed; isCasting and the remote flows keep their values until the
        // session resumes or ends.
        override fun onSessionSuspended(session: CastSession, reason: Int) {
            AzLog.d(TAG, "=== SESSION SUSPENDED ===")
            AzLog.d(TAG, "  Reason: $reason")
            _castState.value = CastState.NOT_CONNECTED
        }

        override fun onSessionEnding(session: CastSession) {
            AzLog.d(TAG, "=== SESSION ENDING ===")
        }

        // Resets every session-scoped flag; remotePosition and remoteDuration are left as last
        // polled so the callback below can report where playback stopped.
        @SuppressLint("RestrictedApi")
        override fun onSessionEnded(session: CastSession, error: Int) {
            AzLog.d(TAG, "=== SESSION ENDED ===")
            AzLog.d(TAG, "  Error: $error")
            _castState.value = CastState.NOT_CONNECTED
            _isCasting.value = false
            _isConnecting.value = false
            _isRemotePlaying.value = false
            _isRemoteBuffering.value = false
            _deviceName.value = null

            // Runs after the session is gone, so the unregister call may find no client, but the
            // stored callback reference is always dropped.
            cleanupRemoteCallback()

            // Notificar que terminó el cast y cuál fue la última posición
            if (!castEndAlreadyNotified) {
                // remotePosition is the last value the status callback stored, not a fresh query;
                // endCasting sets castEndAlreadyNotified so this call is skipped when it already
                // reported the end.
                onCastEndedCallback?.invoke(_remotePosition.value)
            }
            // Reset after every end so the next session reports normally.
            castEndAlreadyNotified = false
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Re-reads the SDK cast state when the observed owner resumes, since device availability
        // may have changed while it was in the background.
        updateCastState()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Because this is a singleton, destroying any observed owner unregisters the listener and
        // clears all callbacks and prepared content for every user; initialize must run again
        // before casting.
        cleanup()
    }

    /**
     * Inicializa el manager con el contexto de la aplicación.
     * Debe llamarse una vez en Application.onCreate() o en la Activity principal.
     */
    @SuppressLint("RestrictedApi")
    override fun initialize(context: Context) {
        AzLog.d(TAG, "=== INITIALIZE ChromecastManager ===")
        AzLog.d(TAG, "  Context: $context")

        // Makes repeated calls no-ops; a failed call leaves castContext null, so a later call
        // tries again.
        if (castContext != null) {
            AzLog.d(TAG, "ChromecastManager already initialized, skipping")
            return
        }

        try {
            // Obtener la instancia UNICA de CastContext
            // Esto debe haber sido inicializado previamente en Application.onCreate()
            castContext = CastContext.getSharedInstance(context.applicationContext)

            // Stops before registering the listener, leaving castContext null again.
            if (castContext == null){
                Log.e(TAG, "✗ CastContext es null - ¿falta la inicialización en Application?")
                _lastError.value = "CastContext no inicializado"
                return
            }

            AzLog.d(TAG, "✓ CastContext obtenido correctamente")
            AzLog.d(TAG, "  - CastState raw: ${castContext?.castState.toString()}")

            // Registrar como listener de sesiones
            castContext?.sessionManager?.removeSessionManagerListener(
                sessionManagerListener,
                CastSession::class.java
            )
            // The remove just above keeps this from registering the same listener twice if
            // initialize ever runs with the listener still attached, for example after cleanup.
            castContext?.sessionManager?.addSessionManagerListener(
                sessionManagerListener,
                CastSession::class.java
            )

            // Actualizar estado inicial
            updateCastState()

            AzLog.d(TAG, "✓ ChromecastManager initialized successfully")
            AzLog.d(TAG, "  - CastState: ${_castState.value}")

        } catch (e: IllegalStateException) {
            // CastContext no fue inicializado en Application
            Log.e(TAG, "✗ CastContext no inicializado. ¿Se llamó CastContext.getSharedInstance() en Application.onCreate()?", e)
            // Errors here are only logged and stored in lastError; they are not passed to the
            // error callback, which is usually not set yet at this point.
            _lastError.value = "CastContext no inicializado en Application"
        } catch (e: Exception) {
            Log.e(TAG, "✗ Error initializing ChromecastManager", e)
            _lastError.value = "Error inicializando Chromecast: ${e.message}"
        }
    }

    /**
     * Configura los callbacks para interactuar con el reproductor local.
     */
    fun setCallbacks(
        onCastConnecting: (() -> Unit)? = null,
        onCastStarted: ((Long) -> Unit)? = null,
        onCastEnded: ((Long) -> Unit)? = null,
        onCastPaused: ((Long) -> Unit)? = null,
        onCastResumed: ((Long) -> Unit)? = null,
        onCastError: ((String) -> Unit)? = null
    ) {
        // Each call replaces all six callbacks; any argument left out is reset to null rather than
        // kept.
        AzLog.d(TAG, "=== SET CALLBACKS ===")
        this.onCastConnectingCallback = onCastConnecting
        this.onCastStartedCallback = onCastStarted
        this.onCastEndedCallback = onCastEnded
        this.onCastPausedCallback = onCastPaused
        this.onCastResumedCallback = onCastResumed
        this.onCastErrorCallback = onCastError
    }

    /**
     * Prepara el contenido de video para transmisión.
     * Guarda los datos para usar cuando se inicie el cast.
     *
     * @param videoInfo Información del video a transmitir
     * @param localPlayer Referencia al reproductor local para leer su estado
     */
    override fun prepareContent(videoInfo: VideoInfo, localPlayer: VideoPlayer?) {
        AzLog.d(TAG, "=== PREPARE CONTENT ===")
        AzLog.d(TAG, "  Title: ${videoInfo.title}")
        AzLog.d(TAG, "  URL: ${videoInfo.urlContent}")
        AzLog.d(TAG, "  IsLive: ${videoInfo.isLive}")
        AzLog.d(TAG, "  Position: ${videoInfo.positionVideo}")

        // Only stores the references; nothing is sent to the receiver until a session starts or
        // resumes, or startCasting or reloadCasting is called directly.
        this.currentVideoInfo = videoInfo
        this.localPlayer = localPlayer
    }

    /**
     * Inicia la transmisión del contenido preparado al dispositivo Cast.
     */
    override fun startCasting() {
        AzLog.d(TAG, "=== START CASTING ===")

        // Checks run in a fixed order (session, prepared video, blank URL, scheme) and the first
        // failure sets lastError and returns without loading or calling onCastStarted.
        val session = getCurrentCastSession()
        if (session == null) {
            Log.e(TAG, "✗ Cannot start casting: No active session")
            _lastError.value = "No hay sesión de cast activa"
            return
        }

        val videoInfo = currentVideoInfo
        if (videoInfo == null) {
            Log.e(TAG, "✗ Cannot start casting: No video info prepared")
            _lastError.value = "No hay información de video preparada"
            return
        }

        // Validar URL
        if (videoInfo.urlContent.isBlank()) {
            Log.e(TAG, "✗ Cannot start casting: URL is blank")
            _lastError.value = "URL del video está vacía"
            return
        }

        if (!videoInfo.urlContent.startsWith("http")) {
            Log.e(TAG, "✗ Cannot start casting: URL doesn't start with http/https: ${videoInfo.urlContent}")
            _lastError.value = "URL inválida: debe comenzar con http/https"
            return
        }

        // Guardar estado del reproductor local antes de cargar
        localPlayer?.let { player ->
            wasPlayingBeforeCast = player.isPlaying()
            // The snapshot is the start position passed to loadMedia and to onCastStarted; that
            // callback fires right after load is requested, before the receiver confirms it.
            localPositionBeforeCast = player.getPosition()
            AzLog.d(TAG, "  Local player state - Playing: $wasPlayingBeforeCast, Position: $localPositionBeforeCast")
        }

        // Cargar media en el dispositivo remoto
        loadMedia(session, videoInfo, localPositionBeforeCast)

        // Notificar que el cast empezó
        onCastStartedCallback?.invoke(localPositionBeforeCast)
    }

    /**
     * Recarga el cast después de un error.
     */
    override fun reloadCasting() {
        AzLog.d(TAG, "=== RELOAD CASTING ===")
        // Clears the stored error first so a stale message does not stay in Active.error when the
        // retry succeeds or fails for a different reason.
        _lastError.value = null
        startCasting()
    }

    /**
     * Pausa la reproducción en el dispositivo remoto.
     */
    override fun pauseRemote() {
        AzLog.d(TAG, "=== PAUSE REMOTE ===")
        // Returns silently when there is no session or client; the outcome is only logged, and
        // isRemotePlaying changes later through the status callback.
        val remoteMediaClient = getRemoteMediaClient() ?: return

        remoteMediaClient.pause()?.setResultCallback { result ->
            if (result.status.isSuccess) {
                AzLog.d(TAG, "✓ Remote playback paused")
            } else {
                Log.e(TAG, "✗ Failed to pause remote: ${result.status.statusCode}")
            }
        }
    }

    /**
     * Reanuda la reproducción en el dispositivo remoto.
     */
    override fun resumeRemote() {
        AzLog.d(TAG, "=== RESUME REMOTE ===")
        val remoteMediaClient = getRemoteMediaClient() ?: return

        remoteMediaClient.play()?.setResultCallback { result ->
            if (result.status.isSuccess) {
                AzLog.d(TAG, "✓ Remote playback resumed")
            } else {
                Log.e(TAG, "✗ Failed to resume remote: ${result.status.statusCode}")
            }
        }
    }

    /**
     * Hace seek en el dispositivo remoto.
     *
     * @param positionMs Posición en milisegundos
     */
    override fun seekRemote(positionMs: Long) {
        AzLog.d(TAG, "=== SEEK REMOTE to $positionMs ===")
        val remoteMediaClient = getRemoteMediaClient() ?: return

        // RESUME_STATE_UNCHANGED keeps whether the receiver was playing or paused; only the
        // position moves.
        val seekOptions = MediaSeekOptions.Builder()
            .setPosition(positionMs)
            .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        remoteMediaClient.seek(seekOptions)?.setResultCallback { result ->
            if (result.status.isSuccess) {
                AzLog.d(TAG, "✓ Remote seek successful")
            } else {
                Log.e(TAG, "✗ Failed to seek remote: ${result.status.statusCode}")
            }
        }
    }

    /**
     * Detiene la reproducción en el dispositivo remoto.
     */
    fun stopRemote() {
        AzLog.d(TAG, "=== STOP REMOTE ===")
        val remoteMediaClient = getRemoteMediaClient() ?: return

        // Stops the media but keeps the session open, unlike endCasting which tears the session
        // down.
        remoteMediaClient.stop()?.setResultCallback { result ->
            if (result.status.isSuccess) {
                AzLog.d(TAG, "✓ Remote playback stopped")
            } else {
                Log.e(TAG, "✗ Failed to stop remote: ${result.status.statusCode}")
            }
        }
    }

    /**
     * Termina la sesión de Cast.
     */
    @SuppressLint("RestrictedApi")
    override fun endCasting() {
        AzLog.d(TAG, "=== END CASTING ===")

        // Read before ending the session; once the session is gone getRemotePosition returns 0.
        // The session listener's onSessionEnded then skips its own onCastEnded call.
        val lastPosition = getRemotePosition()
        AzLog.d(TAG, "  Final position: $lastPosition")
        // True only when a session exists at this moment; when there is none no session end is
        // expected, so onCastEnded is called below with a position of 0.
        castEndAlreadyNotified = getCurrentCastSession() != null

        // Terminar la sesión actual de Cast
        castContext?.sessionManager?.endCurrentSession(true)

        // Notificar el fin del casting
        onCastEndedCallback?.invoke(lastPosition)
    }


    /**
     * Obtiene la posición actual del reproductor remoto.
     */
    fun getRemotePosition(): Long {
        val remoteMediaClient = getRemoteMediaClient()
        // Queries the client directly for a live estimate, unlike the remotePosition flow, which
        // updates only on status callbacks; returns 0 with no session.
        return remoteMediaClient?.approximateStreamPosition ?: 0L
    }

    /**
     * Verifica si hay una sesión de Cast activa.
     */
    override fun isCastSessionActive(): Boolean {
        // An existing but not yet connected session counts as inactive.
        return getCurrentCastSession()?.isConnected == true
    }

    /**
     * Obtiene el nombre del dispositivo Cast conectado.
     */
    fun getCastDeviceName(): String? {
        return getCurrentCastSession()?.castDevice?.friendlyName
    }

    /**
     * Obtiene información de debugging del estado actual.
     */
    override fun getDebugInfo(): String {
        // Mixes cached flow values with live session queries, so the two can disagree briefly, for
        // example right after a session ends.
        return buildString {
            appendLine("=== CHROMECAST DEBUG INFO ===")
            appendLine("CastState: ${_castState.value}")
            appendLine("IsCasting: ${_isCasting.value}")
            appendLine("IsRemotePlaying: ${_isRemotePlaying.value}")
            appendLine("IsRemoteBuffering: ${_isRemoteBuffering.value}")
            appendLine("Device: ${getCastDeviceName() ?: "N/A"}")
            appendLine("Session Connected: ${getCurrentCastSession()?.isConnected}")
            appendLine("RemoteMediaClient: ${if (getRemoteMediaClient() != null) "EXISTS" else "NULL"}")
            appendLine("Remote Position: ${_remotePosition.value}")
            appendLine("Remote Duration: ${_remoteDuration.value}")
            appendLine("Last Error: ${_lastError.value ?: "None"}")
            appendLine("Current URL: ${currentVideoInfo?.urlContent ?: "None"}")
        }
    }

    //=========================================================================
    // MÉTODOS PRIVADOS
    //=========================================================================

    /**
     * Carga media en el dispositivo remoto.
     */
     private fun loadMedia(session: CastSession, videoInfo: VideoInfo, startPosition: Long = 0L) {
        AzLog.d(TAG, "=== LOAD MEDIA ===")
        AzLog.d(TAG, "  Session ID: ${session.sessionId}")
        AzLog.d(TAG, "  Start Position: ${startPosition}")

        // The client is taken from the session passed in rather than through getRemoteMediaClient,
        // so the load targets the session startCasting just checked.
        val remoteMediaClient = session.remoteMediaClient
        if (remoteMediaClient == null) {
            Log.e(TAG, "✗ RemoteMediaClient is null")
            _lastError.value = "RemoteMediaClient es null"
            return
        }

        // Shown as buffering from this point until the load result arrives; the stored error is
        // cleared for the new attempt.
        _isRemoteBuffering.value = true
        _lastError.value = null

        // Registrar callback (reemplaza el anterior si existe)
        setupRemoteMediaClientCallback(remoteMediaClient)

        // Actualizar estado remoto
        updateRemoteState()

        // Construir MediaInfo
        val mediaInfo = createMediaInfo(videoInfo)
        AzLog.d(TAG, "  MediaInfo created:")
        AzLog.d(TAG, "    - Content ID: ${mediaInfo.contentId}")
        AzLog.d(TAG, "    - Content Type: ${mediaInfo.contentType}")
        AzLog.d(TAG, "    - Stream Type: ${mediaInfo.streamType}")
        AzLog.d(TAG, "    - Title: ${mediaInfo.metadata?.getString(MediaMetadata.KEY_TITLE)}")

        // Configurar opciones de carga
        val loadOptions = MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setPlayPosition(startPosition)
            .build()

        // Cargar en el dispositivo remoto
        AzLog.d(TAG, "  Calling remoteMediaClient.load()...")
        // Buffering is cleared on both outcomes; a failure sets lastError and fires the error
        // callback with the status code and message.
        remoteMediaClient.load(mediaInfo, loadOptions).setResultCallback { result ->
            _isRemoteBuffering.value = false

            if (result.status.isSuccess) {
                AzLog.d(TAG, "✓ Media loaded successfully on cast device")
            } else {
                val errorMsg = "Failed to load media: ${result.status.statusCode} - ${result.status.statusMessage}"
                Log.e(TAG, "✗ $errorMsg")
                _lastError.value = errorMsg
                onCastErrorCallback?.invoke(errorMsg)
            }
        }
    }

    /**
     * Crea el MediaInfo a partir del VideoInfo.
     */
    private fun createMediaInfo(videoInfo: VideoInfo): MediaInfo {
        AzLog.d(TAG, "=== CREATE MEDIA INFO ===")

        // Live streams are marked as live so the receiver treats them as unseekable; any other
        // content is buffered.
        val streamType = if (videoInfo.isLive) {
            MediaInfo.STREAM_TYPE_LIVE
        } else {
            MediaInfo.STREAM_TYPE_BUFFERED
        }

        // Detectar tipo de contenido según extensión
        val contentType = detectContentType(videoInfo.urlContent)
        AzLog.d(TAG, "  Detected content type: $contentType")

        // Limpiar URL
        val cleanUrl = videoInfo.urlContent.trim()
        AzLog.d(TAG, "  URL (cleaned): $cleanUrl")

        // Construir MediaInfo con builder
        val builder = MediaInfo.Builder(cleanUrl)
            .setStreamType(streamType)
            .setContentType(contentType)
            .setStreamDuration(MediaInfo.UNKNOWN_DURATION)

        // Construir metadata
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            // An empty title is sent as Video; an empty description or image is simply left out of
            // the metadata.
            putString(MediaMetadata.KEY_TITLE, videoInfo.title.takeIf { it.isNotEmpty() } ?: "Video")
            if (videoInfo.descripcion.isNotEmpty()) {
                putString(MediaMetadata.KEY_SUBTITLE, videoInfo.descripcion)
            }
            // Añadir imagen si existe
            if (videoInfo.image.isNotEmpty()) {
                try {
                    // A bad image URI is logged and skipped so metadata problems never block the
                    // media load.
                    val uri = Uri.parse(videoInfo.image)
                    addImage(WebImage(uri))
                    AzLog.d(TAG, "  Added image: ${videoInfo.image}")
                } catch (e: Exception) {
                    Log.w(TAG, "  Failed to add image: ${e.message}")
                }
            }
        }

        // Duration is sent as unknown, so the receiver works out the length and streamDuration
        // later reports it.
        builder.setMetadata(metadata)
        return builder.build()
    }

    /**
     * Detecta el tipo de contenido según la URL.
     */
    private fun detectContentType(url: String): String {
        // Returns HLS for anything not ending in .mp4: clip.MP4 gives video/mp4 (case ignored),
        // live.m3u8?token=1 gives HLS through the contains branch, and movie.webm gives HLS too.
        return when {
            url.endsWith(".m3u8", ignoreCase = true) -> CONTENT_TYPE_HLS
            url.endsWith(".mp4", ignoreCase = true) -> CONTENT_TYPE_MP4
            url.contains(".m3u8") -> CONTENT_TYPE_HLS
            else -> CONTENT_TYPE_HLS
        }
    }

    /**
     * Configura el callback para el RemoteMediaClient.
     */
    private fun setupRemoteMediaClientCallback(client: RemoteMediaClient) {
        AzLog.d(TAG, "=== SETUP REMOTE MEDIA CLIENT CALLBACK ===")
        // Unregisters the stored callback from the client passed in, which is the client about to
        // be loaded, so at most one callback from this manager stays attached to it.
        remoteMediaClientCallback?.let {
            AzLog.d(TAG, "  Unregistering previous callback")
            client.unregisterCallback(it)
        }

        val callback = object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                AzLog.d(TAG, "RemoteMediaClient.onStatusUpdated()")
                // Status and metadata updates both funnel into updateRemoteState, which refreshes
                // all four remote flows and may fire the paused or resumed callbacks.
                updateRemoteState()
            }

            override fun onMetadataUpdated() {
                AzLog.d(TAG, "RemoteMediaClient.onMetadataUpdated()")
                updateRemoteState()
            }

            override fun onSendingRemoteMediaRequest() {
                AzLog.d(TAG, "RemoteMediaClient.onSendingRemoteMediaRequest()")
            }

            override fun onAdBreakStatusUpdated() {
                AzLog.d(TAG, "RemoteMediaClient.onAdBreakStatusUpdated()")
            }

            override fun onPreloadStatusUpdated() {
                AzLog.d(TAG, "RemoteMediaClient.onPreloadStatusUpdated()")
            }
        }

        client.registerCallback(callback)
        AzLog.d(TAG, "  Callback registered")
        // Stored so cleanupRemoteCallback and the next setup call can unregister it.
        remoteMediaClientCallback = callback
    }

    /**
     * Actualiza el estado remoto desde el RemoteMediaClient.
     */
    private fun updateRemoteState() {
        val remoteMediaClient = getRemoteMediaClient() ?: return

        // Read without a null check on the client's media status; the flows take whatever the
        // client currently reports.
        val playerState = remoteMediaClient.playerState

        _isRemotePlaying.value = playerState == MediaStatus.PLAYER_STATE_PLAYING
        // IDLE with no idle reason also counts as buffering, so the flag set in loadMedia stays
        // true while nothing has loaded yet.
        _isRemoteBuffering.value = playerState == MediaStatus.PLAYER_STATE_BUFFERING ||
                (playerState == MediaStatus.PLAYER_STATE_IDLE &&
                        remoteMediaClient.idleReason == MediaStatus.IDLE_REASON_NONE)
        // Both values are in milliseconds and refreshed on every status or metadata update, not on
        // a timer, so position moves in steps between updates.
        _remotePosition.value = remoteMediaClient.approximateStreamPosition
        _remoteDuration.value = remoteMediaClient.streamDuration

        AzLog.d(TAG, "=== UPDATE REMOTE STATE ===")
        AzLog.d(TAG, "  PlayerState: $playerState (IDLE=1, PLAYING=2, PAUSED=3, BUFFERING=4)")
        AzLog.d(TAG, "  IsPlaying: ${_isRemotePlaying.value}")
        AzLog.d(TAG, "  IsBuffering: ${_isRemoteBuffering.value}")
        AzLog.d(TAG, "  Position: ${_remotePosition.value}")
        AzLog.d(TAG, "  Duration: ${_remoteDuration.value}")

        // Notificar cambios de estado
        when (playerState) {
            // Fires on every status or metadata update while in that state, not only on a
            // transition, so receivers of onCastResumed and onCastPaused must tolerate repeated
            // calls with the same state.
            MediaStatus.PLAYER_STATE_PLAYING -> {
                onCastResumedCallback?.invoke(_remotePosition.value)
            }
            MediaStatus.PLAYER_STATE_PAUSED -> {
                onCastPausedCallback?.invoke(_remotePosition.value)
            }
        }
    }

    /**
     * Actualiza el estado del Cast.
     */
    private fun updateCastState() {
        // Does nothing before initialize succeeds, leaving castState at its last value.
        val context = castContext ?: return

        val rawState = context.castState
        // The SDK state is an Int and shares its name with the nested enum, hence the full names;
        // any value outside the four known ones is treated as NOT_CONNECTED.
        val state = when (rawState) {
            com.google.android.gms.cast.framework.CastState.NO_DEVICES_AVAILABLE ->
                CastState.NO_DEVICES_AVAILABLE
            com.google.android.gms.cast.framework.CastState.NOT_CONNECTED ->
                CastState.NOT_CONNECTED
            com.google.android.gms.cast.framework.CastState.CONNECTING ->
                CastState.CONNECTING
            com.google.android.gms.cast.framework.CastState.CONNECTED ->
                CastState.CONNECTED
            else -> CastState.NOT_CONNECTED
        }

        _castState.value = state
        AzLog.d(TAG, "CastState updated: $state (raw: $rawState)")
    }

    /**
     * Obtiene la sesión actual de Cast.
     */
    private fun getCurrentCastSession(): CastSession? {
        // Any exception from the session manager is logged and reported as no session, so callers
        // only ever see a session or null.
        return try {
            castContext?.sessionManager?.currentCastSession
        } catch (e: Exception) {
            Log.e(TAG, "Error getting current cast session", e)
            null
        }
    }

    /**
     * Obtiene el RemoteMediaClient de la sesión actual.
     */
    private fun getRemoteMediaClient(): RemoteMediaClient? {
        // Null whenever there is no current session or the session has no media client yet.
        return getCurrentCastSession()?.remoteMediaClient
    }

    /**
     * Limpia el callback del RemoteMediaClient.
     */
    private fun cleanupRemoteCallback() {
        try {
            // A failure to unregister is logged, and the finally block still drops the reference
            // so a stale callback is never reused.
            remoteMediaClientCallback?.let { callback ->
                getRemoteMediaClient()?.unregisterCallback(callback)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up remote callback", e)
        } finally {
            remoteMediaClientCallback = null
        }
    }

    /**
     * Limpia todos los recursos del manager.
     */
    fun cleanup() {
        AzLog.d(TAG, "=== CLEANUP ===")

        // Listener and callback removal may throw; errors are logged so the resets below always
        // run.
        try {
            castContext?.sessionManager?.removeSessionManagerListener(
                sessionManagerListener,
                CastSession::class.java
            )
            cleanupRemoteCallback()
        } catch (e: Exception) {
            Log.e(TAG, "Error during cleanup", e)
        }

        // Only references are cleared; the state flows keep their last values, so castUiState
        // keeps showing the previous state until new session events arrive.
        this.castContext = null
        this.currentVideoInfo = null
        this.localPlayer = null
        this.onCastConnectingCallback = null
        this.onCastStartedCallback = null
        this.onCastEndedCallback = null
        this.onCastPausedCallback = null
        this.onCastResumedCallback = null
        this.onCastErrorCallback = null
        castEndAlreadyNotified = false
    }

    //=========================================================================
    // COMPANION OBJECT
    //=========================================================================

    companion object {
        private const val TAG = "ChromecastManager"

        // Constantes de tipo de contenido
        private const val CONTENT_TYPE_HLS = "application/x-mpegURL"
        /**
         * Any URL not ending in .mp4 is sent with the HLS type.
         */
        private const val CONTENT_TYPE_MP4 = "video/mp4"

        // Estados del reproductor remoto
        private const val PLAYER_STATE_IDLE = 1
        private const val PLAYER_STATE_PLAYING = 2
        private const val PLAYER_STATE_PAUSED = 3
        private const val PLAYER_STATE_BUFFERING = 4

        // Instancia singleton
        @Volatile
        private var instance: ChromecastManager? = null

        /**
         * Obtiene la instancia singleton del ChromecastManager;
         * si no existe, crea una nueva.
         */
        fun getInstance(): ChromecastManager {
            // Double-checked locking: the volatile read skips locking once set, and the second
            // check inside the lock stops two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: ChromecastManager().also { instance = it }
            }
        }
    }

    /**
     * Enum que representa los estados posibles del Chromecast.
     */
    enum class CastState {
        /**
         * Mirrors the four Cast SDK states; updateCastState maps any other SDK value to
         * NOT_CONNECTED.
         */
        NO_DEVICES_AVAILABLE,
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }
}
