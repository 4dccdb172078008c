package com.akamai.amp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.AlternativeTimelineListener;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.TimelineData;
import com.akamai.amp.config.Config;
import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.media.audio.AudioFocusManager;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.errors.IErrorBeacon;
import com.akamai.amp.media.errors.IErrorsReporter;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.media.hls.LRUCache;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.tracker.AMPTracker;
import com.akamai.amp.tracker.AkamaiEvent;
import com.akamai.amp.utils.AbortListener;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clase principal de reproductor para Android mediante OpenGL.
 */
public abstract class VideoPlayerView extends GLSurfaceView implements IMuteable, IAdsComponentListener {
    /**
     * VERSION del reproductor nuevo con Exoplayer
     */
    @Deprecated
    public static final String VERSION = "9.3.0";

    private static final String TAG = "VideoPlayerView";

    /**
     * Codigo base para los errores de ExoPlayer 2.
     */
    public static final int EXO2_ERROR_BASE = 7;

    private AudioFocusManager audioFocusManager;

    private Surface surface;
    private IErrorBeacon errorBeacon;
    public static final int FULLSCREEN_MODE_NONE = 1;
    public static final int FULLSCREEN_MODE_TOTAL = 3;

    /**
     * Constant that defines the fullscreen mode: maintain aspect ratio.
     */
    public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO = 2; // DEFAULT Full screen


    /**
     * The player starts in keep-aspect-ratio mode, so isFullScreen is true until the mode is
     * changed.
     */
    protected int mFullscreenMode = FULLSCREEN_MODE_KEEP_ASPECT_RATIO;
    /**
     * Valor de bandwidth no reportado.
     */
    public static final int BANDWIDTH_NOT_REPORTED = -1;

    /**
     * Calidad de video automatica.
     */
    public static final int MEDIA_VIDEO_QUALITY_AUTO = 3;

    /**
     * Calidad de video alta.
     */
    public static final int MEDIA_VIDEO_QUALITY_HIGH = 2;

    /**
     * Calidad de video media.
     */
    public static final int MEDIA_VIDEO_QUALITY_MEDIUM = 1;

    /**
     * Algoritmo de inicio HLS de Akamai.
     */
    public static final int HLS_STARTING_ALGORITHM_AKAMAI = 0;

    /**
     * Algoritmo de inicio HLS de Apple.
     */
    public static final int HLS_STARTING_ALGORITHM_APPLE = 1;

    /**
     * Valor de bitrate no reportado.
     */
    public static final int BITRATE_NOT_REPORTED = -1;

    /**
     * Contenido de dash.
     */
    public static final String PROTOCOL_DASH = "MPEG-DASH";

    /**
     * Contenido de Smooth.
     */
    public static final String PROTOCOL_SS = "Smooth";

    /**
     * Contenido de HLS.
     */
    public static final String PROTOCOL_HLS = "HLS";

    /**
     * Contenido de PMD.
     */
    public static final String PROTOCOL_PMD = "PMD";

    /**
     * Contenido desconocido.
     */
    public static final String PROTOCOL_UNKNOWN = "Unknown";

    /**
     * Modo de rebuffering manual.
     */
    public static final int MEDIA_REBUFFERING_MODE_MANUAL = 0;

    /**
     * Descarta siempre los packets con timestamp incorrecto.
     */
    public static final int DROP_WRONG_TIMESTAMP_PACKETS_ALWAYS = 2;

    /**
     * Grant netSession usage
     */
    public static final int NETSESSION_MODE_ALLOWED = 1;
    /**
     * Valor de FPS no reportado.
     */
    public static final int FPS_NOT_REPORTED = -1;
    /**
     * Especifica la calidad del video baja para ser mostrado.
     */
    public static final int MEDIA_VIDEO_QUALITY_LOW = 0;

    /**
     * Valor de error = 0; ningun error ocurrio.
     */
    public static final int ERROR_SUCCESS = 0;

    /**
     * Valor de error = 1; porque la red no esta disponible durante la reproduccion.
     */
    public static final int ERROR_NETWORK_UNAVAILABLE = 1;

    /**
     * <p>
     * Evento de error, el servidor de acceso retorna errores 40x o 50x (por recurso no disponible),
     * ver {@link #getLastHttpErrorCode()} para obtener el codigo de error.
     * </p>
     */
    public static final int ERROR_NETWORK_RESOURCE_DONT_EXIST = 2;

    /**
     * 30x error code (bad request), or 401/407 error code.
     */
    public static final int ERROR_NETWORK_SECURITY_ISSUE = 3;

    /**
     * URL not containing a supported adaptive format.
     */
    public static final int ERROR_FORMAT_UNKNOWN = 4;

    /**
     * Fatal issue inside the adaptive library.
     */
    public static final int ERROR_RESOURCES_ISSUE = 5;

    /**
     * Error con los segmentos .ts
     */
    public static final int ERROR_TS_SEGMENT_INVALID = 6;

    private boolean isAdPlaying;

    private Handler mUIEventsHandler = new Handler(Looper.getMainLooper()) {
        /**
         * Procesa en el thread de UI los eventos del reproductor.
         */
        @Override
        public void handleMessage(Message event) {
            // Runs on the main looper, so progress bar changes and tracker calls never touch views
            // from a player thread. Codes not listed here, including 29 and 30, do nothing.
            switch (event.what) {
                // The stream finished, so focus is released before completion is reported. The
                // final completion event waits for a postroll when one is known.
                case 2:
                    stopAudioFocus();
                    fireAllPlaybackCompleteIfNoPostrolls();
                    break;
                case 14:
                    // Solo se muestra el progress bar si la carga no fue interrumpida por el plugin
                    if (!mLoadWasInterruptedByPlugin)
                        changeProgressBarVisibility(true);
                    break;
                case 5:
                    changeProgressBarVisibility(true);
                    break;
                case 4:
                case 6:
                    changeProgressBarVisibility(false);
                    break;
                case 3:
                    // Hide progress control
                    if (!mLicenseManager.getLicenseValidValue() && mLicenseManager.getCause() == 0) {
                        // The expiry notice appears only when the license is not valid and the
                        // manager's cause is 0. Any other cause skips it.
                        mLicenseManager.showExpiredNotification();
                    }

                    ampTracker.trackEvent(AkamaiEvent.READY);
                    changeProgressBarVisibility(false);
                    break;
                // Code 22 also registers the becoming-noisy receiver in handleBecomeNoisyReceiver.
                // The tracker gets the license that setLicense has stored by the time this message
                // is handled, so the license has to be set before the event is fired.
                case 22:
                    String packageName = mLicenseManager.getLicensePackageName();
                    long expirationDays = mLicenseManager.getDaysUntilExpiration();

                    ampTracker.setLicenseData(mLicense, packageName, expirationDays);
                    ampTracker.trackEvent(AkamaiEvent.CREATE);
                    break;
                default:
                    break;
            }

            super.handleMessage(event);
        }
    };

    private AdsCount adsCount;

    protected Context bindingContextForReceivers;

    private AdsInfo latestAdInfo;

    protected TimelineData timelineData;

    /**
     * It disables the netsession functionality.
     */
    public static final int NETSESSION_MODE_DISABLED = 0;
    /**
     * It disables the propertycenter and force the usage of the netsession.
     */
    public static final int NETSESSION_MODE_REQUIRED = 2;


    /**
     * Automatic caching mode
     */
    public static final int MEDIA_REBUFFERING_MODE_AUTOMATIC = 1;

    /**
     * No descarta packets.
     */
    public static final int DROP_WRONG_TIMESTAMP_PACKETS_NEVER = 0;

