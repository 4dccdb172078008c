package com.akamai.amp.ads.ima;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.akamai.amp.ads.AdPosition;
import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.ima.ImaSDK.AdsPlayerHolder;
import com.akamai.amp.ads.ima.ImaSDK.AdsVideoView;
import com.akamai.amp.ads.ima.ImaSDK.CompanionAd;
import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.Listeners;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.networking.IAutoRecoveryCallback;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IMAAdsHandler implements AmpIMAManager, AmpDAIManager, IMAAdsPlugin.IMAVideoBasedPlugin {
    private static final String TAG = IMAAdsHandler.class.getName();
    public static final String VERSION = "9.3.0";

    private static final String LIVE = "LIVE";
    private static final String VOD = "VOD";

    private static final int DEFAULT_TIMEOUT = 8000;

    private Context context;
    private FrameLayout adsMainFrame;
    private String fallbackURL;
    private int adsOrigin;

    private String manifestSuffix;
    private String liveAssetKey;
    private String vodContentSourceId;
    private String vodVideoId;
    private String streamRequestType;

    /** Factory class for creating SDK objects. */
    protected ImaSdkFactory mImaSdkFactory = null;
    protected ImaSdkSettings mImaSdkSettings = null;
    protected AdsLoader mAdsLoader = null;
    /**
     * Manager that handles the playing of the ads
     */
    protected BaseManager mAdsManager = null;

    /**
     * Instance of the AdsPlayerHolder class that contains the stream used to play ads
     */
    protected AdsPlayerHolder mAdsPlayerHolder = null;
    /**
     * Instance of the AdsContainer class that contains the stream used to play ads
     */
    protected AdDisplayContainer mAdsContainer = null;
    private boolean enablePreoloading = false;
    private boolean playBackFinished = false;
    private boolean disableAdsCountdown;
    private boolean mAdsLoaded = false;
    private boolean mAdsInterrupted = false;
    protected boolean mIsAdStarted = false;

    private boolean mIsAdPlaying = false;
    private LogManager.Logs adLogs;
    private boolean mResumeVideoAutomatically = true;
    protected double mBookMarkContentTime;
    protected double mSnapBackTime;
    protected VideoPlayerView mVideoPlayerView;
    private VideoPlayerContainer mVideoPlayerContainer;
    private boolean isAdRequested = false;
    protected boolean isIMADataSetManually = false;
    /** Flag that indicates whether we've missed an ad cuepoint */
    protected boolean missedCuePoint = false;
    private int bitrate = -1;
    private int videoTimeout = DEFAULT_TIMEOUT;
    private int vastTimeout = DEFAULT_VAST_TIMEOUT;
    private Listeners<IAdsComponentListener> mListeners = new Listeners<>();
    private boolean adsEnabled = true;
    private Map<String, String> adParameters = new HashMap<>();
    private Ad latestAd = null;
    private String[] mimeType;
    private ArrayList<CompanionAdSlot> companionAdSlots;
    /**
     * Ad tag URL
     */
    protected String tagURL;
    /**
     * This flag is static, so it is shared by every handler. Auto-recovery clears it, which makes
     * setVideoPlayerView a no-op for all instances until some instance's onDestroy sets it again.
     */
    private static boolean allowIMAInit = true;

    public IMAAdsHandler(Context context, String fallbackURL, boolean disableAdsCountdown, ImaSdkSettings imaSdkSettings) {
        this.context = context;
        this.fallbackURL = fallbackURL;
        this.disableAdsCountdown = disableAdsCountdown;
        this.mImaSdkSettings = imaSdkSettings;
        LogManager.log(TAG, "IMAAdsHandler created with context "+context+" and fallbackURL "+fallbackURL+" and ImaSdkSettings "+imaSdkSettings);
        initialize();
    }

    public IMAAdsHandler(Context context, boolean disableAdsCountdown, ImaSdkSettings imaSdkSettings) {
        this.context = context;
        this.disableAdsCountdown = disableAdsCountdown;
        this.mImaSdkSettings = imaSdkSettings;
        LogManager.log(TAG, "IMAAdsHandler created with context "+context+" and fallbackURL "+fallbackURL+" and ImaSdkSettings "+imaSdkSettings);
        initialize();
    }

    @Override
    public String getExternalLibVersion() {
        return "17.1.2";
    }

    @Override
    public IAutoRecoveryCallback getAutoRecoveryCallback() {
        return iAutoRecoveryCallback;
    }

    @Override
    public void setLog(LogManager.Logs adLogs) {
        this.adLogs = adLogs;
    }

    @Override
    public void log(String msg) {
        if( adLogs != null ) {
            adLogs.log(msg);
        }
    }

    @Override
    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    @Override
    public boolean canPreparePlayback(){
        return true;
    }

    @Override
    public void setVideoPlayerContainer(VideoPlayerContainer container) {
        mVideoPlayerContainer = Utils.requireNonNull(container);
    }

    @Override
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // While auto-recovery has blocked initialization, the view is not stored and no listeners
        // are registered.
        if( allowIMAInit ) {
            mVideoPlayerView = videoPlayerView;

            if( mVideoPlayerView != null ) {
                mVideoPlayerView.addEventsListener(iPlayerEventsListener);
                addEventsListener(mVideoPlayerView);
            }

            // Data set manually takes precedence; otherwise the tag URL and the enabled flag come
            // from the loaded config.
            if (!isIMADataSetManually) {
                loadIMADataFromConfig();
            }
            hideAdsContainer();
            extractMetadata();
            // Attaching comes last so the container is already hidden when it is added.
            attachToVideoPlayerContainer();
        }
    }

    @Override
    public void setURLSuffix(String manifestSuffix) {
        this.manifestSuffix = Utils.requireNonNull(manifestSuffix);
        LogManager.log(TAG, "setURLSuffix "+manifestSuffix);
    }

    @Override
    public void setBookMarkTime(double mBookMarkContentTime) {
        this.mBookMarkContentTime = mBookMarkContentTime;
    }

    @Override
    public void setResumeVideoAutomatically(boolean resume) {
        this.mResumeVideoAutomatically = resume;
    }

    @Override
    public void addEventsListener(IAdsComponentListener listener) {
        if (listener == null) {
            LogManager.error(TAG, "NULL IAdsComponentListener sent to AdsComponent.addEventsListener()");
        } else {
            // Null and duplicate listeners are ignored.
            if (!getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }
    }

    @Override
    public void clearEventsListener() {
        mListeners.clear();
    }

    @Override
    public void setAdTagParameters(Map<String, String> parameters) {
        this.adParameters = parameters;
        LogManager.log(TAG, "setAdTagParameters "+adParameters);
    }

    @Override
    public Map<String, String> getAdTagParemeters() {
        return adParameters;
    }

    /**
     * Get the last Google Ad received
     * @return - the last Google Ad
     */
    @Override
    public Ad getLatestAd() {
        return latestAd;
    }

    /**
     * Checks if ad is playing
     * @return - true when the ad is being played and false in other case
     */
    @Override
    public boolean isAdPlaying() {
        return mIsAdPlaying;
    }

    /**
     * Checks if ad started
     * @return - true when the ad has started playing (but may be paused) until it finishes
     */
    @Override
    public boolean isAdStarted() {
        return mIsAdStarted;
    }

    @Override
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    @Override
    public void onDestroy() {
        // The shared init flag is re-enabled before teardown so a new handler can initialize.
        allowIMAInit = true;
        doManagerDestroy();
    }

    @Override
    public boolean isPluginActive() {
        return mIsAdStarted;
    }

    @Override
    public boolean isPluginPlaying() {
        return mIsAdPlaying;
    }

    @Override
    public void pausePluginContent() {
        pauseAd();
    }

    @Override
    public void resumePluginContent() {
        resumeAd();
    }

    @Override
    public boolean getPlayButtonVisibilityOnAds() {
        return true;
    }

    /**
     * Get the currently set list of MIME subtypes of ads supported
     * @return the supported MIME sutypes
     */
    @Override
    public String[] getAdsMimeType() {
        // The default is created lazily, so setting null brings back "video/mp4" on the next read.
        if (mimeType == null) {
            mimeType = new String[] {
                "video/mp4"
            };
        }
        return mimeType;
    }

    /**
     * Specifies the MIME types (MP4, WebM, etc.) for VPAID ad files the SDK is allowed to load
     * @param mimeType - array of MIME types to filter for
     */
    @Override
    public void setAdsMimeType(String[] mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Specifies the maximum bit rate, in kbps, for VPAID video creative the SDK is allowed to load
     * @param bitrate - An integer specifying the maximum VPAID bit rate the SDK is allowed to load
     */
    @Override
    public void setBitrateKbps(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Specifies the video load timeout
     * If the SDK is unable to load the video within a certain amount of time, it is possible the
     * request will time out, preventing playback
     * @param videoTimeout - Specified amount of time in milliseconds. 8000ms is the default value
     */
    @Override
    public void setLoadVideoTimeout(int videoTimeout) {
        this.videoTimeout = videoTimeout;
    }

    /**
     * Checks whether the ads countdown is shown
     * @return - returns true if ads countdown is enabled.
     */
    @Override
    public boolean isAdsCountdownEnabled() {
        return !disableAdsCountdown;
    }

    /**
     * Returns whether preloading is enabled
     * @return  - Returns boolean.
     */
    @Override
    public boolean isAdPreloadingEnabled() {
        return enablePreoloading;
    }

    /**
     * Enables preloading. This allows to load additional
     * ad assets into your video player in preparation for ad rule evaluation.
     */
    @Override
    public void enableAdPreloading() {
        enablePreoloading = true;
    }

    /**
     * Disable preloading, forces ad evaluation to occur at the point of ad playback.
     */
    @Override
    public void disableAdPreloading() {
        enablePreoloading = false;
    }

    /**
     * Specifies the CompanionAds to be used
     * @param companionAds - list of CompanionAd
     */
    @Override
    public void setCompanionAds(ArrayList<CompanionAd> companionAds) {
        // Each call replaces the previous slots. The list must not be null, and mImaSdkFactory
        // must already be set by initialize.
        companionAdSlots = new ArrayList<>();

        for (CompanionAd ad : companionAds) {
            CompanionAdSlot companionAdSlot = mImaSdkFactory.createCompanionAdSlot();
            companionAdSlot.setContainer(ad.getCompanionContainer());
            companionAdSlot.setSize(ad.getCompanionWidth(), ad.getCompanionHeight());
            companionAdSlots.add(companionAdSlot);
        }
    }

    /**
     *
     * @param vastTimeout - Amount of time, in ms, after which the SDK should abandon a VAST request if
     *                      there is no response
     */
    @Override
    public void setVastTimeout(int vastTimeout) {
        this.vastTimeout = vastTimeout;
    }

    /**
     * Creates a ClientSide IMA Ads loader
     */
    protected void createClientSideAdsLoader() {
        mAdsLoader = mImaSdkFactory.createAdsLoader(context, getImaSdkSettings(), mAdsContainer);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);
    }

    /**
     * Creates a ServerSide IMA Ads loader
     */
    protected void createServerSideAdsLoader() {
        mAdsLoader = mImaSdkFactory.createAdsLoader(context, getImaSdkSettings(), mDisplayContainer);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);
    }

    /**
     * Sets the asset key of the live stream to request.
     * @param assetKey - Id of the live stream that should be loaded
     */
    protected void setLiveAssetKey(String assetKey) {
        liveAssetKey = Utils.requireNonNull(assetKey);
        streamRequestType = LIVE;
        LogManager.log(TAG, "setLiveAssetKey "+assetKey);
    }

    /**
     * Sets the content source ID of the VoD stream to request.
     * @param sourceId - Id of the vod stream that should be loaded
     */
    protected void setVodContentSourceId(String sourceId) {
        vodContentSourceId = Utils.requireNonNull(sourceId);
        streamRequestType = VOD;
        LogManager.log(TAG, "setVodContentSourceId "+sourceId);
    }

    /**
     * Sets the ID of the VoD stream to show
     * @param videoId - the ID of the VoD stream to show
     */
    protected void setVodVideoID(String videoId) {
        vodVideoId = Utils.requireNonNull(videoId);
        streamRequestType = VOD;
        LogManager.log(TAG, "setVodVideoID "+vodVideoId);
    }

    // private methods

    private void doOnAdError(String error) {
        // Only the started flag is cleared here. Listeners are notified before any fallback stream
        // is loaded.
        mIsAdStarted = false;
        LogManager.error(TAG, "AdEvent-Error: " + error);

        if( isClientSideAds() && mVideoPlayerView != null ) {
            mVideoPlayerView.setAdPlaying(false);
        }

        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsError(error);
        }

        // The fallback applies only to server-side ads, and only when the constructor was given a
        // fallback URL; the other constructor leaves it null.
        if( isServerSideAds() && fallbackURL != null ) {
            mVideoPlayerContainer.prepareResource(fallbackURL);
            log("AMP/IMAAdsPlugin: FALLBACK URL LOADED:" + fallbackURL);
            Log.e(TAG, "DAI fallback URL loaded: "+fallbackURL);
        }
    }

    private final int ADS_TIMEOUT = 10000;
    private static final int DEFAULT_VAST_TIMEOUT = 5000;

    /**
     * Holds the settings for the ima Sdk
     * @return - ImaSdkSettings
     */
    private ImaSdkSettings getImaSdkSettings() {
        // Settings are created lazily only when none were passed to the constructor.
        if (mImaSdkSettings == null) {
            mImaSdkSettings = mImaSdkFactory.createImaSdkSettings();
        }
        return mImaSdkSettings;
    }

    /**
     * Initializes the IMA SDK objects and the stream display container.
     */
    protected void initialize() {

        Utils.checkModuleVersion(TAG, VERSION);
        mImaSdkFactory = ImaSdkFactory.getInstance();
        adsMainFrame = new FrameLayout(context);
        mAdsPlayerHolder = new AdsPlayerHolder(context);
        mAdsPlayerHolder.setCompletionCallback(trackingVideoCallback);
        mAdsPlayerHolder.setPlayheadUpdateMember(iPlayheadUpdate);
        // The content progress provider must exist before any ads request is built, because
        // buildAdsRequest passes it on.
        mContentProgressProvider = buildContentProgressProvider();

        VideoStreamPlayer videoStreamPlayer = createVideoStreamPlayer();

        if (disableAdsCountdown) {

            // With the countdown disabled, the stream display container gets a detached view group
            // with no layout, so nothing it adds shows over the player. Otherwise it draws into
            // adsMainFrame.
            mDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(new ViewGroup(context) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                }
            }, videoStreamPlayer);

        }else{
            mDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(adsMainFrame, videoStreamPlayer);
        }
    }

    /**
     * IPlayheadUpdate used to broadcast the playhead position
     */
    private IPlayheadUpdate iPlayheadUpdate = new IPlayheadUpdate() {

        @Override
        public void onPlayheadUpdate(int pos) {
            for (IAdsComponentListener listener : getListeners()) {
                listener.onAdsPlayheadUpdate(pos);
            }
        }
    };

    /**
     * TrackingVideoCallback callback used to handle tracking events on the video
     */
    private AdsVideoView.TrackingVideoCallback trackingVideoCallback = new AdsVideoView.TrackingVideoCallback() {
        @Override
        public void onComplete() {
            LogManager.log("Url Options", "AdEvent On Complete");
        }

        @Override
        public void onVideoPrepared() {
            // A prepared ad video also counts as loaded, which keeps the timeout from resuming
            // content.
            mIsAdStarted = true;
            mIsAdPlaying = true;
            mAdsLoaded = true;
            showProgressBar(false);
            mAdsPlayerHolder.resizeVideo();
        }

        @Override
        public void onVideoError() {
            // An ad video error hands control back to the content.
            resumeContentVideo();
        }
    };

    /**
    * Requests ads from the ads loader and starts the timeout
    */
    private void requestAd() {
        LogManager.log(TAG, "requestAd");
        // The flags are reset before the request so that callbacks for the new request never see
        // the loaded or interrupted state of the previous one. Subclasses get onContentComplete
        // before each request.
        this.mAdsLoaded = false;
        this.mAdsInterrupted = false;
        this.isAdRequested = true;
        this.onContentComplete();

        AdsRequest request = buildAdsRequest();
        LogManager.log(TAG, adsRequestToString(request));
        mAdsLoader.requestAds(request);
        // Message 0 is the timeout token. Every accepted ad event removes it in onAdEvent.
        timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
    }

    private String adsRequestToString(AdsRequest request) {
        if( request == null ) {
            return "AdsRequest is NULL";
        } else {
            return "AdsRequest: " + request.getAdTagUrl()+" / Params: "+request.getExtraParameters()+" / Response: "+request.getAdsResponse();
        }
    }

    /**
     * Builds the AdsRequest from the ad tag URL and the companion slots
     * @return - an AdsRequest
     */
    private AdsRequest buildAdsRequest() {
        // Companion slots are attached only when both a container and at least one slot exist.
        if (mAdsContainer != null && companionAdSlots != null && !companionAdSlots.isEmpty()) {
            mAdsContainer.setCompanionSlots(companionAdSlots);
        }

        AdsRequest request = mImaSdkFactory.createAdsRequest();
        request.setVastLoadTimeout(vastTimeout);

        // A null or empty tag URL leaves the request without an ad tag URL.
        if (tagURL != null && tagURL.length() > 0) {
            // Spaces left after placeholder expansion, for example from literal text, are escaped
            // as %20.
            request.setAdTagUrl(evaluateUrl(tagURL).replace(" ", "%20"));
        }

        request.setContentProgressProvider(mContentProgressProvider);
        return request;
    }

    /**
     * AdEventListener callback used to handle various callbacks received from the ima SDK
     */
    private AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent event) {
            // Once the timeout has interrupted the request, all events are dropped. Any accepted
            // event cancels the timeout and counts as loaded.
            if( !mAdsInterrupted ) {
                timeOutHandler.removeMessages(0);
                mAdsLoaded = true;
                AdEvent.AdEventType type = event.getType();
                Ad ad = event.getAd();

                LogManager.log(TAG, "onAdEvent: " + type + " / " + adToString(ad) + " / AdData: " + event.getAdData());

                switch (type) {
                    case LOADED:
                        doOnAdLoaded(ad);
                        break;
                    case STARTED:
                        onStarted(ad);
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        onContentPauseRequested();
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        onContentResumeRequested();
                        break;
                    case PAUSED:
                        onPaused();
                        break;
                    case RESUMED:
                        onResumed();
                        break;
                    // SKIPPED falls through so that a skipped ad ends exactly like a completed
                    // one.
                    case SKIPPED:
                    case COMPLETED:
                        log("AMP/IMAAdsPlugin: Fourth quartile finished");
                        onCompleted();
                        if (isClientSideAds()) {
                            // On the client side, the end of the last ad in the pod stands in for
                            // ALL_ADS_COMPLETED, which is ignored below.
                            checkAllAdsCompleted(event);
                        }
                        break;
                    case ALL_ADS_COMPLETED:
                        break;
                    case MIDPOINT:
                        log("AMP/IMAAdsPlugin: midpoint (Second Quartile finished)");
                        onMidpoint();
                        break;
                    case FIRST_QUARTILE:
                        log("AMP/IMAAdsPlugin: First quartile finished");
                        onFirstQuartile();
                        break;
                    case THIRD_QUARTILE:
                        log("AMP/IMAAdsPlugin: Third quartile finished");
                        onThirdQuartile();
                        break;
                    // LOG events are reported to listeners as ad errors.
                    case LOG:
                        Map<String, String> adData = event.getAdData();
                        String errorMessage = buildErrorMessage(adData);
                        doOnAdError(errorMessage);
                        break;
                    case TAPPED:
                        onTapped();
                        break;
                    case AD_BREAK_STARTED:
                        onAdBreakStart();
                        break;
                    case AD_BREAK_ENDED:
                        // Listeners receive onAdsEnded before onAdBreakEnded.
                        onAllAdsCompleted();
                        onAdBreakEnd();
                        break;
                    default:
                        // AD_PROGRESS is forwarded to listeners as a generic event; every other
                        // unhandled type is only logged.
                        if (!AdEvent.AdEventType.AD_PROGRESS.equals(type)) {
                            log("AMP/IMAAdsPlugin: " + type);
                        } else {
                            onOtherAdEvent();
                        }
                }
            }
        }
    };

    /**
     * ContentProgressProvider used to request the progress of the video content
     */
    private ContentProgressProvider mContentProgressProvider;

    /**
     * Instance of the StreamDisplayContainer that contains a stream used to play ads
     */
    private StreamDisplayContainer mDisplayContainer;

    /**
     * AdsLoadedListener to listen to the AdsManager loaded event.
     */
    private AdsLoader.AdsLoadedListener adsLoadedListener =
        new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                LogManager.log(TAG, "onAdsManagerLoaded");
                mAdsManager = getManager(adsManagerLoadedEvent);

                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(adErrorListener);
                mAdsManager.addAdEventListener(adEventListener);

                AdsRenderingSettings settings = mImaSdkFactory.createAdsRenderingSettings();
                settings.setMimeTypes(Arrays.asList(getAdsMimeType()));

                // The load timeout is passed to the SDK only when it differs from the 8000 ms
                // default.
                if( videoTimeout != DEFAULT_TIMEOUT ) {
                    settings.setLoadVideoTimeout(videoTimeout);
                }

                // The bitrate is passed as is, including the initial -1.
                settings.setBitrateKbps(bitrate);

                if( enablePreoloading ) {
                    settings.setEnablePreloading(true);
                }

                if (disableAdsCountdown) {
                    // An empty UI element set hides the SDK's ad UI, including the countdown.
                    settings.setUiElements(Collections.synchronizedSet(new HashSet<>()));
                }

                // The event and error listeners are attached before init so events raised during
                // init are not lost.
                mAdsManager.init(settings);
                onAdsInitialized();
            }
        };

    private AdErrorEvent.AdErrorListener adErrorListener=new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            String error = adErrorEvent.getError().toString();
            doOnAdError(error);
        }
    };

    /**
     * Resumes the content video
     */
    protected void resumeContentVideo() {
        isAdRequested = false;
        hideAdsContainer();

        // Content is resumed only when automatic resume is on and playback has not finished.
        // isAdRequested is cleared in every case.
        if( mResumeVideoAutomatically ) {
            if( mVideoPlayerView != null && !playBackFinished ) {
                mVideoPlayerView.signalLogicalResume();
                mVideoPlayerView.resume();
            }
        }
    }

    /**
     * Pause the Content video
     */
    protected void pauseContentVideo() {
        if( mVideoPlayerView != null ) {

            if( mVideoPlayerView != null ) {
                mVideoPlayerView.signalLogicalPause();
                mVideoPlayerView.pause();
            }
        }
    }

    /**
     * Show Ads container
     */
    private void showAdsContainer() {
        if( isClientSideAds() ) {
            mAdsPlayerHolder.showVideoAdsLayer();
            adsMainFrame.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Hide Ads container
     */
    private void hideAdsContainer() {
        if( isClientSideAds() ) {
            mAdsPlayerHolder.hideVideoAdsLayer();
            adsMainFrame.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Attach IMAAdsPlugin to Video View Container
     */
    private void attachToVideoPlayerContainer() {
        // A view can have only one parent, so the frame is detached before it is added again.
        Utils.tryRemoveFromParent(adsMainFrame);

        if (mVideoPlayerContainer != null) {
            FrameLayout.LayoutParams mainFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mainFrameParams.gravity = Gravity.CENTER;
            // Adding at the current child count places the ads frame above every existing child.
            mVideoPlayerContainer.addView(adsMainFrame, getNextIndex(), mainFrameParams);
            mVideoPlayerContainer.requestLayout();
            mVideoPlayerContainer.forceLayout();

            // The ads video layer is added only for client-side ads.
            if( isClientSideAds() && mAdsPlayerHolder != null ) {
                Utils.tryRemoveFromParent(mAdsPlayerHolder);
                // Add our video layer
                adsMainFrame.addView(mAdsPlayerHolder);
            }
        }
    }

    /**
     * Calculate the next index
     * @return - int - get Child count from the mVideoPlayerContainer data structure passed
     */
    private int getNextIndex() {
        return mVideoPlayerContainer.getChildCount();
    }

    /**
     * Hook for subclasses to read extra metadata when the video player view is set
     */
    protected void extractMetadata() {
    }

    /**
     * Load IMA data from configuration data
     */
    private void loadIMADataFromConfig() {
        Config config = Config.getConfig();

        if (!config.configLoaded || config.imaData == null) {
            return;
        }

        IMAData imaData = config.imaData;
        tagURL = imaData.getAdTagUrl();
        adsEnabled = imaData.getAdsEnabled();
    }

    /**
     * hides the video player layer
     */
    private void hideVideoPlayerLayer() {
        adsMainFrame.setVisibility(View.VISIBLE);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setVisibility(View.GONE);
            mVideoPlayerContainer.requestLayout();
            mVideoPlayerView.requestLayout();
            mVideoPlayerContainer.forceLayout();
        }
    }

    /**
     * shows the video player layer
     */
    private void showVideoPlayerLayer() {
        adsMainFrame.setVisibility(View.GONE);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setVisibility(View.VISIBLE);
            // Reapplying the current full screen mode restores the view's layout after it becomes
            // visible again.
            mVideoPlayerView.setFullScreenMode(mVideoPlayerView.getFullScreenMode());
            mVideoPlayerContainer.requestLayout();
            mVideoPlayerView.requestLayout();
            mVideoPlayerContainer.forceLayout();
        }
    }

    /**
     * Shows or hides the player's progress bar
     */
    protected void showProgressBar(boolean b) {
        if (mVideoPlayerView != null) {

            View progressbar = mVideoPlayerView.getProgressBarControl();

            if (progressbar!= null) {
                if(b) {
                    progressbar.setVisibility(View.VISIBLE);
                }else{
                    progressbar.setVisibility(View.GONE);
                }
            }
        }
    }

    private String adToString(Ad ad) {
        if( ad == null ) {
            return "Ad is NULL";
        } else {
            return "Ad: " + ad.getAdId() + " / " + ad.getContentType() + " / " + ad.getDescription() + " / " + ad.getSurveyUrl() + " / " + ad.getTitle()+" / "+ad.getAdPodInfo();
        }
    }

    /**
     * Builds error message
     * @param adData - Map<String,String> Map containing ad data
     * @return - Error Message as String
     */
    private String buildErrorMessage(Map<String, String> adData) {
        // Missing keys become empty strings. For example, type=x, errorCode=7, errorMessage=m
        // gives "IMAAdsPlugin x (7): m".
        return "IMAAdsPlugin " + getParam(adData, "type") + " (" + getParam(adData, "errorCode") + "): " + getParam(adData, "errorMessage");
    }

    private String getParam(Map<String, String> adData, String key) {
        String value = adData.get(key);
        if( value == null ) {
            value = "";
        }
        return value;
    }

    /**
     * Checks for the All Ads Completed event
     * @param event - AdEvent received from the ima sdk
     */
    private void checkAllAdsCompleted(AdEvent event) {
        // The last ad of the pod is treated as the end of all ads
        Ad ad = event.getAd();
        if (ad != null) {
            AdPodInfo adPodInfo = ad.getAdPodInfo();
            if (adPodInfo != null) {
                // Pod positions count from 1, so ad 3 of 3 ends the pod.
                if (adPodInfo.getAdPosition() == adPodInfo.getTotalAds()) {
                    onAllAdsCompleted();
                }
            }
        }
    }

    /**
     * Handles the firing of the third quartile event
     */
    private void onThirdQuartile() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(2);
        }
    }

    /**
     * Handles the firing of the midpoint event
     */
    private void onMidpoint() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(1);
        }
    }

    /**
     * Handles the firing of the first quartile event
     */
    private void onFirstQuartile() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(0);
        }
    }

    /**
     * Handles the firing of the resumed event
     */
    private void onResumed() {
        mIsAdPlaying = true;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsResumed();
        }
    }

    /**
     * Handles the firing of the paused event
     */
    private void onPaused() {
        mIsAdPlaying = false;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsPaused();
        }
    }

    /**
     * Handles the firing of the allAdsCompleted event
     */
    private void onAllAdsCompleted() {
        if( isClientSideAds() ) {
            mVideoPlayerView.setAdPlaying(false);
        }
        onEnded();
    }

    /**
     * Handles the firing of the completed event
     */
    private void onCompleted() {
        // Completion clears the latest ad. The progress values are 0 for the first quartile, 1 for
        // the midpoint, 2 for the third quartile and 3 for completion.
        latestAd = null;
        mIsAdStarted = false;
        mIsAdPlaying = false;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(3);
        }
    }

    /**
     * Handles the firing of the ended event
     */
    private void onEnded() {
        mIsAdStarted = false;
        mIsAdPlaying = false;
        isAdRequested = false;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsEnded();
        }
    }

    /**
     * general handler for all other events
     */
    private void onOtherAdEvent() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdEvent();
        }
    }

    /**
     * Handles the firing of the adBreakStart event
     */
    private void onAdBreakStart() {
        LogManager.log(TAG, "onAdBreakStart()");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdBreakStarted();
        }
    }

    /**
     * Handles the firing of the adBreakEnded event
     */
    private void onAdBreakEnd() {
        LogManager.log(TAG, "onAdBreakEnd()");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdBreakEnded();
        }
    }

    /**
     * Handles the firing of the started event
     * @param ad - passed in from the event listener
     */
    private void onStarted(Ad ad) {
        if( isClientSideAds() ) {
            // On the client side the player is told an ad is playing before listeners hear of the
            // start.
            mVideoPlayerView.setAdPlaying(true);
        }
        if( ad == null ) {
            LogManager.log(TAG, "onStarted with a NULL ad, so this *might* be an AdBreakStart instead");
        } else {
            LogManager.log(TAG, "onStarted: " + ad.getAdId() + " and title: " + ad.getTitle());
        }


        this.latestAd = ad;
        mIsAdStarted = true;
        mIsAdPlaying = true;

        // The poster is removed as soon as any ad starts.
        mVideoPlayerContainer.removePoster();

        // Broadcast the ad information
        GoogleAdsInfo adsInfo = convert(latestAd);
        LogManager.log(TAG, "onStarted: GoogleAdsInfo "+adsInfo);
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsStarted(adsInfo);
        }

        // adsInfo is null when ad is null, since convert returns null for it.
        if (adsInfo != null) {
            doOnAdStarted(adsInfo.adId);
        }

        showProgressBar(false);
    }

    /**
     * Converts an Ad into a GoogleAdsInfo
     * @param ad - the Ad received from the ima SDK
     * @return adsInfo - GoogleAdsInfo with the ad details, or null when the ad is null
     */
    protected GoogleAdsInfo convert(Ad ad) {
        if (ad == null) {
            return null;
        }

        IMAData imaData = new IMAData();
        GoogleAdsInfo adsInfo = new GoogleAdsInfo(imaData, ad);
        adsInfo.adId = ad.getAdId();
        adsInfo.name = ad.getTitle();
        // The duration is truncated, not rounded, so 15.9 seconds gives 15.
        adsInfo.lengthInSeconds = (int) ad.getDuration();

        AdPodInfo adPodInfo = ad.getAdPodInfo();
        if (adPodInfo != null) {
            adsInfo.adPosition = convert(adPodInfo);
            adsInfo.adBreakTotal = adPodInfo.getTotalAds();
            adsInfo.positionInAdBreak = adPodInfo.getAdPosition();
            adsInfo.adPodMaxDuration = adPodInfo.getMaxDuration();
        }

        return adsInfo;
    }

    /**
     * Converts AdPodInfo into an AdPosition
     * @param adPodInfo - AdPodInfo containing details about the position of the ad in the break
     * @return adPosition  - the Position based on the PodIndex value
     */
    private AdPosition convert(AdPodInfo adPodInfo) {
        if (adPodInfo == null) {
            return AdPosition.PREROLL;
        }

        int podIndex = adPodInfo.getPodIndex();
        // A pod index of -1 maps to POSTROLL and 1 or more to MIDROLL. Index 0 and any other
        // negative value map to PREROLL.
        if (podIndex == -1 ) {
            return AdPosition.POSTROLL;
        }

        if (podIndex >= 1) {
            return AdPosition.MIDROLL;
        }

        return AdPosition.PREROLL;
    }

    /**
     * Handles the firing of the contentResumeRequested event
     */
    private void onContentResumeRequested() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onResumeContentRequested();
        }

        // Listeners are notified before content resumes. When pausing, the order is reversed.
        resumeContentVideo();
    }

    /**
     * Handles the firing of the contentPauseRequested event
     */
    private void onContentPauseRequested() {
        pauseContentVideo();
        for (IAdsComponentListener listener : getListeners()) {
            listener.onPauseContentRequested();
        }
    }

    /**
     * Handles the firing of the loaded event
     */
    protected void onLoaded() {
        // The ads container is shown before subclasses start playback. Listeners always receive an
        // UNKNOWN ad count.
        showAdsContainer();
        startOnLoaded();
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsLoaded(AdsCount.UNKNOWN);
        }
    }

    /**
     * Handles the firing of the tapped event
     */
    private void onTapped() {
        LogManager.log(TAG, "TAPPED");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTapped();
        }
    }

    /**
     * IPlayerEventsListener listens to the player events
     */
    private IPlayerEventsListener iPlayerEventsListener = new IPlayerEventsListener() {
        // handles player extended events
        @Override
        public boolean onPlayerExtendedEvent(int eventCode, int errorCode, int errorExtra) {
            return true;
        }

        // handles player events
        @Override
        public boolean onPlayerEvent(int eventCode) {
            // Event code 22 triggers an ad request only when ads are enabled, the player is not
            // resuming after an activity resume, a tag URL is set, and the stream position is 0.
            // Returning false here skips the rest of the chain.
            if (adsEnabled && 22 == eventCode && !mVideoPlayerView.isResumingAfterActivityResume()) {
                if (tagURL != null && tagURL.length() > 0 && mVideoPlayerView.getCurrentStreamPosition() == 0) {
                    requestAd();
                    return false;
                }
            }

            // On code 3 the finished flag is cleared. If an ad request is pending, content is
            // paused and listeners get onPauseContentRequested. The flag is cleared first so this
            // happens once per request.
            if (adsEnabled && 3 == eventCode && !mVideoPlayerView.isResumingAfterActivityResume()) {
                playBackFinished = false;
                if (isAdRequested) {
                    isAdRequested = false;
                    onContentPauseRequested();
                }
                return false;
            }

            // Code 2 marks playback finished, which stops resumeContentVideo from resuming
            // content. The flag passed on is true only when the duration is positive and the
            // position is within 2 of it. For example, with a duration of 120, a position of 118
            // gives true and 117 gives false.
            if( 2 == eventCode ) {
                playBackFinished = true;
                handlePlaybackFinishedEvent(mVideoPlayerView.getStreamDuration() > 0 &&
                                            mVideoPlayerView.getStreamDuration() <= mVideoPlayerView.getCurrentStreamPosition()+2);

            } else if( 19 == eventCode ) {
                onSeekingStarted();
            } else if (11 == eventCode) {
                // Code 11 clears the missed cue point flag. Codes 17, 18, 23 and 4 below also
                // return false, while the remaining codes return true.
                missedCuePoint = false;
            } else if( 17 == eventCode ) {
                pauseAd();
                return false;
            } else if( 18 == eventCode ) {
                resumeAd();
                return false;
            } else if( 23 == eventCode ) {
                doManagerDestroy();
                return false;
            } else if (4 == eventCode) {
                // Dropping the pending request means a later code 3 will not pause content for it.
                isAdRequested = false;
                return false;
            }

            return true;
        }
    };

    @Override
    public abstract void onResume(boolean pluginGoingToBePlayed);
    @Override
    public abstract void onPause();

    /**
     * Handles the event when playback finishes
     */
    protected abstract void handlePlaybackFinishedEvent(boolean playbackFinished);

    /**
     * Handles seeking started
     */
    protected abstract void onSeekingStarted();

    /**
     * Handles content completed
     */
    protected abstract void onContentComplete();

    /**
     * Resets the container and releases the managers
     */
    private void doManagerDestroy() {
        LogManager.log(TAG, "onDestroy");
        resetContainerFrame();
        releaseStreamManager();
        releaseAdsManager();
    }

    /**
     * Reset the container
     */
    private void resetContainerFrame() {
        if (mVideoPlayerContainer != null) {
            // This removes every child of the player container, not only the ads frame.
            mVideoPlayerContainer.removeAllViews();
        }
    }

    /**
     * Releases ads manager
     */
    private void releaseAdsManager() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
            hideAdsContainer();
        }
    }

    /**
     * Release stream manager
     */
    private void releaseStreamManager() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }

        mAdsManager = null;
    }

    /**
     * Gets the manager from the loaded event
     * @param adsManagerLoadedEvent - AdsManagerLoadedEvent received from the ima SDK
     * @return the BaseManager that will handle the ads
     */
    protected abstract BaseManager getManager(AdsManagerLoadedEvent adsManagerLoadedEvent);

    /**
     * Called when the ads have loaded
     */
    protected abstract void startOnLoaded();

    /**
     * Handles the ad start event
     */
    protected abstract void doOnAdStarted(String adid);

    /**
     * handles the ad loaded event
     */
    protected abstract void doOnAdLoaded(Ad ad);

    /**
     * handles the onAdBreakEnded event
     */
    protected abstract void doOnAdBreakEnded();

    /**
     * Notifies the listeners that the ads manager has been initialized
     */
    private void onAdsInitialized() {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsInitialized();
        }
    }

    /**
     * Evaluates the Url
     * @param url - The URL you wish to evaluate
     * @return - The evaluated URL as a string
     */
    private String evaluateUrl(String url) {
        // Placeholders have the form #{name}, where name may use only letters, digits, underscore,
        // parentheses and dots. Each one is replaced by evaluateExpression, and text outside
        // placeholders is kept as it is. For example, "t=#{media.title}" with the title "My Clip"
        // becomes "t=My%20Clip".
        Pattern pattern = Pattern.compile("(\\#\\{)([a-zA-Z0-9_()\\.]+)(\\})");
        Matcher matcher = pattern.matcher(url);
        StringBuffer newUrl = new StringBuffer(url.length());
        while (matcher.find()) {
            // The replacement is already Uri-encoded, so it holds no '$' or '\'. appendReplacement
            // would otherwise read those as group references and escapes.
            matcher.appendReplacement(newUrl, evaluateExpression(matcher.group(2)));
        }
        matcher.appendTail(newUrl);

        return newUrl.toString();
    }

    /**
     * Evaluates an expression
     * @param exp - expresion to evaluate as a String
     * @return - the evaluated expression as a String
     */
    private String evaluateExpression(String exp) {
        boolean isEncoded = false;

        int pos = exp.indexOf("encodeURIComponent(");

        if (pos >= 0) {
            // Every ")" is removed, not only the wrapper's, so "encodeURIComponent(media.title)"
            // becomes "media.title".
            exp = exp.replace("encodeURIComponent(", "").replace(")", "");
            isEncoded = true;
        }

        // The result stays "" when the expression is not "now", a player or app value, or a
        // "media." path, or when no media resource is loaded, so the placeholder disappears from
        // the URL.
        String result = "";

        if (exp.equals("now")) {
            result = String.valueOf(new Date().getTime());
        } else if (exp.startsWith("player.mode")) {
            result = "Android SDK";
        } else if (exp.startsWith("player.version")) {
            result = "Akamai Android SDK " + VERSION + " player";
        } else if (exp.startsWith("app.name")) {
            result = Utils.getApplicationName(context);
        } else if (exp.startsWith("media.")) {
            MediaResource media = mVideoPlayerView.getMediaResource();

            if (media != null) {
                if (exp.startsWith("media.title")) {
                    result = media.getTitle();
                } else {
                    // byPath
                    String value = FeedParser.getStringPropertyByPath(exp, media);

                    // An empty property value is sent as "-" so the parameter is never blank.
                    if (value != null && value.length() == 0) {
                        value = "-";
                    }

                    result = value;
                }
            }
        }

        // A null from the path lookup falls back to the expression text itself, for example
        // "media.foo".
        if (result == null) {
            result = exp;
        }

        result = Uri.encode(result);

        if (isEncoded) {
            // Wrapped values are encoded twice, turning every escape into "%25..". For example, "a
            // b" becomes "a%20b" and then "a%2520b".
            result = result.replace("%", "%25");
        }

        return result;
    }

    /**
     * VideoStreamPlayer used to play the ads
     */
    private VideoStreamPlayer createVideoStreamPlayer() {
        return new VideoStreamPlayer() {
            @Override
            public void loadUrl(String url, List<HashMap<String, String>> subtitles) {
                // The SDK's URL is decoded before it is handed to the player.
                String urlDecoded = Uri.decode(url);
                mVideoPlayerContainer.prepareResource(urlDecoded);
                log("AMP/IMAAdsPlugin: URL LOADED:" + urlDecoded);
            }

            @Override
            public void addCallback(VideoStreamPlayerCallback callback) {
                addVideoStreamPlayerCallback(callback);
            }

            @Override
            public void removeCallback(VideoStreamPlayerCallback callback) {
                removeVideoStreamPlayerCallback(callback);
            }

            @Override
            public void onAdBreakStarted() {
                onAdBreakStart();
                LogManager.log(TAG, "IMAAdsPlugin AD BREAK STARTED");
            }

            @Override
            public void onAdBreakEnded() {
                onAdBreakEnd();
                // The snap-back time is rounded before seeking, so 42.6 gives 43. It is reset to 0
                // afterwards so it applies once per break.
                if (mSnapBackTime > 0) {
                    LogManager.log("IMAAdsPlugin", "seeking "+mSnapBackTime);
                    mVideoPlayerView.seek((int)Math.round(mSnapBackTime));
                }
                mSnapBackTime = 0;
                doOnAdBreakEnded();
                LogManager.log("AMP", "AMP/IMAAdsPlugin: Ads break ended");
            }

            @Override
            public void onAdPeriodEnded() {
            }

            @Override
            public void onAdPeriodStarted() {
            }

            @Override
            public void pause() {
                pauseContentVideo();
            }

            @Override
            public void resume() {
                resumeContentVideo();
            }

            @Override
            public int getVolume() {
                return Utils.getDeviceVolume(context);
            }

            @Override
            public void seek(long l) {
                //not used

            }

            @Override
            public VideoProgressUpdate getContentProgress() {
                // When no view is set, progress is reported as not ready.
                return (mVideoPlayerView != null) ?
                        new VideoProgressUpdate(mVideoPlayerView.getCurrentPositionPeriodInMillis(),
                                mVideoPlayerView.getStreamDuration() * 1000) :
                        VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };
    }

    /**
     * Hook for subclasses to register a VideoStreamPlayerCallback
     */
    protected void addVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback) { }

    /**
     * Hook for subclasses to unregister a VideoStreamPlayerCallback
     */
    protected void removeVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback) { }

    /**
     * Builds the ContentProgressProvider
     * @return ContentProgressProvider
     */
    private ContentProgressProvider buildContentProgressProvider() {
        return new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Progress is not ready until the stream reports a positive duration.
                if (mVideoPlayerView == null || mVideoPlayerView.getStreamDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                // A negative position is clamped to 0. The duration is multiplied by 1000, so 120
                // gives 120000 ms.
                long position = mVideoPlayerView.getCurrentPositionPeriodInMillis() >= 0 ? mVideoPlayerView.getCurrentPositionPeriodInMillis() : 0;
                return new VideoProgressUpdate(position, mVideoPlayerView.getStreamDuration() * 1000);
            }
        };
    }

    /**
     * Builds a StreamRequest from the provided ima data
     *
     * @return - a StreamRequest
     */
    protected StreamRequest buildStreamRequest() {
        StreamRequest request;

        // Only LIVE selects a live request. VOD or an unset type builds a VOD request, so the last
        // setter called decides the kind.
        if (LIVE.equals(streamRequestType)) {
            request = mImaSdkFactory.createLiveStreamRequest(liveAssetKey, null);
        }
        else {
            request = mImaSdkFactory.createVodStreamRequest(vodContentSourceId, vodVideoId, null);
        }

        request.setManifestSuffix(manifestSuffix);
        request.setAdTagParameters(adParameters);
        return request;
    }

    /**
     * General timeout callback used to handle interruption of Ad play, then resume video playback
     */
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs ADS_TIMEOUT ms after requestAd unless an ad event or a prepared ad video
            // set mAdsLoaded first. Setting mAdsInterrupted makes onAdEvent ignore every later
            // event until the next requestAd. Content is resumed only if it is paused and not
            // playing.
            if( !mAdsLoaded ) {
                LogManager.log("Url Options", "AdEvent - Timeout - Starting video playback");
                mAdsInterrupted = true;
                mAdsPlayerHolder.stop();
                if( !mVideoPlayerView.isPlaying() && mVideoPlayerView.isPaused() ) {
                    resumeContentVideo();
                }
            }
            super.handleMessage(msg);
        }
    };

    private IAutoRecoveryCallback iAutoRecoveryCallback = new IAutoRecoveryCallback() {
        @Override
        public void onAutoRecoveryTriggered() {
            LogManager.log(TAG, "AutoRecovery triggered");
            allowIMAInit = false;
        }
    };

    /**
     * Report the invalid value of a given entity
     * @param entity - the entity the value was given for
     * @param value - the invalid value
     */
    protected void reportInvalid(String entity, String value) {
        LogManager.error(entity, value+" is not valid for "+entity);
    }

    private Listeners<IAdsComponentListener> getListeners() {
        // Null entries are purged on every access, so loops over listeners never see null.
        mListeners.remove(null);
        return mListeners;
    }


}
