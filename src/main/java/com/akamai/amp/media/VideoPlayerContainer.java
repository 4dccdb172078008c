package com.akamai.amp.media;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.akamai.amp.config.AMPConfig;
import com.akamai.amp.config.AMPConfigLoader;
import com.akamai.amp.config.Config;
import com.akamai.amp.exoplayer2.DefaultLoadControl;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.util.EventLogger;
import com.akamai.amp.media.elements.AMPFeedLoader;
import com.akamai.amp.media.elements.DRMKey;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.Source;
import com.akamai.amp.media.elements.loaders.PMDFactoryLoader;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.errors.IErrorBeacon;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.amp.media.networking.IConnectionSwitchCallback;
import com.akamai.amp.media.networking.NetworkSwitchingBroadcastReceiver;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.parser.feed.MediaParser;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.poster.Poster;
import com.akamai.amp.utils.AbortListener;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.akamai.amp.utils.autorecovery.StreamAutorecovery;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Container for video players in all modes
 */
public class VideoPlayerContainer extends FrameLayout implements AMPFeedLoader.AMPFeedLoaderListener, IErrorBeacon,
        IConnectionSwitchCallback, MediaController.MediaPlayerControl, IPlayerEventsListener, AbortListener {

    // mode for setting player engine, can be call with setDefaultMode() to control player capabilities
    public static final int MODE_NONE = 0;
    public static final int MODE_SOFTWARE = 1;
    public static final int MODE_HARDWARE = 2;
    public static final int MODE_HARDWARE_ADVANCED = 3;
    public static final int MODE_NATIVE_BASIC = 4;
    public static final int MODE_EXO = 5;
    public static final int MODE_AUTOMATIC = 10;

    private static final String TAG = "VideoPlayerContainer";
    private static String latestPoster;

    public static boolean isAppInBackground = false;

    private AMPConfigLoader ampConfigLoader;

    private int mCurrentMode = MODE_NONE;  //  current mode. one of VideoPlayerContainer.MODE_* constants

    private VideoPlayerView mVideoPlayerView = null;
    private StreamAutorecovery mStreamAutorecovery = null;

    private FeedParser mFeedParser = null;
    private boolean isRemoteConfigAvailable = false;

    private MediaResource mediaResource;

    private Poster poster = null;
    private String posterURL = "";

    private Listeners<VideoPlayerContainerCallback> mCallbacks = new Listeners<VideoPlayerContainerCallback>();

    /**
     * Interface to receive callbacks for VideoPlayerContainer
     */
    public interface VideoPlayerContainerCallback {

        /**
         * Called when the resource is ready for playback.
         * @param mediaResource
         */
        void onResourceReady(MediaResource mediaResource);

        /**
         * Called when an error occurs while loading the resource.
         * @param error
         * @param exception
         */
        void onResourceError(ErrorType error, Exception exception);

        /**
         * Called once the video player view has been created
         */
        void onVideoPlayerCreated();
    }

    public VideoPlayerContainer(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private IConnectionSwitchCallback connCallback;
    protected Player.EventListener exoEventsListener;

    // rate, in seconds, of the reconnection attempts
    private int attemptsRateInSeconds;

    // maximum number of reconnection attempts
    private int maxConnectionAttempts;
    private boolean gotDisconnected;
    private boolean retryOnConnectionChangesOnly;
    /**
     * Field initializers run in declaration order, and maxConnectionAttempts is still 0 at this
     * point, so this starts at 0. onPlaybackBackNormal later sets it to the value given to
     * enableAutoRecovery.
     */
    private int attemptsRemaining = maxConnectionAttempts;

    private boolean isNetworkSwitchReceiverRegistered = false;
    private NetworkSwitchingBroadcastReceiver networkSwitchReceiver;

    protected LicenseManager mLicenseManager;
    private boolean abort;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Log.i("AMP SDK", "Akamai AMP SDK Android v9.3.0 is starting, using Exo v2.11.4");
        Log.i("AMP SDK", "App name: " + Utils.getApplicationName(getContext()));
        Log.i("AMP SDK", "App version: " + Utils.getApplicationVersion(getContext()));
        Log.i("AMP SDK", "Device:");
        Log.i("AMP SDK", Utils.getDeviceInfo());
    }

    /**
     * Config and AMPPreSettings are process-wide singletons. Constructing any container clears
     * them, so config, header, user agent and buffer settings must be applied after the last
     * container is constructed.
     */
    private void init(Context context) {
        abort = false;
        Config.getConfig().clearConfig();
        AMPPreSettings.getPreSettingsInstance().flush();
        mLicenseManager = new LicenseManager(context, this);
    }

    /*
BEGIN Config Methods
*/

    /***
     *
     * Sets an URL to read config data
     * @param configURL
     * The URL address to get the config
     */
    public void setConfig(String configURL){
        isRemoteConfigAvailable = true;
        Config.getConfig().configURL = configURL;

    }

    public void setConfigData(String configJsonData){
        Config.getConfig().isLocalJson = true;
        Config.getConfig().configJsonData = configJsonData;
    }

    public void setConfig(AMPConfig ampConfig){
        ampConfig.assignConfigToPlayer();
        Config.getConfig().isRemoteConfig = false;
    }

    /***
     * Retrieves all loaded config data
     *
     * @return config
     */
    public Config getConfig(){
        return Config.getConfig();
    }
    /*
END Config Methods
*/

    /***
     *
     * Aborts the playback, pauses the video and abort movie
     * remains paused when a resume is called
     * @param abort
     * True to abort, false to resume
     */
    public void abortPlayback(boolean abort) {
        // The flag is kept even before a view exists. onMediaResourceReady replays it once the
        // view is created, and abortActionCompleted clears it.
        this.abort = abort;
        if(mVideoPlayerView != null) {
            queueAbortRequest();
        }
    }

    // get methods

    /**
     * Gets the players
     *
     * @return VideoPlayer
     */
    public VideoPlayerView getVideoPlayer() {
        // Returns null until onVideoPlayerCreated has fired, and again after a reset.
        if (mVideoPlayerView == null) {
            LogManager.error(TAG, "The call to getVideoPlayer() should be done after VideoPlayerContainerCallback().onVideoPlayerCreated() has being fired, not before");
        }

        return mVideoPlayerView;
    }

    /**
     * Checks if the video player instance is available
     *
     * @return True when the video player is available
     */
    public boolean isVideoPlayerViewAvailable(){

        return mVideoPlayerView != null;
    }

    /**
     * Gets current players
     *
     * @return VideoPlayer
     */
    public VideoPlayerView getAudioPlayer(){
        // The same instance as getVideoPlayer(); audio-only streams use the same view.
        return mVideoPlayerView;
    }

    /**
     * Change default mode
     * @param mode mode to use, one of VideoPlayerContainer.MODE_* constants
     */
    public void setDefaultMode(int mode) {
        // The mode is still processed; the call only logs.
        if (mode == MODE_AUTOMATIC) {
            LogManager.error(TAG, "Avoid calling setDefaultMode() with MODE_AUTOMATIC, the SDK does that automatically for you");
        }
        mCurrentMode = processMode(mode);
    }

    /***
     * Creates the video player view for the current mode
     */
    private void createVideoPlayerView() {
        // Stops and detaches the current view before setMode adds and assigns a new one.
        if(isVideoPlayerViewAvailable()) {
            mVideoPlayerView.removeEventsListener(this);
            mVideoPlayerView.stop();
            Utils.tryRemoveFromParent(getVideoPlayer());
        }
        asignVideoPlayerViewBasedOnMode(mCurrentMode);
    }

    /**
     * Playback is stopped before the view is detached. Nulling the field makes later calls see no
     * player.
     */
    private void resetVideoPlayerView() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stop();
            removeVideoViews();
            mVideoPlayerView = null;
        }
    }

    /***
     * Processed mode according the platform
     * @param mode
     */
    private int processMode(int mode) {
        if (mode == MODE_NONE) {
            LogManager.error(TAG, "Incorrect mode selected (NONE), setting to AUTOMATIC");
            mode = MODE_AUTOMATIC;
        }

        //If is kindle fire, then check either MODE_NATIVE_BASIC or MODE_HARDWARE_ADVANCED
        if(mode == MODE_AUTOMATIC && isKindleFire() && isFireOsVersion4OrBelow()){

            // If is kindle fire, if isPmd is MODE_NATIVE_BASIC else MODE_HARDWARE_ADVANCED
            if(isPmd()) {
                mode = MODE_NATIVE_BASIC;
            }else {
                mode = MODE_HARDWARE_ADVANCED;
            }

        } else if(mode == MODE_AUTOMATIC && Utils.isAndroid41_orAbove()){
            mode = MODE_EXO;
        }

        if (mode == MODE_AUTOMATIC) {
            //If is not kindle fire
            //If is not Android 4.1+
            mode = checkSetOldModes(mode);
        }
        // An explicit mode other than NONE or AUTOMATIC is returned unchanged.
        return mode;
    }

    public boolean isFireOsVersion4OrBelow() {
        return false;
    }

    /***
     * Fallback mode selection for older Android versions
     * @param mode
     * @return
     */
    private int checkSetOldModes(int mode) {
        //If is not Android 4.0..3
        if((mode == MODE_HARDWARE_ADVANCED) && !Utils.isAndroid40_orAbove()) {
            if(mode == MODE_HARDWARE_ADVANCED) {
                return MODE_HARDWARE;
            }

            //Number of available cores, SOFTWARE is possible if 2 or more
            if (Runtime.getRuntime().availableProcessors() > 1) {
                return MODE_SOFTWARE;
            }
            return MODE_HARDWARE;
        }
        return mode;
    }

    /**
     * Assignation of players view acording to mode
     *
     * @param mode VideoPlayerContainer mode of playback capability
     */
    private void asignVideoPlayerViewBasedOnMode(int mode) {

        // The new view is created and added before the callbacks fire, so getVideoPlayer() is
        // non-null inside onVideoPlayerCreated.
        setMode(mode);
        requestLayout();
        forceLayout();
        onVideoPlayerCreated();
    }

    /**
     * Switch based on concrete modes by user selection
     * @param mode required mode
     */
    private void setMode(int mode){
        // Only the five concrete modes are accepted. MODE_NONE, MODE_AUTOMATIC or any other value
        // throws, so callers pass the result of processMode.
        if(mode == MODE_EXO){
            setExoBasedDecoding();
        } else if(mode == MODE_HARDWARE_ADVANCED){
            setHardwareAdvancedDecoding();
        } else if(mode == MODE_NATIVE_BASIC){
            setNativeBasic();
        } else if (mode == MODE_SOFTWARE) {
            // On Android 6.0+ SOFTWARE and HARDWARE are replaced by HARDWARE_ADVANCED.
            // mCurrentMode is updated too, so getMode reports the engine actually created.
            if (Utils.isAndroid6_orAbove()) {
                Log.e(TAG, "Software mode is not available for Android 6.0+");
                Log.d(TAG, "Switching to Hardware Advanced Mode");
                mCurrentMode = MODE_HARDWARE_ADVANCED;
                setHardwareAdvancedDecoding();
            }
            else
                setSoftwareDecoding();
        } else if (mode == MODE_HARDWARE) {
            if (Utils.isAndroid6_orAbove()) {
                Log.e(TAG, "Hardware mode is not available for Android 6.0+");
                Log.d(TAG, "Switching to Hardware Advanced Mode");
                mCurrentMode = MODE_HARDWARE_ADVANCED;
                setHardwareAdvancedDecoding();
            }
            else
                setHardwareDecoding();
        } else {
            throw new IllegalStateException("Invalid mode selected: " + mode +
                    "\nCall VideoPlayerContainer.setDefaultMode() with the appropriate VideoPlayerContainer.MODE constant");
        }
    }

    /**
     * Checks if is kindlefire version, when it is true
     * verify software or hardware decoding usage
     * @return
     */
    public static boolean isKindleFire() {
        // Case-sensitive exact match on the manufacturer; the model must be "Kindle Fire" or begin
        // with "KF".
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;

        if(manufacturer.equals("Amazon") && (model.equals("Kindle Fire")
                || model.startsWith("KF"))) {
            return true;
        }
        return false;
    }

    /***
     *
     * @return True if is pmd, false in another case
     */
    public boolean isPmd(){
        // False when no resource is pending. mediaResource is nulled after onMediaResourceReady,
        // so this only reflects a resource between load and ready.
        return mediaResource != null && PMDFactoryLoader.canHandle(mediaResource);
    }

    /**
     * Removes all children of this container, the constraint is that they are VideoPlayerViews
     */
    private void removeVideoViews(){
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof VideoPlayerView) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Gets the selected mode, be aware that if you selected automatic it can choose a different one at runtime depending on the stream capabilities
     * @return Current playback mode
     */
    public int getMode() {
        return mCurrentMode;
    }

    private void setSoftwareDecoding(){
        mVideoPlayerView = new VideoPlayerViewSoftware(getContext(), mLicenseManager);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mVideoPlayerView, flp);
        Log.d(TAG, "Created player using Software based engine");
    }

    private void setHardwareDecoding(){
        mVideoPlayerView = new VideoPlayerViewHardware(getContext(), mLicenseManager);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mVideoPlayerView, flp);
        Log.d(TAG, "Created player using Hardware based engine");
    }

    private void setNativeBasic() {
        mVideoPlayerView = new VideoPlayerViewNativeBasic(getContext(), mLicenseManager);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mVideoPlayerView, flp);
        Log.d(TAG, "Created player using Android Native based engine");
    }

    private void setHardwareAdvancedDecoding(){
        mVideoPlayerView = new VideoPlayerViewHardwareAdvanced(getContext(), mLicenseManager);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mVideoPlayerView, flp);
        Log.d(TAG, "Created player using Hardware Advanced based engine");
    }

    private void setExoBasedDecoding(){
        // Unlike the other engines, this sets mCurrentMode itself, so getMode reports MODE_EXO
        // however this was reached. exoEventsListener is only passed at construction;
        // setExoEventsListener does not forward a later value to an existing view.
        mCurrentMode = MODE_EXO;
        mVideoPlayerView = new VideoPlayerViewExo(this, mLicenseManager, exoEventsListener);
        mVideoPlayerView.setErrorBeacon(this);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mVideoPlayerView, flp);
        Log.d(TAG, "Created player using Exo engine");
    }

    /*
LowLatency methods
*/
    public void setRequestHeaders(HashMap<String, String> headers) {
        // These values are stored in AMPPreSettings, which init flushes, so set them after
        // construction and before the player is created.
        AMPPreSettings.getPreSettingsInstance().setHttpHeaders(headers);
    }

    public void setUserAgent(String userAgent) {
        AMPPreSettings.getPreSettingsInstance().setUserAgent(userAgent);
    }

    public void allowChunklessPreparation(boolean allowChunklessPreparation) {
        AMPPreSettings.getPreSettingsInstance().setAllowChunklessPreparation(allowChunklessPreparation);
    }

    /**
     *
     * @param minibuffer Milliseconds
     * @param maxBuffer Milliseconds
     * @param minBufferAfterRebuffer Milliseconds
     * @param maxBufferAfterTeleport Milliseconds
     */
    public DefaultLoadControl setBufferDimensions(int minibuffer, int maxBuffer, int minBufferAfterRebuffer, int maxBufferAfterTeleport) {
        // All durations are in milliseconds. The result becomes the shared load control and is
        // also returned.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setBufferDurationsMs(minibuffer, maxBuffer, minBufferAfterRebuffer, maxBufferAfterTeleport);
        DefaultLoadControl defaultLoadControl = builder.createDefaultLoadControl();
        AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(defaultLoadControl);
        return defaultLoadControl;
    }

    /**
     *
     * @param minibuffer Milliseconds
     * @param targetBufferBytes Target buffer size in bytes
     * @param maxBuffer Milliseconds
     * @param minBufferAfterRebuffer Milliseconds
     * @param maxBufferAfterTeleport Milliseconds
     */
    public DefaultLoadControl setBufferDimensions(int minibuffer, int targetBufferBytes, int maxBuffer, int minBufferAfterRebuffer, int maxBufferAfterTeleport) {
        // targetBufferBytes is the second parameter but is applied separately from the durations.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setBufferDurationsMs(minibuffer, maxBuffer, minBufferAfterRebuffer, maxBufferAfterTeleport);
        builder.setTargetBufferBytes(targetBufferBytes);
        DefaultLoadControl defaultLoadControl = builder.createDefaultLoadControl();
        AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(defaultLoadControl);
        return defaultLoadControl;
    }

    /**
     *
     * @param defaultLoadControl The `DefaultLoadControl` to apply to the player.
     */
    public void setDefaultLoadControl(DefaultLoadControl defaultLoadControl) {
        AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(defaultLoadControl);
    }

    public DefaultLoadControl getDefaultLoadControl() {
        return AMPPreSettings.getPreSettingsInstance().getDefaultLoadControl();
    }

    public void turnOnLowLatency(boolean enabled, int targetLowLatencyBuffer, int maxLowLatencyBuffer) {
        AMPPreSettings.getPreSettingsInstance().turnOnLowLatency(enabled);
        AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().setTargetLowLatencyBuffer(targetLowLatencyBuffer);
        AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().setMaxLowLatencyBuffer(maxLowLatencyBuffer);
        // With the defaults this is setBufferDimensions(3000, 10000, 3000, 1500). The last value
        // uses integer division, so 2501 gives 1250.
        setBufferDimensions(targetLowLatencyBuffer, maxLowLatencyBuffer, targetLowLatencyBuffer, targetLowLatencyBuffer / 2);
    }

    /**
     *
     * @param listener The `Player.EventListener` that will handle the ExoPlayer events.
     */
    public void setExoEventsListener(Player.EventListener listener) {
        exoEventsListener = listener;
    }

    /**
     * Enables the lowLatency settings on the player, make sure this is called before feed is loaded! (uses default jitter buffer of 3000ms/10000ms)
     */
    public void turnOnLowLatency(boolean enabled) {
        // Defaults: 3000 ms target, 10000 ms maximum.
        turnOnLowLatency(enabled, 3000, 10000);
    }//turnOnLowLatency

    /*
END LowLatency methods
*/
    /*
BEGIN Listeners methods
*/
    @Override
    public boolean onPlayerEvent(int eventId) {
        // Returns true for every event id; only ids 3 and 23 have an effect here.
        if(eventId == 3){
            // first frame rendered
            checkRemovePoster();
        }
        else if(eventId == 23){
            // media source released
            unregisterNetworkSwitchReceiver();
            if(mVideoPlayerView != null)
                mVideoPlayerView.removeEventsListener(this);
        }
        return true;
    }

    @Override
    public void onErrorTriggered() {
        //Nothing to apply here in container
    }

    /***
     * Extended events for UI implementation
     * @param eventId
     * @param rendererIndex
     * @param periodIndex
     * @return
     */
    @Override
    public boolean onPlayerExtendedEvent(int eventId, int rendererIndex, int periodIndex) {
        return false;
    }

    /**
     * Removes Poster when video is ready to play
     */
    private void checkRemovePoster(){
        // Audio-only streams keep the poster, since no video frame replaces it.
        if(isVideoPlayerViewAvailable() && !getVideoPlayer().isAudioOnly())
            removePoster();
    }

    /*
END Listeners methods
*/

    /*
BEGIN Lifecycle methods
*/

    /***
     * Destroy resources on Fragment being destroyed
     */
    public void onDestroy() {
        // isAppInBackground is static and shared by every container.
        isAppInBackground = false;
        unregisterNetworkSwitchReceiver();
        if (mStreamAutorecovery != null) {
            mStreamAutorecovery.cancel();
            mStreamAutorecovery = null;
        }
        if (mVideoPlayerView == null) {
            return;
        }
        mVideoPlayerView.onDestroy();
    }

    public void onPause(){
        isAppInBackground = true;
        if(mVideoPlayerView != null)
            mVideoPlayerView.onPause();
    }

    public void onResume(){
        isAppInBackground = false;
        if(mVideoPlayerView != null)
            mVideoPlayerView.onResume();
    }
    /*
END Lifecycle methods
*/

    /*
START Auto-recovery methods
*/

    @Override
    public void onConnect() {
        LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onConnect()");

        gotDisconnected = false;
        // Every reconnect triggers recovery; a disconnect only records the flag.
        doAutoRecovery();
    }

    @Override
    public void onDisconnect() {
        LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onDisconnect()");

        gotDisconnected = true;
    }

    // this is only for exo
    public void doAutoRecovery() {
        // Only the Exo engine recovers. READY is left alone; any other state re-prepares playback.
        if(mVideoPlayerView != null && mVideoPlayerView instanceof VideoPlayerViewExo){
            VideoPlayerViewExo exo = (VideoPlayerViewExo)mVideoPlayerView;
            int playbackState = exo.getPlaybackState();
            if(playbackState == Player.STATE_READY){
                Log.e(TAG, "ExoState: "+EventLogger.getStateString(playbackState)+", letting Exo continue");
            }else {
                Log.e(TAG, "ExoState: "+EventLogger.getStateString(playbackState)+", re-initializing Exo");
                exo.preparePlayback();
            }
        }

    }

    public void enableStreamAutoRecovery(String streamUrl, long attemptsRate){
        if (mStreamAutorecovery != null) {
            mStreamAutorecovery.cancel();
        }
        mStreamAutorecovery = new StreamAutorecovery(this, streamUrl, attemptsRate);
    }

    /***
     * When you call enableAutoRecovery() without parameters it autorecovers on connection changes only.
     * @param maxAttempts
     * Maximum number of reconnection attempts
     **/
    public void enableAutoRecovery(int maxAttempts, int attemptsRate) {
        LogManager.log(TAG, "Enabled internet autorecovery, maxConnectionAttempts: " + maxAttempts + ", attemptsRateInSeconds" + attemptsRate);

        // attemptsRemaining is not reset by this call.
        maxConnectionAttempts = maxAttempts;
        attemptsRateInSeconds = attemptsRate;
        retryOnConnectionChangesOnly = false;
        registerNetworkSwitchReceiver();
    }

    public void enableAutoRecovery() {
        LogManager.log(TAG, "Enabled internet autorecovery");

        retryOnConnectionChangesOnly = true;
        registerNetworkSwitchReceiver();
    }

    public void enableAutoRecovery(IConnectionSwitchCallback callback) {
        LogManager.log(TAG, "Enabled internet autorecovery with callback " + callback);

        // The given callback replaces this container as the receiver's target, so this class's
        // onConnect and onDisconnect no longer run.
        registerNetworkSwitchReceiver(callback);
    }

    private void registerNetworkSwitchReceiver() {
        registerNetworkSwitchReceiver(this);
    }

    private void registerNetworkSwitchReceiver(IConnectionSwitchCallback connCallback) {
        //Attempting to register a new IConnectionSwitchCallback
        this.connCallback = connCallback;

        // One receiver per container. Later calls only swap its callback, so it is never
        // registered twice.
        if (networkSwitchReceiver == null) {
            networkSwitchReceiver = new NetworkSwitchingBroadcastReceiver(connCallback);
            isNetworkSwitchReceiverRegistered = registerNetworkSwitchReceiver(getContext(), networkSwitchReceiver);
        } else {
            //Avoid creating a new instance, re-use the current one
            networkSwitchReceiver.setCallback(connCallback);
        }
    }

    private boolean registerNetworkSwitchReceiver(Context context, NetworkSwitchingBroadcastReceiver networkSwitchReceiver) {
        boolean success = false;
        try {
            if (context != null && networkSwitchReceiver != null) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered on the application context so it outlives the caller's context.
                // Unregistering must use the same application context, as
                // unregisterNetworkSwitchReceiver does.
                context.getApplicationContext().registerReceiver(networkSwitchReceiver, filter);
                success = true;
            }
        } catch (ReceiverCallNotAllowedException e) {
            // registration not allowed from this context, report it as not registered
        }
        // False when the context or receiver is null or registration is refused; unregister then
        // skips unregisterReceiver.
        return success;
    }

    public void unregisterNetworkSwitchReceiver() {
        try {
            Context context = getContext().getApplicationContext();
            if ((isNetworkSwitchReceiverRegistered && networkSwitchReceiver != null) && context != null) {
                context.unregisterReceiver(networkSwitchReceiver);
                isNetworkSwitchReceiverRegistered = false;
            }
        } catch (IllegalArgumentException ex) {
            LogManager.error(TAG, "unregisterNetworkSwitchReceiver() " + ex);
        } finally {
            // The receiver is dropped even if unregistering threw, so the next registration builds
            // a new instance. connCallback is kept for enableAutoRecoveryIfPreviouslyRegistered.
            networkSwitchReceiver = null;
        }
    }


    public void enableAutoRecoveryIfPreviouslyRegistered() {
        enableAutoRecoveryIfPreviouslyRegistered(connCallback);
    }

    public void enableAutoRecoveryIfPreviouslyRegistered(IConnectionSwitchCallback callback) {
        // Re-enables only when the callback is the same instance registered before. If nothing was
        // registered, it does nothing. The no-argument overload always matches the last registered
        // callback.
        if (connCallback != null) {
            if (connCallback == callback) {
                enableAutoRecovery(callback);
            }
        }

    }

    public void addVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
        // Null and duplicate callbacks are rejected with a log entry instead of an exception.
        if (callback == null) {
            LogManager.error(TAG, "VideoPlayerContainerCallback Error: callback cannot be null");
            return;
        }

        if (mCallbacks.contains(callback)) {
            LogManager.error(TAG, "VideoPlayerContainerCallback Error: callback was already added " + callback);
            return;
        }

        mCallbacks.add(callback);
        LogManager.log(TAG, "VideoPlayerContainerCallback added: " + callback);
    }

    public void removeVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Selects the playback mode and creates the player view for the resource
     * @param mediaResource
     */
    private void selectModeByResource(MediaResource mediaResource) {
        if (mediaResource == null) {
            Log.e(TAG, "selectModeByResource" + "() MediaResource was null");
            return;
        }

        // Fall back to automatic selection if no mode was set before
        if (mCurrentMode == VideoPlayerContainer.MODE_NONE) {
            mCurrentMode = processMode(VideoPlayerContainer.MODE_AUTOMATIC);
        }

        createVideoPlayerView();
    }


    /* Content methods (BEGIN) */


    /**
     * Loads the rss feed asynchronously
     * @param feedURL
     */
    public void setFeedURL(String feedURL) {
        // Runs asynchronously; the result arrives through feedLoaded.
        new AMPFeedLoader(this).execute(feedURL);
    }

    /**
     * Loads the media from config asynchronously
     */
    public void setMediaFromConfig() {
        // A remote URL takes priority over local JSON. With neither set, the media already in
        // Config is used synchronously.
        ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {
            @Override
            public void configLoaded() {
                setMedia(Config.getConfig().media);
            }
        });
        if (isRemoteConfigAvailable) {
            ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
        } else if (Config.getConfig().isLocalJson) {
            ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
        } else {
            ampConfigLoader = null;
            setMedia(Config.getConfig().media);
        }
    }

    /**
     * Loads the feed data from config asynchronously
     */
    public void setFeedDataFromConfig() {
        ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {
            @Override
            public void configLoaded() {
                setFeedData(Config.getConfig().feedData);
            }
        });
        if (isRemoteConfigAvailable) {
            ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
        } else if (Config.getConfig().isLocalJson) {
            ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
        } else {
            ampConfigLoader = null;
            setFeedData(Config.getConfig().feedData);
        }
    }

    /**
     * Loads feed URL from config asynchronously
     */
    public void setFeedURLFromConfig() {
        ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {
            @Override
            public void configLoaded() {
                setFeedURL(Config.getConfig().feedURL);
            }
        });
        if (isRemoteConfigAvailable) {
            ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
        } else if (Config.getConfig().isLocalJson) {
            ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
        } else {
            ampConfigLoader = null;
            setFeedURL(Config.getConfig().feedURL);
        }
    }

    /**
     * Loads rss feed xml data
     * @param feedData
     */
    public void setFeedData(String feedData) {
        // Each call replaces the pending resource. If parsing yields no url, nothing is prepared
        // and no error is reported.
        mediaResource = new MediaResource();
        mFeedParser = new FeedParser();
        mFeedParser.loadFeedFromString(feedData, mediaResource);

        if (mediaResource.getUrl() != null) {
            prepareResource(mediaResource.getUrl());
        }
    }

    /**
     * Set media
     * @param media
     */
    public void setMedia(Media media) {
        mediaResource = new MediaResource();
        initMediaResourceWithMedia(media);

        if (mediaResource.getUrl() != null) {
            prepareResource(mediaResource.getUrl());
        }
    }

    /**
     * Set media data
     * @param mediaData
     */
    public void setMediaData(String mediaData) {
        mediaResource = new MediaResource();
        // The string must hold a JSON object with a "media" member.
        initMediaResourceWithMedia(MediaParser.buildMedia(UtilsParser.getObj("media", UtilsParser.getObjectFromString(mediaData))));

        if (mediaResource.getUrl() != null) {
            prepareResource(mediaResource.getUrl());
        }
    }

    private void initMediaResourceWithMedia(Media media) {
        if (media != null) {
            // Overwrites Config.media, which a later setMediaFromConfig would use.
            Config.getConfig().media = media;
            mediaResource.setTitle(media.getTitle());
            mediaResource.setPoster(media.getPoster());

            mediaResource.setDuration(media.getDuration());

            mediaResource.setDRMKeys(media.getDrmKeys());
            // The first key's scheme is selected by default; an empty list leaves the scheme
            // unset.
            if (media.getDrmKeys().size() != 0)
                mediaResource.setSelectedScheme(media.getDrmKeys().get(0).getDRMScheme());

            if (media.getMetadata() != null)
                setMetadata(media);
            else
                Log.w(TAG, "Metadata provided is null");

            if (media.getSource() != null)
                setSourcesFromMedia(media);
            else {
                Log.w(TAG, "No sources provided");
                // The error is reported but the caller continues. The url stays null, so
                // prepareResource is skipped.
                onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
            }
        } else {
            Log.e(TAG, "Media provided is null");
            onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
        }
    }

    /* Content methods (END) */

    private void setMetadata(Media media) {
        try {
            JSONObject metadata = new JSONObject(media.getMetadata());
            mediaResource.setMetadata(metadata);
        } catch (JSONException e) {
            // Metadata that is not valid JSON is printed and ignored; loading continues without
            // it.
            e.printStackTrace();
        }
    }

    private void setSourcesFromMedia(Media media) throws NullPointerException {
        String mp4SourceUrl = null;

        // Prefer HLS sources, fall back to MP4
        for (Source source : media.getSource()) {
            // HLS is preferred regardless of order, and within each type the last match wins. For
            // [mp4 A, hls B, hls C] the url becomes C. A source with a null type throws
            // NullPointerException.
            if (source.getType().equals("application/x-mpegURL")) {
                mediaResource.setUrl(source.getSrc());
            } else if (source.getType().equals("video/mp4")) {
                mp4SourceUrl = source.getSrc();
            }
        }

        // Check if we found a valid source to load
        if (mediaResource.getUrl() == null && mp4SourceUrl != null) {
            mediaResource.setUrl(mp4SourceUrl);
        } else if (mediaResource.getUrl() == null) {
            Log.e(TAG, "There are no valid sources to load");
            onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
        }
    }

    @Override
    public void feedLoaded(MediaResource media) {
        // A null feed clears the pending resource without an error callback.
        if (media == null) {
            mediaResource = null;
            return;
        }

        this.mediaResource = media;
        if (this.mediaResource.getUrl() != null)
            prepareResource(this.mediaResource.getUrl());
    }

    /**
     * Configure and set content url
     *
     * @param url     Url link to media resource
     */
    public void prepareResource(String url) {
        // Only this overload stops and removes the current view first. In every prepareResource
        // overload the url is used only when no resource is pending; otherwise it is ignored.
        resetVideoPlayerView();
        if (mediaResource == null)
            mediaResource = new MediaResource(url, null);

        setupPlayback(null);
    }

    /**
     * Configure and set a DRM protected content url
     * @param url       MediaDRM protected stream url
     * @param scheme    MediaDRM protection scheme
     * @param key       Drm License URL for API request
     */
    public void prepareResource(String url, DrmScheme scheme, String key) {
        if (mediaResource == null)
            mediaResource = new MediaResource(url, null);

        // The key is attached to whichever resource is pending, even one created by an earlier
        // call.
        mediaResource.setDRMKey(new DRMKey(key, scheme));
        mediaResource.setSelectedScheme(scheme);
        setupPlayback(null);
    }

    /**
     * Configure and set a DRM protected content url
     * @param url       MediaDRM protected stream url
     * @param extension file extension of the resource
     * @param scheme    MediaDRM protection scheme
     * @param key       Drm License URL for API request
     */
    public void prepareResource(String url, String extension, DrmScheme scheme, String key) {
        if (mediaResource == null) {
            mediaResource = new MediaResource(url, null);
            // The extension applies only when a new resource is created here.
            mediaResource.setExtension(extension);
        }

        mediaResource.setDRMKey(new DRMKey(key, scheme));
        mediaResource.setSelectedScheme(scheme);
        setupPlayback(null);
    }

    /**
     * Configure and set content url
     *
     * @param url     Url link to media resource
     * @param mimeType mime type of the resource
     */
    public void prepareResource(String url, String mimeType) {
        if (mediaResource == null)
            mediaResource = new MediaResource(url, null);

        setupPlayback(mimeType);
    }

    public void setupPlayback(final String mimeType) {
        ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {
            @Override
            public void configLoaded() {
                startMediaFactory(mimeType);
            }
        });
        // Config is loaded at most once. When configLoaded is already set, or no config source was
        // given, startMediaFactory runs synchronously on this call.
        if (isRemoteConfigAvailable && !Config.getConfig().configLoaded) {
            ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
        } else if (Config.getConfig().isLocalJson && !Config.getConfig().configLoaded) {
            ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
        } else {
            ampConfigLoader = null;
            startMediaFactory(mimeType);
        }
    }

    private void startMediaFactory(String mimeType) {
        try {
            // Any exception from creating the view or from listener callbacks is reported as
            // VIDEO_PLAYER_CONTAINER_ERROR instead of propagating.
            onMediaResourceReady(mediaResource);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            this.onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, e);
        }
        finally {
            // HttpDownloader keeps the last exception raised by a download. It is fetched and
            // cleared here, so it is reported once, even when onMediaResourceReady succeeded.
            Exception threadException = HttpDownloader.fetchLatestExceptionAndNullify();
            if (threadException != null)
                this.onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, threadException);
        }
    }

    /**
     *
     * @param mediaResource The definitive resource to load
     */
    private void onMediaResourceReady(MediaResource mediaResource) {
        // Order matters here. The JS objects need the resource before the view exists. The view
        // must exist before an abort is replayed, because queueAbortRequest dereferences it.
        // onResourceReady listeners can then reach the player. The poster is added after the view,
        // so FrameLayout draws it on top.
        this.mediaResource = mediaResource;

        setupJSOBjectsInEvaluator();

        selectModeByResource(this.mediaResource);
        if (abort)
            queueAbortRequest();
        onResourceReady(this.mediaResource);

        addPoster();

        if (mVideoPlayerView != null)
            mVideoPlayerView.addEventsListener(this);

        // Dropping the resource means the next prepareResource builds a fresh one from its url. It
        // also means loadPoster shows a poster immediately instead of storing it.
        this.mediaResource = null;
    }

    /***
     * Delegate sendAbort request to the player in order to be executed synch with player events
     */
    private void queueAbortRequest() {
        // Requires a non-null view; both callers check for that first.
        mVideoPlayerView.sendAbortRequest(abort, this);
    }

    /***
     * Associate application and media into Media, if needed
     */
    private void setupJSOBjectsInEvaluator() {
        // The JS objects are created only when a config has been loaded.
        if(Config.getConfig().configLoaded) {
            Config.getConfig().jsEvaluator.createMediaJS(mediaResource);
            Config.getConfig().jsEvaluator.createAppJS(getContext());
        }
    }

    /**
     * Configure and set content url
     *
     * @param url     Url link to media resource
     * @param extention file extension of the resource
     */
    public void prepareResourceWithExtension(String url, String extention) {
        if (mediaResource == null) {
            mediaResource = new MediaResource(url, null);
            // As above, the extension is set only on a newly created resource.
            mediaResource.setExtension(extention);
        }

        setupPlayback(null);
    }

    /**
     * Report an error through the callback
     * @param error
     */
    private void onResourceError(ErrorType error) {
        onResourceError(error, null);
    }

    /**
     * Report an error through the callback
     * @param error
     * @param exception
     */
    protected void onResourceError(ErrorType error, Exception exception) {
        for (VideoPlayerContainerCallback callback : mCallbacks) {
            // Null entries are skipped so one empty slot does not stop the others.
            if (callback == null) {
                continue;
            }
            callback.onResourceError(error, exception);
        }
    }

    @Override
    public void onPlaybackBackNormal() {
        // Restores the retry budget once playback recovers.
        if (attemptsRemaining != maxConnectionAttempts) {
            //Reset
            attemptsRemaining = maxConnectionAttempts;
        }
    }

    private void onResourceReady(MediaResource media) {
        for (VideoPlayerContainerCallback callback : mCallbacks) {
            if (callback == null) {
                continue;
            }
            callback.onResourceReady(media);
        }
    }

    private void onVideoPlayerCreated() {
        for (VideoPlayerContainerCallback callback : mCallbacks) {
            if (callback == null) {
                continue;
            }
            callback.onVideoPlayerCreated();
        }
    }

    /**
     * Poster
     */
    public void loadPoster(String url) {
        // With no pending resource the poster is shown now. Otherwise it is stored on the resource
        // and shown by onMediaResourceReady.
        if (mediaResource == null)
            doPosterLoad(url);
        else
            mediaResource.setPoster(url);
    }

    private void addPoster() {
        String posterURL = mediaResource.getPoster();
        if (posterURL != null)
            doPosterLoad(posterURL);
    }

    public Poster getPoster() {
        return poster;
    }

    /**
     * Calls the poster implementation in order to load the actual image
     * @param posterURL
     */
    private void doPosterLoad(String posterURL) {
        // latestPoster is static and shared by all containers, so loadLatestPoster can restore it
        // on another instance.
        latestPoster = posterURL;
        removePoster();
        poster = new Poster(getContext());
        addView(this.poster);
        this.poster.loadPoster(posterURL);
    }

    public void removePoster() {
        // Removes the poster only if it is still a child of this container.
        if (this.poster != null && this.poster.getParent() == this) {
            removeView(this.poster);
            this.poster = null;
        }
    }

    public void loadLatestPoster() {
        if (latestPoster == null) return;
        doPosterLoad(latestPoster);
    }

    /**
     * MediaPlayerControl
     */
    @Override
    public void start() {
        if(mVideoPlayerView != null){mVideoPlayerView.resume();}
    }

    @Override
    public void pause() {
        if(mVideoPlayerView != null){mVideoPlayerView.pause();}
    }

    /**
     * @return milliseconds
     */
    @Override
    public int getDuration() {
        // The stream duration is in seconds: 90 gives 90000 ms. Durations above 2147483 s overflow
        // int.
        if(mVideoPlayerView != null){return mVideoPlayerView.getStreamDuration() * 1000;}
        return 0;
    }

    /**
     * @return milliseconds
     */
    @Override
    public int getCurrentPosition() {
        // Narrowing cast from the millisecond position.
        if(mVideoPlayerView != null){return (int) mVideoPlayerView.getCurrentStreamPositionMS();}
        return 0;
    }

    /**
     * @param i milliseconds
     */
    @Override
    public void seekTo(int i) {
        // Integer division drops sub-second precision: 12999 ms seeks to 12 s.
        if(mVideoPlayerView != null){mVideoPlayerView.seek(i / 1000);}
    }

    @Override
    public boolean isPlaying() {
        if(mVideoPlayerView != null){return mVideoPlayerView.isPlaying();}
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if(mVideoPlayerView != null){
            return mVideoPlayerView.getBufferingPercentage();
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        // Reported as true for every stream, including live.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /*** Called once the player has performed the abort request **/
    @Override
    public void abortActionCompleted() {
        // The flag is cleared before teardown. After this there is no player until another
        // prepareResource call.
        abort = false;
        resetVideoPlayerView();
    }
}