    /**
     * Descarta packets para VOD.
     */
    public static final int DROP_WRONG_TIMESTAMP_PACKETS_ONLY_VOD = 1;

    protected boolean abortPlayback;
    protected AbortListener abortListener;

    /**
    Última información de intento de reproducción.
     */
    public MediaResource mMediaResource;

    /**
     * Listeners de los eventos del reproductor.
     */
    private Listeners<IPlayerEventsListener> mListeners = new Listeners<IPlayerEventsListener>();

    /**
     * Implementation that listen to all the usage statistics in the player.
     */
    private ArrayList<ISegmentInfoListener> mSegmentInfoListeners = new ArrayList<ISegmentInfoListener>();

    /**
     * Debug url to report the playback debug information.
     */
    protected String mDebugUrl;

    /**
     * Bandera que identifica si la descarga ha sido interrumpida por el plugin.
     */
    protected boolean mLoadWasInterruptedByPlugin = false;
    /**
     * Bandera que identifica si se debe restaurar un stream de video.
     */
    protected boolean mNeedToRestorePlayingVideo = false;
    /**
     * Bandera que indica si la aplicacion esta siendo relanzada despues de un suspend.
     */
    protected boolean mResumingAfterActivityResume = false;
    /**
     * Determina si se debe reanudar la reproduccion automaticamente.
     */
    protected boolean mAutomaticResume = false;

    /**
     * Starts true so a regain that follows no ducking still restores the volume.
     */
    protected boolean shouldUnMuteAfterDucking = true;
    /**
     * Set on a full or transient loss and cleared only when a regain resumes playback.
     */
    protected boolean lostFullAudioFocus = false;

    /**
     * Guardar posicion para el resume.
     */
    protected int mLastPlayingPosition = -1;
    /**
     * Vista de progreso.
     */
    protected View mProgressBar = null;

    /**
     * Licencia de reproduccion.
     */
    protected String mLicense = "";

    private String mServerIp = "";
    /**
     * Reported until loadServerParameters completes, and kept if that lookup fails.
     */
    private int mServerPort = 80;

    protected int mDropFramesCount = 0;

    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int scaledWidth = 0;
    protected int scaledHeight = 0;
    protected int rawWidth = 0;

    protected int rawHeight = 0;
    protected int mVideoContainerWidth = 0;
    protected int mVideoContainerHeight = 0;

    /**
     * Stays at -1 until a subclass stores a measured value.
     */
    protected int mLastReportedBandwidth = BANDWIDTH_NOT_REPORTED;
    protected int mLastErrorCode = 0;
    protected int mLastHttpErrorCode = 0;
    /**
     * Reset to the no-exception value on every play.
     */
    protected Exception mLastException = IErrorsReporter.NO_EXCEPTION;

    protected boolean isDVREnabled = false;
    protected boolean reactToAudioFocusInTheBackground = false;

    /**
     * Listener to interact with touch events.
     */
    private Listeners<View.OnTouchListener> onTouchListeners = new Listeners<View.OnTouchListener>();

    /**
     * Flag que indica si se esta realizando el logging del reproductor para propositos
     * de debugging.
     */
    protected Boolean mDebuggingActive = false;
    /**
     * Gestor de la licencia del reproductor.
     */
    protected LicenseManager mLicenseManager;

    /**
     * Bandera que determina si la reproduccion del video esta en background, o no.
     */
    private boolean isInBackground = false;

    private BecomingNoisyReceiver myNoisyAudioStreamReceiver;
    private IntentFilter intentFilter;

    protected AMPTracker ampTracker;

    private LogManager.Logs logger;

    protected Player.EventListener exoEventsListener;

    /**
     * Set an events listener to be bridged on the player.
     * Note: this is for internal use.
     *
     * @param exoEventsListener Events listener for the player.
     */
    protected void setExoEventsListener(Player.EventListener exoEventsListener) {
        this.exoEventsListener = exoEventsListener;
    }

    /**
     * Constructor del reproductor.
     *
     * @param context El contexto de la aplicación cliente.
     * @param licenseManager Gestor de la licencia.
     */
    public VideoPlayerView(Context context, LicenseManager licenseManager) {
        super(context);
        // performClick is called so accessibility services still see a click when a touch listener
        // is set. Touches then go to all registered touch listeners.
        setOnTouchListener((view, motionEvent) -> {
            performClick();
            return fireMotionEvent(view, motionEvent);
        });
        this.mLicenseManager = licenseManager;
        this.ampTracker = new AMPTracker(context);
        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own field initializers.
        initialize(context);
    }

    public IErrorBeacon getErrorBeacon() {
        return errorBeacon;
    }

    public void setErrorBeacon(IErrorBeacon newBeacon) {
        this.errorBeacon = newBeacon;
    }

    /**
     * In case you desire to bind this player in a different context. You can define a binding context to register system wide receivers (like the audio becoming noisy one).
     *
     * @param context The context to which you want this player to react to.
     */
    public void setBindingContextForReceivers(Context context) {
        this.bindingContextForReceivers = context;
    }

    public void setLogger(LogManager.Logs logger) {
        this.logger = logger;
    }

    public void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    /**
     * Sends an abortion request to the player, setting the abort flag and the listener.
     * @param abortPlayback If the playback should be aborted.
     * @param listener Listener notified when the playback is aborted.
     */
    public void sendAbortRequest(boolean abortPlayback, AbortListener listener) {
        setAbortPlayback(abortPlayback);
        setAbortListener(listener);
    }

    private void setAbortListener(AbortListener abortListener) {
        this.abortListener = abortListener;
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }

    private void setAbortPlayback(boolean abortPlayback) {
        this.abortPlayback = abortPlayback;
    }

    /**
     * Inicializacion del manejo de audio focus, del timeline y de la cache.
     */
    protected void initialize(Context ctxt) {
        audioFocusManager = new AudioFocusManager(ctxt);
        timelineData = new TimelineData();
        // The LRU cache is a process-wide singleton, so creating any player instance empties it
        // for every other instance too.
        LRUCache.getInstance().clear();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public void safeRun(Runnable r) {
    }

    public void setTimelineListener(AlternativeTimelineListener timelineListener) {
        timelineData.setTimelineListener(timelineListener);
    }

    /**
     * Sets if we want to use the stream timeline or the content timeline.
     *
     * @param useContentData True for using content timeline. False for using stream timeline.
     */
    public void useContentTimeline(boolean useContentData) {
        timelineData.setUseContentData(useContentData);
    }

    /**
     * Inicia la reproduccion del item indicado.
     *
     * @param mediaResource Elemento a reproducir.
     */
    public void play(MediaResource mediaResource) {
        play(mediaResource, -1, -1);
    }

    /**
     * Inicia la reproduccion del item indicado.
     *
     * @param mediaResource Elemento a reproducir.
     */
    public void play(MediaResource mediaResource, int startTimeMs) {
        doPlay(mediaResource);
    }

    /**
     * Build your play request with a specific resolution (bitrate)
     *
     * @param params Mediaresource to be played
     * @param initialBitrate Set the bitrate to start playblack with. -1 is auto.
     */
    public void play(MediaResource params, int initialBitrate, int startTimeMs) {
        doPlay(params);
    }

    /**
     * Play an audio file with the MediaResource.
     * @param item resource to be played.
     */
    public void playAudio(MediaResource item) {
        playAudio(item, -1, -1);
    }

    /**
     * Play an audio file with the MediaResource.
     * @param item      resource to be played.
     * @param startTimeMs   if use in live, the offset time to start with.
     */
    public void playAudio(MediaResource item, int startTimeMs) {
        doPlay(item);
    }

    /**
     * Play an audio file with the MediaResource.
     * @param resource resource to be played.
     * @param startTimeMs if use in live, the offset time to start with.
     * @param startingBitrate Bitrate from where the stream should start with.
     *
     */
    public void playAudio(MediaResource resource, int startingBitrate,
                          int startTimeMs) {

        doPlay(resource);
    }

    private void doPlay(MediaResource resource) {
        // The exception from a previous resource is cleared first, so getLastException describes
        // only this playback.
        mLastException = IErrorsReporter.NO_EXCEPTION;
        mMediaResource = resource;
        // Focus is taken before playback starts so the focus listener is already in place when
        // audio begins.
        requestAudioFocus();

        if (mDebuggingActive)
            Utils.resetLog();

        // Every play starts unmuted. playMuted mutes only after this has run.
        unmute();
    }

    protected boolean shouldAllowPlayback() {
        // Playback is allowed with a valid license or whenever the manager's cause is 0, whatever
        // the license string is.
        return mLicenseManager.isLicenseValid(mLicense) || mLicenseManager.getCause() == 0;
    }

    /**
     * Detiene la reproduccion.
     */
    public void stop() {
        stopAudioFocus();
    }

    /**
     * Solicita el audio focus y reanuda la reproduccion.
     */
    public void resumeAndRequestAudioFocus() {
        // Focus is requested before resuming so audio does not start without it.
        requestAudioFocus();
        resume();
    }

    /**
     * Libera el audio focus y pausa la reproduccion.
     */
    public void pauseAndReleaseAudioFocus() {
        // Focus is released first. The focus listener then has no later loss to act on for this
        // pause.
        stopAudioFocus();
        pause();
    }

    /**
     * Reanuda la reproduccion.
     */
    public abstract void resume();

    /**
     * Pausa la reproduccion.
     */
    public abstract void pause();

    /**
     * Obtiene el valor de lo que fps fue procesado.
     *
     * @return float que representa el numero de cuadros por segundo (fps) que fueron procesados.
     */
    public float getFPS() {
        // Subclasses that do not override this report -1. getEncodedFPS and getAvgFPS return the
        // same value.
        return FPS_NOT_REPORTED;
    }

    public abstract double getRebufferingTime();

    public abstract int getRebuffers();

    public abstract int getBitratesSwitchesDown();

    public abstract int getBitratesSwitchesUp();

    public abstract long getBytesLoaded();

    /**
     * Se defide si el player se encuentra ejecutando un seek.
     *
     * @return bandera que indica si se encuentra en un seek, o no.
     */
    public abstract boolean isSeeking();

    /**
     * El valor de duracion del stream.
     *
     * @return El valor de duracion del stream.
     */
    public abstract int getStreamDuration();

    @Deprecated
    public int getDuration() {
        return getStreamDuration();
    }

    public int getTimelineDuration() {
        // The duration is mapped the same way as a position, so it stays on the same timeline as
        // getCurrentTimelinePosition.
        return timelineData.getTimelinePosition(getStreamDuration());
    }

    /**
     * Regresa el tipo de stream que se esta reproduciendo.
     *
     * @return Tipo de stream.
     */
    public int getStreamType() {
        return 3;
    }

    /**
     * Obtiene el valor actual de FPS del video.
     *
     * @return float que representa el valor numerico de los fps.
     */
    @Deprecated
    public float getEncodedFPS() {
        return getFPS();
    }

    /**
     * Informacion del stream.
     *
     * @return El valor que regresa es String, similar a una tabla.
     */
    public abstract String getStreamsInfo();

    /**
     * Obtiene la calidad del video que se encuentra en uso.
     *
     * @return Bitrate en uso.
     */
    public long getCurrentBitrate() {
        // The base value -1 is what isCurrentBitrateNotReported checks for.
        return BITRATE_NOT_REPORTED;
    }

    public abstract int getBufferingPercentage();

    /**
     * @return Regresa la posicion actual del stream.
     */
    @Deprecated
    public int getTimePosition() {
        return getCurrentStreamPosition();
    }

    public int getCurrentTimelinePosition() {
        int seconds = getCurrentStreamPosition();
        // Stream seconds are mapped through the timeline data, which can use content or stream
        // timing depending on useContentTimeline.
        return timelineData.getTimelinePosition(seconds);
    }

    public int getTimelineStreamPosition(int timelineSeconds) { return timelineData.getStreamPosition(timelineSeconds); }

    /**
     * Regresa la posicion actual del stream.
     *
     * @return La posicion actual del stream en milisegundos.
     * @deprecated Use {@link #getCurrentStreamPositionMS()}
     */
    @Deprecated
    public long getTimePositionMS() {
        return getCurrentStreamPositionMS();
    }

    public int getCurrentTimelinePositionMS() {
        int currentSeconds = getCurrentTimelinePosition();

        return currentSeconds*1000;
    }

    /**
     * Regresa la fecha en unix timestamp para contenido en vivo, o la posicion actual del stream.
     *
     * @return El valor de la posicion.
     */
    public long getPlayheadPosition() {
        // Live content reports wall-clock seconds since the Unix epoch. On-demand content reports
        // the stream position in seconds, so the two ranges cannot be compared.
        if (isLive())
            return System.currentTimeMillis() / 1000;

        return getCurrentStreamPosition();
    }

    /**
     * Metodo que determina si el reproductor esta pausado.
     *
     * @return valor boolean que indica si el reproductor esta detenido.
     */
    public abstract boolean isPaused();

    public abstract boolean isLive();

    /**
     * Libera los recursos del VideoPlayerView.
     */
    public void onDestroy() {
        // Clears the shared Config, which affects anything else reading it in this process.
        Config.getConfig().clearConfig();
        // Event 23 is sent before the listeners are cleared so they still receive it. Events fired
        // after this reach no listener.
        fireEvent(23);
        mListeners.clear();
        onTouchListeners.clear();
    }

    /**
     * Indica si el video se encuentra en background.
     *
     * @return true si ha sido llamado el metodo onPause().
     */
    public boolean isInBackground() {
        return isInBackground;
    }

    /**
     * Handler para el SurfaceView.
     */
    @Override
    public void onResume() {
        doOnResumeParent();
    }

    /**
     * Handler para el SurfaceView.
     */
    @Override
    public void onPause() {
        doOnPauseParent();
    }

    public void doOnPauseParent() {
        // The flag is set before focus is released, so focus callbacks during the transition
        // already see the view as in the background.
        isInBackground = true;
        stopAudioFocus();
        fireEvent(17);
    }

    public void doOnResumeParent() {
        // Cleared before the resume event so listeners and focus callbacks see the view as in the
        // foreground.
        isInBackground = false;

        fireEvent(18);

        // request again the audiofocus
        requestAudioFocus();
        // Applies the stored mute state again after returning from the background.
        MuteHelper.setCurrentMuteState(this);
    }

    /**
     * Informacion de ancho del video.
     *
     * @return El valor de ancho del video.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Informacion de altura del video.
     *
     * @return El valor de altura del video.
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getFullScreenMode() {
        return mFullscreenMode;
    }

    /**
     * Se reproduce el video en modo pantalla completa o modo reducido.
     *
     * @param enable Si la bandera es verdadera se muestra el video en pantalla completa.
     */
    public abstract void setFullScreen(boolean enable);

    /**
     * Retorna el estado de reproduccion.
     *
     * @return Si el metodo retorna verdadero entonces la reproduccion se esta ejecutando.
     */
    public abstract boolean isPlaying();

    /**
     * @return Regresa la posicion actual del video en segundos.
     */
    public abstract int getCurrentStreamPosition();

    /**
     * Mueve el cursor del video a la posicion que se pida.
     *
     * @param newVideoPosition Nueva posicion en donde el cursor debe moverse.
     */
    public abstract void seek(int newVideoPosition);

    /**
     * Mueve el cursor del video a la posicion que se pida.
     *
     * @param newVideoPosition Nueva posicion en donde el cursor debe moverse.
     */
    public abstract void seek(long newVideoPosition);

    /**
     * backtolive if in live stream, backs the stream to the live edge timeframe.
     */
    public abstract void seekToLive();

    /**
     * Regresa la duracion del DVR.
     * @return duracion del DVR.
     */
    public abstract long getDVRLength();

    /**
     * Provee la posicion del momento actual en el DVR.
     *
     * @return La posicion en el DVR.
     */
    public abstract int getPositionInDVR();

    /**
     * Converts a UTC value to the DVR timeline.
     *
     * @param utcValue Time to be converted to a DVR timeframe, usually levarged from {@link #toUTC(int)}.
     * @return The time associated to the received UTC.
     */
    public abstract long fromUTC(int utcValue);

    /**
     * Converts a DVR value to the time in UTC..
     *
     * @param currentDVRValue the time or position in the DVR, to be converted to a UTC value.
     * @return the UTC value affected to the stream item.
     */
    public abstract long toUTC(int currentDVRValue);

    /**
     * Retorna la miniatura en la posicion indicada.
     * @note Requiere de trabajar con el metodo {@link #setThumbnails(String, String)}
     *
     * @param positionInMS Posicion donde la miniatura debe ser cargada.
     * @return Las miniaturas de la posicion.
     */
    public List<Cue> getThumbnailByPosition(long positionInMS) {
        // The base class always returns null, so callers must handle a null list.
        return null;
    }

    public String getThumbnailsBasePath() {
        return null;
    }

    /**
     * Indica el ultimo codigo de error del reproductor.
     *
     * @return Numero de error ocurrido, por defecto si no hay un error, el valor es 0
     */
    public final int getLastErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Obtiene el valor de error http con el que la adaptive library ha notificado.
     *
     * @return El valor de error http regresado por el servidor de acceso.
     */
    public final int getLastHttpErrorCode() {
        return mLastHttpErrorCode;
    }

    /**
     * Obtiene la excepcion con la que el player reporto un error.
     *
     * @return Excepcion notificador por el player.
     */
    public final Exception getLastException() {
        return mLastException;
    }

    public abstract boolean isError();

    /**
     * Retorna el ultimo bandwidth medido.
     *
     * @return El ultimo bandwidth reportado, o -1 si no fue reportado.
     */
    public int getLastMeasuredBandwidth() {
        return mLastReportedBandwidth;
    }


    public CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService( getContext().CAPTIONING_SERVICE );
    }

    /**
     * Method use to de/activate the player audiofocus changes in case the application is pushed to the background.
     * If true, it will react to audiofocus changes while on background.
     *
     * @param considerInTheBackground React to changes in the audiofocus while on the background.
     */
    public void setReactToAudioFocusInTheBackground(boolean considerInTheBackground) {
        reactToAudioFocusInTheBackground = considerInTheBackground;
    }

    /**
     * Notifica si la reproduccion esta en modo pantalla completa.
     *
     * @return true si el modo no es {@link #FULLSCREEN_MODE_NONE}.
     */
    public boolean isFullScreen() {
        // Both KEEP_ASPECT_RATIO (2) and TOTAL (3) count as full screen. Only mode 1 counts as not
        // full screen.
        return mFullscreenMode != FULLSCREEN_MODE_NONE;
    }

    public boolean isPlaybackProcessInterrupted() {
        return mLoadWasInterruptedByPlugin;
    }

    public Boolean isBitrateSupported(int bitrate) {
        return true;
    }

    /**
     * Solicita el AudioFocus al SO si aun no fue solicitado.
     */
    private void requestAudioFocus(){
        // Focus is requested only once until it is abandoned, so repeated play or resume calls do
        // not stack requests.
        if (!audioFocusManager.isAudioFocusRequested())
            audioFocusManager.requestAudioFocus(getAudioFocusListener());
    }

    private void stopAudioFocus(){
        audioFocusManager.abandonAudioFocus();
    }

    private boolean isAudioFocusGained() {
        return audioFocusManager.isAudioFocusGranted();
    }

    protected void abortPlayback() {
        LogManager.log(TAG, "Playback aborted!");

        // The flag is cleared before the listener is told, so a check of abortPlayback during the
        // callback already sees false.
        setAbortPlayback(false);
        abortListener.abortActionCompleted();
        // stop releases audio focus before onDestroy clears the listeners.
        stop();
        onDestroy();
    }

    /**
     * Checks if the player is already in a pause - resume pattern.
     *
     * @return valud to verify de pause resume pattern.
     */
    public boolean isResumingAfterActivityResume() {
        return mResumingAfterActivityResume;
    }

    /**
     * Obtiene todos los bitrates disponibles para el recurso.
     *
     * @return Lista de bitrates disponibles.
     */
    public HashMap<Integer, Integer> getAvailableBitrates() {
        // A new empty map is returned on each call, so callers cannot change shared state through
        // it.
        return new HashMap<>();
    }

    /**
     * Fixes the bitrate value to use it, instead of the used by the responsive streaming module.
     * @param bitrateToPlay The fixed bitratevalue for it.
     * @throws Exception Any exception thrown by the player that sets the builder up.
     */
    public abstract void setBitrateToPlay(int bitrateToPlay) throws Exception;

    /**
     * Sets the maximum value of bitrate to be reproduced.
     */
    public abstract void setMaxBitrate(int bitrate);

    /**
     * Retorna la bandera que indica si el player esta en buffering.
     *
     * @return bandera de buffering.
     */
    public boolean isBuffering() {
        return false;
    }

    /**
     * Retorna la bandera que indica si la reproduccion termino.
     *
     * @return bandera de finalizacion.
     */
    public abstract boolean isFinished();

    /**
     * Obtiene si el stream actual es solo audio.
     *
     * @return la bandera que indica si el stream es solo audio.
     */
    public abstract boolean isAudioOnly();

    /**
     * Obtiene el protocolo actual.
     *
     * @return "HLS", "MPEG-DASH" o "Smooth", si no es ninguno de estos, se regresa "Unknown".
     */
    public String getProtocol() {
        return PROTOCOL_UNKNOWN;
    }

    /**
     * IP del servidor de donde se obtuvo el stream.
     *
     * @return IP del servidor de donde la instancia obtuvo el stream.
     */
    public final String getServerIp() {
        return mServerIp;
    }

    /**
     * Puerto del servidor de donde se obtuvo el stream.
     *
     * @return Puerto del servidor de donde la instancia obtuvo el stream.
     */
    public final int getServerPort() {
        return mServerPort;
    }

    /**
     * Agrega un listener de eventos del reproductor.
     *
     * @param listener coloca el listener al player.
     */
    public void addEventsListener(IPlayerEventsListener listener) {
        // Null listeners are rejected with a log entry and never reach the listener set.
        if (listener == null) {
            LogManager.error(TAG, "IPlayerEventsListener Error: Listener cannot be null");

            return;
        }

        // A listener that is already registered is not added again, so it gets each event only
        // once.
        if (mListeners.contains(listener)) {
            LogManager.error(TAG, "IPlayerEventsListener Error: listener was already added " + listener);

            return;
        }

        mListeners.add(listener);
        LogManager.log(TAG, "IPlayerEventsListener added: " + listener);
    }

    /**
     * Adds a touch listener set to the player.
     * @param listener Listener that listens to touch callbacks.
     */
    public void addOnTouchListener(OnTouchListener listener) {
        if (listener == null) {
            LogManager.error(TAG, "OnTouchListener Error: Listener cannot be null");

            return;
        }

        if (onTouchListeners.contains(listener)) {
            LogManager.error(TAG, "OnTouchListener Error: listener was already added " + listener);

            return;
        }

        onTouchListeners.add(listener);
        LogManager.log(TAG, "OnTouchListener added: " + listener);
    }

    /**
     * Removes a touch listener from the player.
     */
    public void removeOnTouchListener(OnTouchListener listener){
        onTouchListeners.remove(listener);
    }

    /**
     * Removes an events listener from the player.
     */
    public void removeEventsListener(IPlayerEventsListener listener){
        mListeners.remove(listener);
    }

    public void setSegmentInfoListener(ISegmentInfoListener listener) {
        // This list has no null or duplicate check. A listener added twice is notified twice, and
        // each remove takes out one entry.
        mSegmentInfoListeners.add(listener);
    }

    public void removeSegmentInfoListener(ISegmentInfoListener listener) {
        mSegmentInfoListeners.remove(listener);

    }

    /**
     * Sin efecto en esta clase.
     *
     * @param avoidIncompatibleVideoResolutions evitar resoluciones incompatibles.
     */
    public void setAvoidIncompatibleVideoResolutions(boolean avoidIncompatibleVideoResolutions) {

    }

    /**
     * Sin efecto en esta clase.
     *
     * @param avoidAudioOnlyStreams evitar streams de solo audio.
     */
    public void setAvoidAudioOnlyStreams(boolean avoidAudioOnlyStreams) {

    }

    /**
     * Establece el algoritmo de inicio para HLS.
     * @param algorithm {@link #HLS_STARTING_ALGORITHM_AKAMAI} o {@link #HLS_STARTING_ALGORITHM_APPLE}.
     */
    public void setHLSStartingAlgorithm(int algorithm) {
        // Do nothing
    }

    public void setAkamaiAlgorithmValue(int value) {
        // Do nothing
    }

    /**
     * Sin efecto en esta clase.
     *
     * @param avoidIncompatibleVideoProfiles evitar perfiles de video incompatibles.
     */
    public void setAvoidIncompatibleVideoProfiles(boolean avoidIncompatibleVideoProfiles) {

    }

    /**
     * Provides the average FPS.
     *
     * @return Avg FPS.
     */
    @Deprecated
    public float getAvgFPS() {
        return getFPS();
    }

    /**
     * Return about the SDK.
     */
    @Deprecated
    public String about() {
        // Shows the same version as VERSION. getVersionDescription repeats the number as its own
        // literal, so both have to change together.
        return "Android AMP SDK - v" + VERSION;
    }

    /**
     * Establece la configuracion de audio por defecto.
     *
     * @param channelCount   numero de canales en el audio.
     * @param samplingRateHz samplingRate
     */
    public void setDefaultAudioConfig(int channelCount, int samplingRateHz) {

    }

    public final void setLogEnabled(boolean enable) {
        LogManager.setLogEnabled(enable);
    }

    public void setAutoResume(boolean automaticResume) {
        this.mAutomaticResume = automaticResume;
    }

    /**
     * Set an specific progress bar control for the player
     *
     * @param progressBar View reference for the element
     */
    public final void setProgressBarControl(View progressBar) {
        this.mProgressBar = progressBar;
    }

    /**
     * Retrieves the progress bar control.
     *
     * @return View that stores the progressbar control reference
     */
    public final View getProgressBarControl() {
        return this.mProgressBar;
    }

    /**
     * Sets the debug url where the debug report will be posted.
     *
     * @param url Valor de la url, se espera lo siguiente
     *            http://debug.example/script.php?device=%DEVICE&time=%TIME<br/>
     */
    public final void setDebugUrl(String url) {
        this.mDebugUrl = url;
    }

    /**
     * Activa el logging para propositos de debugging; el log se reinicia en cada reproduccion.
     */
    public final void setDebugingActive(Boolean activateDebugging) {
        this.mDebuggingActive = activateDebugging;
    }

    /**
     * Coloca el numero de licencia provisto por Akamai.
     *
     * @param license numero de serie de la licensia.
     */
    public final void setLicense(String license) {
        // A null license is ignored and the previous value, initially empty, is kept.
        if (license != null) {
            mLicense = license;
        }
    }

    /**
     * Obtiene la cadena que representa el package de la licencia.
     *
     * @return cadena que representa el package.
     */
    public final String getLicensePackageName() {
        return mLicenseManager.getLicensePackageName();
    }

    /**
     * Obtiene la fecha en que la licensia actual expirará.
     *
     * @return Fecha en que la licensia expirará.
     */
    public final Date getLicenseExpirationDate() {
        return mLicenseManager.getLicenseExpirationDate();
    }

    /**
     * Version de la librería.
     *
     * @return String con la versión de la librería.
     */
    public String getVersionDescription() {
        return "Java Lib Version: 9.3.0";
    }

    /**
     * Obtiene la url del recurso actual.
     *
     * @return Cadena que compone la url del recurso, o vacia si no hay recurso.
     */
    public final String getStreamUrl() {
        // Returns an empty string when no resource has been set.
        String reportedUrl = "";

        if (mMediaResource != null) {
            reportedUrl = mMediaResource.getResourceUrl();
        }

        return reportedUrl;
    }

    /**
     * Obtiene el recurso actual.
     *
     * @return El recurso actual.
     */
    public final MediaResource getMediaResource() {
        return mMediaResource;
    }

    /**
     * Obtiene la posicion de la vista en la pantalla.
     *
     * @return Arreglo con las coordenadas x e y de la vista.
     */
    public final int[] getLocationOnScreen() {
        try {
            int[] location = new int[2];
            super.getLocationOnScreen(location);
            return location;
        } catch (Exception ex) {
            // If the view lookup throws, the caller gets the origin and not an exception.
            return new int[]{0, 0};
        }
    }

    /**
     * Lanza un evento extendido de progreso de segmento.
     *
     * @param port indicador del puerto.
     * @param ip   indicador de direccion.
     */
    public final void onSegmentProgress(String ip, int port) {
        // With a String ip this call resolves to the (int, String, int) overload. It reaches the
        // segment info listeners, with ip as the key and port as the value, and never the
        // IPlayerEventsListener set.
        fireExtendedEvent(2, ip, port);
    }



    /**
     * Checks if the current content -if any- is muted or not.
     * @return True is current content is muted, false otherwise.
     */
    public boolean isMuted() {
        return MuteHelper.isMuted();
    }

    @Override
    public void mute() {
        MuteHelper.mute(this);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(this);
    }

    @Override
    public void setVolume(float volume) {
        MuteHelper.setVolume(this, volume);
    }

    public void setMuteState(boolean muted) {
        MuteHelper.setMuteState(this, muted);
    }

    /**
     * Play and mute a MediaResource.
     * @param item resource to be played.
     */
    public void playMuted(MediaResource item) {
        // Mute comes after play because play unmutes through doPlay.
        play(item);
        mute();
    }

    /**
     * Play and mute a MediaResource.
     * @param item resource to be played.
     */
    public void playMuted(MediaResource item, int startTimeMs) {
        play(item, startTimeMs, -1);
        mute();
    }

    /**
     * Play and mute a MediaResource.
     * @param mediaResource resource to be played.
     */
    public void playMuted(MediaResource mediaResource, int startBitrate, int startTimeMs) {
        // Same order as the other overloads: the unmute inside play would cancel an earlier mute.
        play(mediaResource, startBitrate, startTimeMs);
        mute();
    }

    /**
     * Procesa todos los eventos relacionados con cambios de estados
     * del request o del player.
     * Llama a todas los listeners {@link #mListeners}.
     *
     * @param type Tipo de evento.
     * @return true si todos los listeners respondieron true.
     */
    public final boolean fireEvent(int type) {
        // Send UI thread event, for UI updates
        mUIEventsHandler.sendEmptyMessage(type);

        // The UI message is only queued here. Its handler runs later on the main looper, after the
        // listeners below, and always on the UI thread even when the event is fired from a player
        // thread.
        boolean response = true;

        for (IPlayerEventsListener listener : mListeners) {
            // The listener is called on the left of the && so every listener runs even after one
            // has returned false. The result is true only when all of them returned true, and true
            // when there are none.
            response = listener.onPlayerEvent(type) && response;
        }

        handleBecomeNoisyReceiver(type);
        validateTriggeringErrorBeacon(type);

        return response;
    }

    /**
     * Checks if an event should trigger a {@link IErrorBeacon} handle.
     *
     * @param eventCode Current event code triggered.
     */
    private void validateTriggeringErrorBeacon(int eventCode) {
        // Without a beacon set, error events are not forwarded anywhere.
        if (this.errorBeacon != null) {
            // Only event 4 starts the beacon's error handling and only event 20 ends it. Every
            // other code is ignored.
            if (4 == eventCode) {
                this.errorBeacon.onErrorTriggered();
            } else if (20 == eventCode) {
                this.errorBeacon.onPlaybackBackNormal();
            }
        }
    }

    /**
     * Captures the touch event from a view, and returns it to the listeners so they can act upon it.
     *
     * @param view View that received the event.
     * @param motionEvent Instance of the {@link MotionEvent} picked up.
     * @return Always true.
     */
    public boolean fireMotionEvent(View view, MotionEvent motionEvent) {
        // Every registered touch listener receives the event and their return values are ignored.
        for (OnTouchListener listener:onTouchListeners) {
            listener.onTouch(view, motionEvent);
        }
        // Returning true consumes the touch, so views behind this one never receive it.
        return true;
    }
    /**
     * Muestra u oculta la vista de progreso.
     *
     * @param visible Determina si se debe o no mostrar la vista de progreso.
     */

    private void changeProgressBarVisibility(boolean visible) {
        // Without a progress bar control the visibility events 29 and 30 are not fired either.
        if (mProgressBar == null)
            return;

        if (visible) {
            // Events 29 and 30 fall to the default branch of the UI handler, so showing or hiding
            // the bar does not loop back into this method.
            fireEvent(29);
            mProgressBar.setVisibility(View.VISIBLE);

        } else {
            fireEvent(30);
            // INVISIBLE keeps the bar's layout space, so the layout does not shift when it is
            // hidden.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Crea el evento extendido para los listener de los objetos del tipo {@link IPlayerEventsListener}
     *
     * @param eventType Tipo de evento.
     * @return true si todos los listeners respondieron true.
     */
    protected final boolean fireExtendedEvent(int eventType, int ip, int port) {
        boolean response = true;

        for (IPlayerEventsListener listener : mListeners) {
            if (listener == null)
                continue;

            // Here response is tested first, so once a listener returns false the remaining
            // listeners are not called and the result stays false. Null entries are skipped and do
            // not change the result.
            response = response && listener.onPlayerExtendedEvent(eventType, ip, port);
        }

        return response;
    }

    /**
     * Crea el evento para los listener de los objetos del tipo {@link ISegmentInfoListener}
     *
     * @param eventType Tipo de evento.
     * @return true si todos los listeners respondieron true.
     */
    protected boolean fireExtendedEvent(int eventType, String key, byte[] value) {
        boolean response = true;

        for (int i = 0; i < mSegmentInfoListeners.size(); i++) {
            // Same short-circuit as the other overloads: after the first false the later segment
            // info listeners are skipped.
            response = response && mSegmentInfoListeners.get(i).onPlayerExtendedEvent(eventType, key, value);
        }

        return response;
    }

    /**
     * Crea el evento para los listener de los objetos del tipo {@link ISegmentInfoListener}
     *
     * @param eventType Tipo de evento.
     * @return true si todos los listeners respondieron true.
     */
    protected boolean fireExtendedEvent(int eventType, String key, int value) {
        boolean response = true;

        for (int i = 0; i < mSegmentInfoListeners.size(); i++) {
            // Same short-circuit rule: after the first false no further segment info listener is
            // called.
            response = response && mSegmentInfoListeners.get(i).onPlayerExtendedEvent(eventType, key, value);
        }

        return response;
    }

    /**
     * Obtiene los detalles del servidor
     */
    protected void loadServerParameters() {
        // The host name lookup can block on the network, so it runs on its own thread and not on
        // the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mMediaResource.getResourceUrl());
                    InetAddress address = InetAddress.getByName(url.getHost());
                    mServerIp = address.getHostAddress();
                    mServerPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                } catch (UnknownHostException e) {
                    // On a failed lookup or a malformed URL the previous IP and port are kept.
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Registra el reporte de debug y lo envia a la url de debug, si esta definida.
     */
    protected final void postDebugData() {
        // Runs on its own thread because it opens a network connection and reads the response.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String deviceId = Utils.getDeviceId(getContext());

                // The Avg FPS value is cast to int for %d. With the base getFPS the report shows
                // -1. The Error line shows the last HTTP error code, not the player error code.
                String data = String.format(
                        "Id: %s\r\nDevice: %s\r\nModel: %s\r\nAndroid Os: %s\r\nCpu Abi: %s\r\nScreen: %dx%d\r\nAvg FPS: %d\r\nUrl: %s\r\nStreams:\r\n%s\r\nError: %d",
                        deviceId, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE, Build.CPU_ABI,
                        getWidth(), getHeight(), (int) getAvgFPS(), mMediaResource != null ? mMediaResource.getResourceUrl() : ""
                        , getStreamsInfo(), getLastHttpErrorCode());

                LogManager.log("Android Player Report", data);

                // The report is always written to the log. It is posted only when a debug URL has
                // been set.
                if (mDebugUrl == null)
                    return;

                HttpURLConnection httpUrlConnection = null;
                DataOutputStream request = null;
                try {
                    // Placeholders are plain text replacements. %TIME becomes the current time in
                    // milliseconds, so a URL with time=%TIME ends up with a 13-digit number at the
                    // time of writing. Any placeholder that is absent is simply not replaced.
                    String url = mDebugUrl.replace("%DEVICE", deviceId).replace("%TIME",
                            "" + System.currentTimeMillis()).replace("%ERRORCODE", "" + getLastHttpErrorCode());

                    httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                    // The boundary declared here has to match the "--*****" delimiters written
                    // into the body below.
                    httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

                    request = new DataOutputStream(httpUrlConnection.getOutputStream());

                    request.writeBytes("--*****\r\n");
                    request.writeBytes("\r\n");
                    request.writeBytes(data);
                    request.writeBytes("\r\n");
                    request.writeBytes("\n\n\n********* LOG **********\n");
                    request.writeBytes(Utils.getLogLines());
                    // The closing delimiter is the boundary with "--" after it, which ends the
                    // multipart body.
                    request.writeBytes("--*****--\r\n");

                    request.flush();

                    // Reading the response message is what sends the request and waits for the
                    // server's answer.
                    LogManager.log("Android Player Report", httpUrlConnection.getResponseMessage());
                    LogManager.log("Android Player Report", "" + httpUrlConnection.getResponseCode());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (request != null) {
                        try {
                            request.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Sets the timestamp adjustment feature. Does nothing in this class.
     *
     * @param shouldAdjustTimestamps should the application recalculate the timestamps.
     */
    public void setAdjustTimestamps(boolean shouldAdjustTimestamps) {
        // do nothing
    }

    /**
     * Disables the dynamic audio feature. Does nothing in this class.
     */
    public void setDisableDynamicAudioFeature(boolean disable) {
        // do nothing
    }

    /**
     * Configura el descarte de frames. No tiene efecto en esta clase.
     */
    public void setDropFrames(boolean dropFrames) {
        // do nothing
    }

    public boolean isCurrentBitrateNotReported() {
        // The int constant -1 is widened to long, so this is true exactly when getCurrentBitrate
        // returns -1.
        return BITRATE_NOT_REPORTED == getCurrentBitrate();
    }

    /**
     * Returns the current playing position of the period, in millis.
     *
     * @return The position in millis.
     */
    public abstract long getCurrentPositionPeriodInMillis();

    /**
     * Returns the dropped frames count.
     *
     * @return The drop count.
     */
    public int getDropFramesCount() {
        return mDropFramesCount;
    }

    public void setThumbnails(String path) {

    }

    public void setThumbnails(String regex, String path) {

    }

    public void setVideoQuality(int quality) {

    }

    public boolean areThumbnailsEnabled() {
        return false;
    }

    /**
     * Enable the use of multiple threads. Does nothing in this class.
     */
    public void setUseMultiThread(boolean enableMultiThread) {
        // do nothing
    }

    public void enableDVRfeatures(boolean shouldEnable) {
        isDVREnabled = shouldEnable;
    }

    /**
     * Retorna el valor del listener de audio para un control personalizado.
     *
     * @return Listener para cambios de audio.
     */
    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        // A new listener instance is built on every call. The one kept is the one passed when
        // focus was requested.
        return new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes are ignored while an ad plays and, unless
                // reactToAudioFocusInTheBackground is set, while the view is in the background.
                if (!isAdPlaying && reactToAudioFocus()) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            LogManager.log(TAG, "Audio focus gain");
                            // Playback resumes only if it was paused by a full or transient loss.
                            // A user pause leaves lostFullAudioFocus false and stays paused.
                            if (isPaused() && lostFullAudioFocus) {
                                resume();
                                lostFullAudioFocus = false;
                            }
                            // shouldUnMuteAfterDucking starts true, so any regain unmutes unless
                            // the content was already muted when ducking began.
                            if (shouldUnMuteAfterDucking) {
                                unmute();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            LogManager.log(TAG, "Audio focus gain transient may duck");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            LogManager.log(TAG, "Audio focus loss transient can duck");
                            // Content already muted by the user is not lowered, and the flag stops
                            // the later gain from unmuting it.
                            if (!isMuted()) {
                                setVolume(MuteHelper.DUCK_VOLUME);
                                shouldUnMuteAfterDucking = true;
                            } else {
                                shouldUnMuteAfterDucking = false;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            LogManager.log(TAG, "Audio focus loss transient");
                            // On Fire TV a transient loss mutes instead of pausing. In both cases
                            // the flag lets the next gain resume.
                            if (Utils.isFireTV(getContext())) {
                                mute();
                            } else {
                                pause();
                            }
                            lostFullAudioFocus = true;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            LogManager.log(TAG, "Audio focus loss");
                            // A permanent loss gives up the focus request as well, so the next
                            // requestAudioFocus call asks the system again.
                            stopAudioFocus();
                            lostFullAudioFocus = true;
                            if (!isPaused()) {
                                pause();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Method that returns if the player should react to audio focus changes right now.
     * @return true if it reacts in the background, or if it is in the foreground.
     */
    private boolean reactToAudioFocus() {
        // Returns true whenever the background flag is set. Otherwise it returns true only while
        // in the foreground.
        if (reactToAudioFocusInTheBackground)
            return reactToAudioFocusInTheBackground;
        else
            return !isInBackground;
    }

    /**
     * Checks the incoming event in order to register or unregister the becoming noisy receiver.
     * @param eventType Int representing the event received to trigger.
     */
    private void handleBecomeNoisyReceiver(int eventType) {
        switch (eventType) {
            // Unregistering uses whatever context is stored now, so it has to be the same context
            // that registered the receiver. Android throws if the receiver was registered
            // elsewhere.
            case 21:
                if (myNoisyAudioStreamReceiver != null) {
                    // With no binding context set, the view's own context is used and kept, so
                    // later register and unregister calls use the same one.
                    if (bindingContextForReceivers == null) {
                        bindingContextForReceivers = getContext();
                    }

                    bindingContextForReceivers.unregisterReceiver(myNoisyAudioStreamReceiver);
                    myNoisyAudioStreamReceiver = null;
                }
                break;
            case 22:
                // The null check makes registration happen once, even if event 22 fires
                // repeatedly. Event 21 clears the field so it can register again.
                if (myNoisyAudioStreamReceiver == null) {
                    intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();

                    if (bindingContextForReceivers == null) {
                        bindingContextForReceivers = getContext();
                    }

                    bindingContextForReceivers.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
                }
                break;
        }
    }

    /**
     * Broadcast receiver that pauses the playback when the audio becomes noisy.
     *
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Becoming noisy is the system broadcast sent when audio output is about to move to
            // the speaker, for example when headphones are unplugged. Playback pauses instead of
            // continuing out loud.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    }

    public void signalLogicalPause(){
    }

    public void signalLogicalResume(){
    }

    public void setMediaResource(MediaResource item){
        this.mMediaResource = item;
    }

    @Override
    public void onListenerRegistered() {
        // A new registration starts without ad data, so a postroll count from an earlier session
        // cannot hold back event 28.
        adsCount = null;
        latestAdInfo = null;
    }

    @Override
    public void onAdEvent() {
        // Nothing to do
    }

    @Override
    public void onAdsError(String s) {
        // Nothing to do
    }

    @Override
    public void onAdsInitialized() {
        // Nothing to do
    }

    @Override
    public void onAdsTrackProgress(int i) {
        // Nothing to do
    }

    @Override
    public void onAdsLoaded(AdsCount adsCount) {
        this.adsCount = adsCount;
    }

    @Override
    public void onAdsStarted(AdsInfo currentAdInfo) {
        // An ad needs audio focus of its own, because the focus listener ignores changes while
        // isAdPlaying is true.
        latestAdInfo = currentAdInfo;
        requestAudioFocus();
    }

    @Override
    public void onAdsEnded() {
        // Focus follows the ad: it is released when the ad ends or pauses and requested again on
        // resume.
        stopAudioFocus();
    }

    @Override
    public void onAdBreakStarted() {
        // Nothing to do
    }

    @Override
    public void onAllPostrollsEnded() {
        // Nothing to do
    }

    @Override
    public void onPauseContentRequested() {
        // Nothing to do
    }

    @Override
    public void onResumeContentRequested() {
        // Nothing to do
    }

    @Override
    public void onAdsPlayheadUpdate(int adsTimePosition) {
        // Nothing to do
    }

    @Override
    public void onAdsTapped() {
        // Nothing to do
    }

    @Override
    public void onAdsPaused() {
        stopAudioFocus();
    }

    @Override
    public void onAdsResumed() {
        requestAudioFocus();
    }

    private void fireAllPlaybackCompleteIfNoPostrolls() {
        LogManager.log(TAG, "fireAllPlaybackCompleteIfNoPostrolls() ");

        // Unless there is a postroll, fire the final VOD complete
        if (adsCount == null || !adsCount.hasPostrolls()) {
            // Event 28 fires here only when no ad count was loaded or it reports no postrolls.
            // Otherwise onAdBreakEnded fires it after the last postroll, so each playback gets it
            // from one path.
            fireEvent(28);
            LogManager.log(TAG, "fireAllPlaybackCompleteIfNoPostrolls() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
        }
    }

    @Override
    public void onAdBreakEnded() {
        LogManager.log(TAG, "onAdsEnded() ");

        // A break that ended without any ad having started carries no postroll info, so nothing is
        // fired.
        if (latestAdInfo == null) {
            return;
        }

        // The break that ends with the last postroll is the one that completes the whole playback.
        if (latestAdInfo.isLastPostroll()) {
            fireEvent(28);
            LogManager.log(TAG, "onAdBreakEnded() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
        }
        // Cleared after every break so a later break cannot reuse this ad's info. onAdsStarted
        // sets it again.
        latestAdInfo = null;
    }

    /**
     * Returns a list with all possible quality levels, in no particular order.
     *
     * @return The list of quality levels you can use.
     */
    public abstract List<QualityLevel> getQualityLevels();

    /**
     * Returns an instance of the AmpBasePlayer object.
     *
     * @return The AmpBasePlayer associated to this VideoPlayerView instance, or null.
     */
    public AmpBasePlayer getAmpBasePlayer() {
        return null;
    }

    /**
     * Returns the buffer available.
     *
     * @return Length of the buffer.
     */
    public long getBufferAvailable() {
        return 0;
    }

    /**
     * Returns the URL of the current segment.
     *
     * @return The current segment URL, or null.
     */
    public String getCurrentSegmentUrl() {
        return null;
    }

    /**
     * Returns the latency.
     *
     * @return The latency.
     */
    public long getLatency() {
        return 0;
    }

    /**
     * Returns the current playback play rate (normal rate is 1).
     *
     * @return The current playback rate.
     */
    public float getPlaybackRate() {
        return 1;
    }

    /**
     * Returns the PTS of the last segment played.
     *
     * @return Last segment played PTS, or 0.
     */
    public long getLastPTS() {
        return 0;
    }

    /**
     * Returns the currently set looper for processing events on the player.
     *
     * @return The looper currently associated to the player, or null.
     */
    public Looper getCurrentLooper() {
        return null;
    }

    /**
     * Returns the HTTP response header.
     *
     * @return The header associated to the current request.
     */
    public Map<String, List<String>> getResponseHeader() {
        return null;
    }

    public int getSelectionOverride() {
        return -1;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        // Nothing to do here
    }

    /**
     * Sets the download request provider to be used by the video.
     *
     * @param provider The download request provider.
     */
    public void setDownloadRequestProvider(DownloadRequestProvider provider) {
        // Nothing to do here
    }

    /**
     * Sets the hardware seeking protection.
     *
     * @param useEvents Whether the protection is enabled.
     */
    public void setHardwareSeekingProtection(boolean useEvents) {
        // Nothing to do here
    }

    /**
     * Clears the render buffer for the video player.
     */
    public void clearRenderBuffer() {
        // Nothing to do here
    }

    /**
     * Sets the new playback rate and pitch for the player.
     *
     * @param playbackRate playback rate.
     * @param playbackPitch pitch rate.
     */
    public void setPlaybackRate(float playbackRate, float playbackPitch) {
        // Nothing to do here
    }

    /**
     * Switches to the audio track defined as parameter.
     *
     * @param streamIndex Numeric index of the track to be switched to.
     */
    public abstract void switchAudioTrack(int streamIndex);

    /**
     * Feeds the Player with the data for subtitling requested.
     *
     * @param textSources All the captions and logical names of their assets, joined together.
     */
    public void loadExternalVTTResources(SideloadedCaptionsData... textSources) {
    }

    /**
     Returns the available tracks of audio in the current stream playing.

     @return  Audio tracks available.
     */
    public abstract TrackGroupArray getAvailableAudioTracks();

    /**
     Returns the index of the currently selected track.
     */
    public abstract int getCurrentAudioTrackIndex();

    /**
     * Switches down to the adjacent quality level.
     */
    public abstract void switchBitrateDown() throws Exception;

    /**
     * Switches up to the adjacent quality level.
     */
    public abstract void switchBitrateUp() throws Exception;

    /**
     * Returns the bitrate for a stream index.
     *
     * @return Bitrate of the stream index.
     */
    public abstract int getBitrateByIndex(int streamIndex);

    /**
     * Returns the quantity of the bitrates present on the current stream.
     *
     * @return Quantity of bitrate currently.
     */
    public abstract int getBitratesCount();

    /**
     * Returns the stream index of a bitrate.
     *
     * @param bitrate Bitrate to be trasnformd to a stream index.
     */
    public abstract int getIndexByBitrate(int bitrate);

    /**
     * Sets the starting bitrate index.
     */
    public abstract void setStartingBitrateIndex(int indexBitrate);

    /**
     * Activates or disables the manual switching of the player.
     *
     * @param isManualSwitching Switching type.
     */
    public abstract void setManualSwitching(boolean isManualSwitching);

    /**
     * Sets the mode for netSession usage.
     *
     * @param netSessionMode Set netsession usage mode. 0 for disabled,
     *                           1 for allowed, 2 for required.
     */
    public abstract void setNetSessionMode(int netSessionMode);

    /**
     * Sets the fullscreen operation mode for the player screen. Possible values are {@link #FULLSCREEN_MODE_KEEP_ASPECT_RATIO},
     * {@link #FULLSCREEN_MODE_TOTAL} and {@link #FULLSCREEN_MODE_NONE}.
     *
     * @see #FULLSCREEN_MODE_KEEP_ASPECT_RATIO
     * @see #FULLSCREEN_MODE_TOTAL
     * @param mode Integer for the mode, value must be one of the three options specified here.
     */
    public abstract void setFullScreenMode(int mode);

    /**
     * Defines the buffer size of the video.
     *
     * @param bufferSize Buffer size defined by the caller.
     */
    public abstract void setVideoBufferSize(int bufferSize);


    /**
     * Gets the exact stream position a long numberwith milliseconds, for advanced usage.
     *
     * @return The current stream position, with millis, as a long.
     */
    public abstract long getCurrentStreamPositionMS();

    /**
     * Gets the current stream position as date.
     *
     * @return Date corresponding to the current stream position.
     */
    public abstract Date getCurrentStreamPositionAsDate();

    /**
     * Switches the quality of the player to a specific quality level available on the
     *  current stream.
     *
     * @param streamIndex Index of the stream to be found.
     */
    public abstract void setQualityLevel(int streamIndex);

    /**
     * Does nothing in this class.
     *
     * @param encodedAudio Whether the format change should be forced.
     */
    public void setForceFormatChange(boolean encodedAudio) {
        //Does nothing
    }

    /**
     * Utilize hardware video decoding (OMX). Does nothing in this class.
     */
    public void setForceOMXdecoding(boolean overrideSoftwareDecoding) {
        // Do nothing
    }

    /**
     * Sets the rebuffering mode for the viewer.
     *
     * @param rebufferingMode Should be one of the following values.<br/>
     *                        {@link #MEDIA_REBUFFERING_MODE_AUTOMATIC}, {@link #MEDIA_REBUFFERING_MODE_MANUAL}
     */
    public void setRebufferingMode(int rebufferingMode) {
        // Do nothing
    }

    /**
     * Defines the rebuffering size.
     *
     * @param amount Rebuffering size.
     */
    public void setRebufferingSize(int amount) {
        // Do nothing
    }

    /**
     * Sets if buffering should be used when starting. Does nothing in this class.
     * @param set Whether buffering is used when starting.
     */
    public void setUseBufferingWhenStarting(boolean set) {
        // Do nothing
    }

    public void setDropWrongTimestampPacketsMode(int mode) {
        //Do nothing
    }
}
