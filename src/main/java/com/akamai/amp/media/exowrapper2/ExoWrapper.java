/*
 * Wraps an ExoPlayer that uses a DefaultTrackSelector and is fed a media source built from the set
 * MediaResource. It relays the player's state, track, error and timeline callbacks to the view and
 * the app listener, converted to the engine's own types. Load and DRM analytics go only to the
 * view, and cues and metadata go to the registered outputs. Settings such as surface, volume,
 * speed, bitrate cap, quality and text track are kept in fields, so buildPlayer applies them again
 * whenever preparePlayback builds a new player after releasePlayer or onDestroy. A resume works in
 * this order: releasePlayer keeps the position, setIsOnResume marks the resume, and
 * checkInitializePlayer rebuilds the player and seeks back. The first sideloaded WebVTT file is
 * read on a background thread into a volatile cue list that getThumbnail reads.
 */
package com.akamai.amp.media.exowrapper2;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.exoplayer2.DefaultLoadControl;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.ExoPlayerImplInternal;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Exo engine's player: an ExoPlayer with a track selector, fed the media resource, whose
 * events reach the engine and the app in the form the engine listens to. It remembers what was
 * set on it (surface, volume, captions, selections) and applies it again when the player is
 * rebuilt after a release.
 */
public class ExoWrapper implements IMuteable {

    private static final String TAG = "ExoWrapper";
    /**
     * Added to the target low-latency offset before adjustPlaybackRate speeds up; with a 2000 ms
     * target, catch-up starts only once the offset passes 2500 ms.
     */
    private static final long LOW_LATENCY_MARGIN_MS = 500;
    /**
     * Speed used while catching up to the live edge, 5% faster than normal.
     */
    private static final float CATCH_UP_SPEED = 1.05f;

    private final Context mContext;
    private final Player.EventListener mAppListener;
    private VideoPlayerViewExo mView;
    private VideoPlayerViewExo.VideoStatsEvents mVideoSizeEvents;
    private ExoPlayer mPlayer;
    private AmpBasePlayer mAmpBasePlayer;
    private DefaultTrackSelector mTrackSelector;
    private BandwidthMeter mBandwidthMeter;
    private MediaResource mMediaResource;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private TextOutput mTextOutput;
    private MetadataOutput mMetadataOutput;
    /**
     * Starts true, so the first prepare plays at once; releasePlayer copies the player's value
     * back here so a rebuilt player keeps the paused or playing state.
     */
    private boolean mPlayWhenReady = true;
    private boolean mOnResume;
    /**
     * C.TIME_UNSET means no position is kept; only releasePlayer sets it.
     */
    private long mResumePositionMs = C.TIME_UNSET;
    /**
     * Tells a first buffering from a rebuffering: it becomes true once READY is reached and false
     * on IDLE or ENDED.
     */
    private boolean mWasReady;
    /**
     * Volume and speed are kept here so buildPlayer can apply them to every new player.
     */
    private float mVolume = 1f;
    private PlaybackParameters mPlaybackParameters = PlaybackParameters.DEFAULT;
    private boolean mCloseCaptions;
    /**
     * Integer.MAX_VALUE leaves video bitrate uncapped.
     */
    private int mMaxBitrate = Integer.MAX_VALUE;
    /**
     * Index into the first video group's formats; -1 means adaptive selection.
     */
    private int mSelectedQuality = -1;
    /**
     * Text group and format chosen by setTrackIndexes; -1 means none chosen.
     */
    private int mTrackIndex = -1;
    private int mFormatIndex = -1;
    /**
     * Sideloaded captions, without duplicates as judged by contains; buildMediaSource reads them,
     * so additions affect only the next media source built.
     */
    private final List<SideloadedCaptionsData> mSideloaded = new ArrayList<SideloadedCaptionsData>();
    /**
     * Written by the thumbnail thread and read by getThumbnail on other threads; null until the
     * first load finishes.
     */
    private volatile List<ThumbnailCue> mThumbnails;

    /**
     * Draws no video: each frame only clears the surface to opaque black, with the viewport
     * following the surface size.
     */
    private final GLSurfaceView.Renderer mRenderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    };

    /**
     * Turns ExoPlayer callbacks into the engine's Player.EventListener calls for each listener
     * that listeners() returns.
     */
    private final com.google.android.exoplayer2.Player.Listener mPlayerListener =
            new com.google.android.exoplayer2.Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // ExoPlayerImplInternal.rebuffering is static, so the last state change of any wrapper
            // sets it. It is true only for BUFFERING after READY: READY then BUFFERING sets it,
            // while IDLE then BUFFERING leaves it false because mWasReady was reset.
            if (playbackState == Player.STATE_READY) {
                mWasReady = true;
                ExoPlayerImplInternal.rebuffering = false;
            } else if (playbackState == Player.STATE_BUFFERING) {
                ExoPlayerImplInternal.rebuffering = mWasReady;
            } else {
                mWasReady = false;
                ExoPlayerImplInternal.rebuffering = false;
            }
            // The old-style callback takes both values, so the current playWhenReady is sent along
            // with the new state.
            for (Player.EventListener listener : listeners()) {
                listener.onPlayerStateChanged(mPlayer.getPlayWhenReady(), playbackState);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Likewise pairs the new playWhenReady with the current playback state.
            for (Player.EventListener listener : listeners()) {
                listener.onPlayerStateChanged(playWhenReady, mPlayer.getPlaybackState());
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // The manifest is read once per change and passed with each wrapped timeline.
            Object manifest = mPlayer.getCurrentManifest();
            for (Player.EventListener listener : listeners()) {
                listener.onTimelineChanged(new com.akamai.amp.exoplayer2.Timeline(timeline), manifest, reason);
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // Applied again here because the quality and text overrides need the current track
            // groups. A quality or text index chosen before the tracks were known takes effect
            // only now.
            applyTrackParameters();
            // Only the count of selected groups is passed on to build the TrackSelectionArray.
            int selected = 0;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.isSelected()) {
                    selected++;
                }
            }
            // TRACK_TYPE_UNKNOWN makes groupsOf keep the groups of every type.
            TrackGroupArray groups = groupsOf(tracks, C.TRACK_TYPE_UNKNOWN);
            for (Player.EventListener listener : listeners()) {
                listener.onTracksChanged(groups, new TrackSelectionArray(selected));
            }
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            for (Player.EventListener listener : listeners()) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Errors that are not ExoPlaybackException are only logged and reach no listener.
            if (!(error instanceof com.google.android.exoplayer2.ExoPlaybackException)) {
                LogManager.error(TAG, "Playback error", error);
                return;
            }
            ExoPlaybackException exception =
                    new ExoPlaybackException((com.google.android.exoplayer2.ExoPlaybackException) error);
            for (Player.EventListener listener : listeners()) {
                listener.onPlayerError(exception);
            }
        }

        @Override
        public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                            com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
            for (Player.EventListener listener : listeners()) {
                listener.onPositionDiscontinuity(reason);
                // A seek discontinuity is also reported as a processed seek, after the
                // discontinuity, to each listener in turn.
                if (reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK) {
                    listener.onSeekProcessed();
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            for (Player.EventListener listener : listeners()) {
                listener.onPlaybackParametersChanged(
                        new com.akamai.amp.exoplayer2.PlaybackParameters(parameters.speed, parameters.pitch));
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            for (Player.EventListener listener : listeners()) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            for (Player.EventListener listener : listeners()) {
                listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // The video size, cue and metadata outputs are optional; without one the event is
            // dropped.
            if (mVideoSizeEvents != null) {
                mVideoSizeEvents.videoSizeChanged(videoSize.width, videoSize.height);
            }
        }

        @Override
        public void onCues(CueGroup cueGroup) {
            if (mTextOutput != null) {
                mTextOutput.onCues(cueGroup);
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            if (mMetadataOutput != null) {
                mMetadataOutput.onMetadata(metadata);
            }
        }
    };

    /**
     * Forwards load and DRM analytics to the view only, converting the periods and load data into
     * the engine's types; events are dropped while no view is set.
     */
    private final AnalyticsListener mAnalyticsListener = new AnalyticsListener() {
        @Override
        public void onLoadStarted(EventTime time, LoadEventInfo info, MediaLoadData data) {
            if (mView != null) {
                mView.onLoadStarted(time.windowIndex, periodId(time), loadInfo(info), loadData(data));
            }
        }

        @Override
        public void onLoadCompleted(EventTime time, LoadEventInfo info, MediaLoadData data) {
            if (mView != null) {
                mView.onLoadCompleted(time.windowIndex, periodId(time), loadInfo(info), loadData(data));
            }
        }

        @Override
        public void onLoadCanceled(EventTime time, LoadEventInfo info, MediaLoadData data) {
            if (mView != null) {
                mView.onLoadCanceled(time.windowIndex, periodId(time), loadInfo(info), loadData(data));
            }
        }

        @Override
        public void onLoadError(EventTime time, LoadEventInfo info, MediaLoadData data, IOException error,
                                boolean wasCanceled) {
            if (mView != null) {
                mView.onLoadError(time.windowIndex, periodId(time), loadInfo(info), loadData(data), error, wasCanceled);
            }
        }

        @Override
        public void onDownstreamFormatChanged(EventTime time, MediaLoadData data) {
            if (mView != null) {
                mView.onDownstreamFormatChanged(time.windowIndex, periodId(time), loadData(data));
            }
        }

        @Override
        public void onUpstreamDiscarded(EventTime time, MediaLoadData data) {
            if (mView != null) {
                mView.onUpstreamDiscarded(time.windowIndex, periodId(time), loadData(data));
            }
        }

        @Override
        public void onDrmKeysLoaded(EventTime time) {
            if (mView != null) {
                mView.onDrmKeysLoaded();
            }
        }

        @Override
        public void onDrmSessionManagerError(EventTime time, Exception error) {
            if (mView != null) {
                mView.onDrmSessionManagerError(error);
            }
        }

        @Override
        public void onDrmKeysRestored(EventTime time) {
            if (mView != null) {
                mView.onDrmKeysRestored();
            }
        }

        @Override
        public void onDrmKeysRemoved(EventTime time) {
            if (mView != null) {
                mView.onDrmKeysRemoved();
            }
        }
    };

    /**
     * Neither argument may be reassigned; a null app listener leaves the view as the only
     * receiver.
     */
    public ExoWrapper(Context context, Player.EventListener appListener) {
        mContext = context;
        mAppListener = appListener;
    }

    /**
     * Built again for each event: the view first, then the app listener, with either left out when
     * absent.
     */
    private List<Player.EventListener> listeners() {
        List<Player.EventListener> listeners = new ArrayList<Player.EventListener>(2);
        if (mView != null) {
            listeners.add(mView);
        }
        if (mAppListener != null) {
            listeners.add(mAppListener);
        }
        return listeners;
    }

    /**
     * Keeps only the periodUid; an event without a period gives null.
     */
    private static MediaSource.MediaPeriodId periodId(AnalyticsListener.EventTime time) {
        return time.mediaPeriodId == null ? null : new MediaSource.MediaPeriodId(time.mediaPeriodId.periodUid);
    }

    /**
     * Only the URI of the load carries over.
     */
    private static MediaSourceEventListener.LoadEventInfo loadInfo(LoadEventInfo info) {
        return new MediaSourceEventListener.LoadEventInfo(info.uri);
    }

    /**
     * Only the data type and track type carry over.
     */
    private static MediaSourceEventListener.MediaLoadData loadData(MediaLoadData data) {
        return new MediaSourceEventListener.MediaLoadData(data.dataType, data.trackType);
    }

    /* Listeners and outputs */

    /** The engine gets the player, load and DRM events. */
    public void setVideoPlayerAsErrorListener(VideoPlayerViewExo view) {
        // The view receives both the player events, through listeners(), and the analytics events.
        mView = view;
    }

    public void nullifyErrorEventListeners() {
        // After this, only the app listener gets player events, and analytics events go nowhere.
        mView = null;
    }

    public void setVideoSizeEvents(VideoPlayerViewExo.VideoStatsEvents videoSizeEvents) {
        mVideoSizeEvents = videoSizeEvents;
    }

    /** The container reaches the player through its engine; nothing is kept here. */
    public void setVideoPlayerContainer(VideoPlayerContainer container) {
    }

    /** Offline requests are not played by this engine. */
    public void setDownloadRequestProvider(DownloadRequestProvider provider) {
    }

    /** Used by the next player built. */
    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        mBandwidthMeter = bandwidthMeter;
    }

    public void setTextRendererOutput(TextOutput textOutput) {
        mTextOutput = textOutput;
    }

    public void clearTextOutput(TextOutput textOutput) {
        // Clears only when the same output is still registered, so a caller with an old output
        // can't remove a newer one.
        if (mTextOutput == textOutput) {
            mTextOutput = null;
        }
    }

    public void setMetadataListener(MetadataOutput metadataOutput) {
        mMetadataOutput = metadataOutput;
    }

    /* Surfaces */

    public GLSurfaceView.Renderer getRenderer() {
        return mRenderer;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        setSurfaceHolder(holder);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        // The holder is always kept, but it goes to the player only when no Surface is set, since
        // a Surface takes precedence here and in buildPlayer.
        mSurfaceHolder = holder;
        if (mPlayer != null && mSurface == null) {
            mPlayer.setVideoSurfaceHolder(holder);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            // Passed even when null, which clears the player's surface.
            mPlayer.setVideoSurface(surface);
        }
    }

    /* Playback */

    public void setMediaResource(MediaResource mediaResource) {
        mMediaResource = mediaResource;
    }

    public void play(MediaResource mediaResource, int seekInSecs) {
        setMediaResource(mediaResource);
        preparePlayback();
        // The seek follows prepare; zero or negative offsets don't seek. The long multiply keeps
        // large values such as 3,000,000 s from overflowing int.
        if (seekInSecs > 0) {
            mPlayer.seekTo(seekInSecs * 1000L);
        }
    }

    public void preparePlayback() {
        // Does nothing but log until a resource has been set.
        if (mMediaResource == null) {
            LogManager.error(TAG, "preparePlayback() without a media resource");
            return;
        }
        // The player is built once and reused; each call replaces its media source and prepares it
        // again.
        if (mPlayer == null) {
            buildPlayer();
        }
        mPlayer.setMediaSource(buildMediaSource(mMediaResource));
        mPlayer.setPlayWhenReady(mPlayWhenReady);
        mPlayer.prepare();
    }

    private void buildPlayer() {
        // Each build gets a new track selector, so settings are carried by the fields and not by
        // the selector.
        mTrackSelector = new DefaultTrackSelector(mContext);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector);
        if (mBandwidthMeter != null) {
            builder.setBandwidthMeter(mBandwidthMeter);
        }
        // Uses the load control from the shared pre-settings when one is set, otherwise the
        // builder's default.
        DefaultLoadControl loadControl = AMPPreSettings.getPreSettingsInstance().getDefaultLoadControl();
        if (loadControl != null) {
            builder.setLoadControl(loadControl);
        }
        mPlayer = builder.build();
        mAmpBasePlayer = new AmpBasePlayer(mPlayer);
        mPlayer.addListener(mPlayerListener);
        mPlayer.addAnalyticsListener(mAnalyticsListener);
        // Settings made while no player existed are applied here, with a Surface taking precedence
        // over a holder.
        mPlayer.setVolume(mVolume);
        mPlayer.setPlaybackParameters(mPlaybackParameters);
        if (mSurface != null) {
            mPlayer.setVideoSurface(mSurface);
        } else if (mSurfaceHolder != null) {
            mPlayer.setVideoSurfaceHolder(mSurfaceHolder);
        }
        // Tracks are not known yet, so only the bitrate cap and text enabling take effect now;
        // overrides wait for onTracksChanged.
        applyTrackParameters();
    }

    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(MediaResource resource) {
        AMPPreSettings settings = AMPPreSettings.getPreSettingsInstance();
        // Uses the configured user agent when present, otherwise the utility default.
        String userAgent = settings.getUserAgent() != null ? settings.getUserAgent() : Utils.getDefaultUserAgent();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
        if (settings.getHttpHeaders() != null) {
            httpFactory.setDefaultRequestProperties(settings.getHttpHeaders());
        }
        // DefaultDataSource serves local URIs itself and hands network URIs to the HTTP factory
        // above.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(mContext, httpFactory);

        MediaItem.Builder item = new MediaItem.Builder().setUri(resource.getResourceUrl());
        String mimeType = mimeTypeOf(resource);
        if (mimeType != null) {
            item.setMimeType(mimeType);
        }
        // DRM is configured only when the resource has a selected scheme, from its UUID and
        // license URL.
        if (resource.getSelectedScheme() != null) {
            item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(resource.getSelectedScheme().getUuid())
                    .setLicenseUri(resource.getDRMLicenseUrl())
                    .build());
        }
        // Every sideloaded caption becomes a subtitle configuration on the media item.
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<MediaItem.SubtitleConfiguration>();
        for (SideloadedCaptionsData captions : mSideloaded) {
            subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(captions.getUrl()))
                    .setMimeType(captions.getMimeType())
                    .build());
        }
        item.setSubtitleConfigurations(subtitles);

        // For HLS, each caption gets its own single-sample source merged with the stream; with two
        // captions the array holds three sources, the stream at index 0.
        if (MimeTypes.APPLICATION_M3U8.equals(mimeType)) {
            com.google.android.exoplayer2.source.MediaSource hls = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(settings.isChunklessPreparationAllowed())
                    .createMediaSource(item.build());
            if (subtitles.isEmpty()) {
                return hls;
            }
            com.google.android.exoplayer2.source.MediaSource[] sources =
                    new com.google.android.exoplayer2.source.MediaSource[subtitles.size() + 1];
            sources[0] = hls;
            for (int i = 0; i < subtitles.size(); i++) {
                sources[i + 1] = new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(subtitles.get(i), C.TIME_UNSET);
            }
            return new MergingMediaSource(sources);
        }
        // Other types go through DefaultMediaSourceFactory, which picks the source by the item's
        // MIME type.
        return new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(item.build());
    }

    /** The MIME type the resource names, else the one its extension or URL shows. */
    private static String mimeTypeOf(MediaResource resource) {
        // Matched case-insensitively, so any declared type containing "mpegurl" maps to HLS and
        // any containing "dash" maps to DASH.
        String mimeType = resource.getMimeType();
        if (mimeType != null && (mimeType.toLowerCase().contains("mpegurl"))) {
            return MimeTypes.APPLICATION_M3U8;
        }
        if (mimeType != null && mimeType.toLowerCase().contains("dash")) {
            return MimeTypes.APPLICATION_MPD;
        }
        // The extension is preferred over the URL.
        String name = resource.getExtension() != null ? resource.getExtension() : resource.getResourceUrl();
        name = name == null ? "" : Uri.parse(name.startsWith(".") ? "x" + name : name).getPath();
        name = name == null ? "" : name.toLowerCase();
        if (name.endsWith("m3u8")) {
            return MimeTypes.APPLICATION_M3U8;
        }
        if (name.endsWith("mpd")) {
            return MimeTypes.APPLICATION_MPD;
        }
        // After lowercasing, "manifest" also matches a path ending in "/Manifest".
        if (name.endsWith("ism") || name.endsWith("isml") || name.endsWith("manifest")) {
            return MimeTypes.APPLICATION_SS;
        }
        // Falls back to the declared type unchanged, which may be null.
        return mimeType;
    }

    /**
     * Derived through the same mimeTypeOf that chose the media source.
     */
    public String getProtocol() {
        if (mMediaResource == null) {
            return VideoPlayerView.PROTOCOL_UNKNOWN;
        }
        String mimeType = mimeTypeOf(mMediaResource);
        if (MimeTypes.APPLICATION_M3U8.equals(mimeType)) {
            return VideoPlayerView.PROTOCOL_HLS;
        }
        if (MimeTypes.APPLICATION_MPD.equals(mimeType)) {
            return VideoPlayerView.PROTOCOL_DASH;
        }
        if (MimeTypes.APPLICATION_SS.equals(mimeType)) {
            return VideoPlayerView.PROTOCOL_SS;
        }
        return VideoPlayerView.PROTOCOL_UNKNOWN;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Kept so the next player built starts the same way.
        mPlayWhenReady = playWhenReady;
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        // Reports false while no player exists, even if mPlayWhenReady is true.
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void resume() {
        setPlayWhenReady(true);
    }

    /**
     * The player is kept; preparePlayback must run again before it plays.
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public int getPlaybackState() {
        return mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
    }

    /** Releases the player and keeps its position for checkInitializePlayer. */
    public void releasePlayer() {
        // Without a player nothing is kept, so an earlier kept position stays.
        if (mPlayer == null) {
            return;
        }
        mResumePositionMs = mPlayer.getCurrentPosition();
        mPlayWhenReady = mPlayer.getPlayWhenReady();
        mPlayer.release();
        mPlayer = null;
        mAmpBasePlayer = null;
    }

    public void setIsOnResume() {
        mOnResume = true;
    }

    /** Builds the player again after a release, back at the kept position when resuming. */
    public void checkInitializePlayer() {
        // Does nothing while a player exists or when no resource was ever set.
        if (mPlayer != null || mMediaResource == null) {
            return;
        }
        preparePlayback();
        // Seeks only when setIsOnResume came first and a position was kept; the flag is cleared
        // either way.
        if (mOnResume && mResumePositionMs != C.TIME_UNSET) {
            mPlayer.seekTo(mResumePositionMs);
        }
        mOnResume = false;
    }

    public void onDestroy() {
        // Unlike releasePlayer, keeps neither position nor play state.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mAmpBasePlayer = null;
        }
    }

    public AmpBasePlayer getPlayer() {
        // Null whenever no player exists.
        return mAmpBasePlayer;
    }

    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    /* Position */

    public long getCurrentPositionMillis() {
        // 0 while no player exists.
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public long getCurrentPositionSeconds() {
        return getCurrentPositionMillis() / 1000;
    }

    /** The position counted from the start of the current period. */
    public long getCurrentPositionPeriod() {
        // Adds the window's offset into its first period. For a window starting 120000 ms into its
        // period, a position of 5000 ms gives 125000 ms. An empty timeline gives the plain
        // position, and no player gives C.TIME_UNSET.
        if (mPlayer == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = mPlayer.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return mPlayer.getCurrentPosition();
        }
        Timeline.Window window = timeline.getWindow(mPlayer.getCurrentMediaItemIndex(), new Timeline.Window());
        return mPlayer.getCurrentPosition() + window.getPositionInFirstPeriodMs();
    }

    public long getDurationSeconds() {
        // An unknown duration gives 0. Integer division truncates, so 59999 ms gives 59.
        if (mPlayer == null || mPlayer.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return mPlayer.getDuration() / 1000;
    }

    public int getBufferedPercentage() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPercentage();
    }

    /** Milliseconds buffered ahead of the position. */
    public long getBufferAvailable() {
        return mPlayer == null ? 0 : mPlayer.getTotalBufferedDuration();
    }

    public boolean isLive() {
        return mPlayer != null && mPlayer.isCurrentMediaItemLive();
    }

    /** Wall-clock start of the live window in milliseconds, or C.TIME_UNSET. */
    public long getWindowStartTime() {
        // Also C.TIME_UNSET with no player or an empty timeline; the window's own value may be
        // C.TIME_UNSET when the stream has no wall-clock time.
        if (mPlayer == null || mPlayer.getCurrentTimeline().isEmpty()) {
            return C.TIME_UNSET;
        }
        Timeline.Window window = mPlayer.getCurrentTimeline().getWindow(mPlayer.getCurrentMediaItemIndex(),
                new Timeline.Window());
        return window.windowStartTimeMs;
    }

    public void seekToMillis(long positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    public void seekToSeconds(int positionSeconds) {
        // The long multiply avoids int overflow.
        seekToMillis(positionSeconds * 1000L);
    }

    public void seekToDefaultPosition() {
        if (mPlayer != null) {
            mPlayer.seekToDefaultPosition();
        }
    }

    /* Speed and volume */

    public float getPlaybackRate() {
        // The set speed, not the catch-up speed adjustPlaybackRate may be applying.
        return mPlaybackParameters.speed;
    }

    public void setPlaybackRate(float rate, float pitch) {
        // Also the normal speed that adjustPlaybackRate returns to once caught up.
        mPlaybackParameters = new PlaybackParameters(rate, pitch);
        if (mPlayer != null) {
            mPlayer.setPlaybackParameters(mPlaybackParameters);
        }
    }

    /**
     * With low latency on, keeps a live stream near its target offset: beyond the maximum it jumps
     * to the live edge, above the target it plays slightly faster, otherwise at the set speed.
     */
    public void adjustPlaybackRate() {
        AMPPreSettings settings = AMPPreSettings.getPreSettingsInstance();
        // Acts only on a live item with low latency switched on; each call makes one decision, so
        // it must be called repeatedly.
        if (mPlayer == null || !settings.isLowLatencyOn() || !mPlayer.isCurrentMediaItemLive()) {
            return;
        }
        long offset = mPlayer.getCurrentLiveOffset();
        if (offset == C.TIME_UNSET) {
            return;
        }
        AMPPreSettings.LowLatencySettings lowLatency = settings.getLowLatencySettings();
        // With a maximum of 6000 ms and a target of 2000 ms, an offset of 7000 jumps to the live
        // edge, 3000 plays at 1.05, and 2400 plays at the set speed.
        if (offset > lowLatency.getMaxLowLatencyBuffer()) {
            mPlayer.seekToDefaultPosition();
        } else if (offset > lowLatency.getTargetLowLatencyBuffer() + LOW_LATENCY_MARGIN_MS) {
            // Keeps the pitch from the set parameters.
            mPlayer.setPlaybackParameters(new PlaybackParameters(CATCH_UP_SPEED, mPlaybackParameters.pitch));
        } else {
            mPlayer.setPlaybackParameters(mPlaybackParameters);
        }
    }

    @Override
    public void setVolume(float volume) {
        // Kept so a rebuilt player gets the same volume.
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    @Override
    public void mute() {
        setVolume(0f);
    }

    @Override
    public void unmute() {
        // Restores full volume, not the volume held before mute.
        setVolume(1f);
    }

    /* Tracks */

    private static TrackGroupArray groupsOf(Tracks tracks, int trackType) {
        List<TrackGroup> groups = new ArrayList<TrackGroup>();
        for (Tracks.Group group : tracks.getGroups()) {
            // TRACK_TYPE_UNKNOWN keeps all groups; any other type keeps only groups of that type.
            if (trackType == C.TRACK_TYPE_UNKNOWN || group.getType() == trackType) {
                groups.add(group.getMediaTrackGroup());
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private TrackGroupArray groupsOf(int trackType) {
        // Empty while no player exists.
        return mPlayer == null ? new TrackGroupArray() : groupsOf(mPlayer.getCurrentTracks(), trackType);
    }

    public TrackGroupArray getVideoTrackArray() {
        return groupsOf(C.TRACK_TYPE_VIDEO);
    }

    public TrackGroupArray getAudioTrackArray() {
        return groupsOf(C.TRACK_TYPE_AUDIO);
    }

    public void selectAudioTrack(int index) {
        TrackGroupArray audio = getAudioTrackArray();
        // Out-of-range indexes and calls before a player was built are ignored. The override picks
        // the first track of the chosen audio group.
        if (mTrackSelector == null || index < 0 || index >= audio.length) {
            return;
        }
        mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                .setOverrideForType(new TrackSelectionOverride(audio.get(index), 0)));
    }

    public int getCurrentAudioTrackIndex() {
        if (mPlayer == null) {
            return 0;
        }
        // Counts audio groups in order and returns the position of the selected one. With no
        // player or nothing selected it returns 0, the same as the first group.
        int index = 0;
        for (Tracks.Group group : mPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                if (group.isSelected()) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    /** The video formats of the stream, one per quality. */
    private List<Format> videoFormats() {
        // Only the first video group is read; position i here is the quality index used by
        // setQualityLevel and the bitrate lookups.
        List<Format> formats = new ArrayList<Format>();
        TrackGroupArray video = getVideoTrackArray();
        if (video.length > 0) {
            for (int i = 0; i < video.get(0).length; i++) {
                formats.add(video.get(0).getFormat(i));
            }
        }
        return formats;
    }

    public HashMap<Integer, Integer> getAvailableBitrates() {
        HashMap<Integer, Integer> bitrates = new HashMap<Integer, Integer>();
        List<Format> formats = videoFormats();
        for (int i = 0; i < formats.size(); i++) {
            bitrates.put(i, formats.get(i).bitrate);
        }
        return bitrates;
    }

    public int getBitratesCount() {
        return videoFormats().size();
    }

    public int getBitrateByIndex(int index) {
        List<Format> formats = videoFormats();
        // -1 for an index outside the formats.
        return index >= 0 && index < formats.size() ? formats.get(index).bitrate : -1;
    }

    public int getIndexByBitRate(int bitrate) {
        List<Format> formats = videoFormats();
        for (int i = 0; i < formats.size(); i++) {
            // Returns the first format with exactly that bitrate, else -1.
            if (formats.get(i).bitrate == bitrate) {
                return i;
            }
        }
        return -1;
    }

    public void setBitrateIndexForPlay(int index) {
        setQualityLevel(index);
    }

    public void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
        applyTrackParameters();
    }

    public long getCurrentBitrate() {
        Format format = mPlayer == null ? null : mPlayer.getVideoFormat();
        // -1 when there is no video format or its bitrate is unknown.
        return format == null || format.bitrate == Format.NO_VALUE ? -1 : format.bitrate;
    }

    public float getFrameRate() {
        Format format = mPlayer == null ? null : mPlayer.getVideoFormat();
        return format == null || format.frameRate == Format.NO_VALUE ? -1 : format.frameRate;
    }

    public List<QualityLevel> getQualityLevels() {
        List<QualityLevel> levels = new ArrayList<QualityLevel>();
        for (Format format : videoFormats()) {
            levels.add(new QualityLevel(format.bitrate, format.width, format.height));
        }
        return levels;
    }

    /** Plays only that quality; a negative index goes back to adaptive selection. */
    public void setQualityLevel(int index) {
        // An index beyond the first video group's formats is kept but has no effect in
        // applyTrackParameters.
        mSelectedQuality = index;
        applyTrackParameters();
    }

    public int getSelectionOverride() {
        return mSelectedQuality;
    }

    public void enableCloseCaptions() {
        mCloseCaptions = true;
        applyTrackParameters();
    }

    public void setTrackIndex(int trackIndex) {
        // Keeps the current format index, using 0 when none was chosen.
        setTrackIndexes(trackIndex, Math.max(mFormatIndex, 0));
    }

    public void setFormatIndex(int formatIndex) {
        setTrackIndexes(Math.max(mTrackIndex, 0), formatIndex);
    }

    /** Selects a text track: its group and format among the stream's text tracks. */
    public void setTrackIndexes(int trackIndex, int formatIndex) {
        // A negative trackIndex leaves text disabled unless close captions were enabled.
        mTrackIndex = trackIndex;
        mFormatIndex = formatIndex;
        applyTrackParameters();
    }

    private void applyTrackParameters() {
        // Does nothing before the first build; buildPlayer and onTracksChanged apply the stored
        // values later.
        if (mTrackSelector == null) {
            return;
        }
        // Text stays disabled unless captions are on or a text track was chosen. Video and text
        // overrides are cleared first so a previous choice doesn't linger when the new one can't
        // be applied.
        DefaultTrackSelector.Parameters.Builder parameters = mTrackSelector.buildUponParameters()
                .setMaxVideoBitrate(mMaxBitrate)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !mCloseCaptions && mTrackIndex < 0)
                .setSelectUndeterminedTextLanguage(mCloseCaptions)
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT);
        TrackGroupArray video = getVideoTrackArray();
        // Overrides only within the first video group, as videoFormats counts them.
        if (mSelectedQuality >= 0 && video.length > 0 && mSelectedQuality < video.get(0).length) {
            parameters.setOverrideForType(new TrackSelectionOverride(video.get(0), mSelectedQuality));
        }
        TrackGroupArray text = groupsOf(C.TRACK_TYPE_TEXT);
        // With two text groups, mTrackIndex 1 and mFormatIndex 0, only the first track of the
        // second text group is selected.
        if (mTrackIndex >= 0 && mTrackIndex < text.length && mFormatIndex < text.get(mTrackIndex).length) {
            parameters.setOverrideForType(new TrackSelectionOverride(text.get(mTrackIndex), mFormatIndex));
        }
        mTrackSelector.setParameters(parameters);
    }

    /** Text and metadata tracks by (group, format) index, named by label, language or id. */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        // Empty while no player exists.
        Map<Pair<Integer, Integer>, String> tracks = new HashMap<Pair<Integer, Integer>, String>();
        if (mPlayer == null) {
            return tracks;
        }
        List<Tracks.Group> groups = mPlayer.getCurrentTracks().getGroups();
        int index = 0;
        // Text groups are numbered first and metadata groups continue the count. With two text
        // groups and one metadata group the keys are (0,j), (1,j) and (2,j), so text group numbers
        // match setTrackIndexes.
        for (int type : new int[] {C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA}) {
            for (int i = 0; i < groups.size(); i++) {
                Tracks.Group group = groups.get(i);
                if (group.getType() != type) {
                    continue;
                }
                for (int j = 0; j < group.length; j++) {
                    Format format = group.getTrackFormat(j);
                    // Named by label, else language, else id, which may itself be null.
                    String name = format.label != null ? format.label : format.language != null ? format.language : format.id;
                    tracks.put(new Pair<Integer, Integer>(index, j), name);
                }
                index++;
            }
        }
        return tracks;
    }

    /* Side-loaded text: captions, and thumbnails from the first WebVTT file */

    public void sideload(List<SideloadedCaptionsData> captions) {
        // Merges the new captions into the kept ones, skipping any already present.
        for (SideloadedCaptionsData data : captions) {
            if (!mSideloaded.contains(data)) {
                mSideloaded.add(data);
            }
        }
        // Looks across all kept captions for the first WebVTT one, so each call starts one loader
        // thread whenever any is present.
        for (final SideloadedCaptionsData data : mSideloaded) {
            if (MimeTypes.TEXT_VTT.equals(data.getMimeType())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The new list replaces the old in one write, so readers see either the
                        // old list or the new one.
                        mThumbnails = loadThumbnails(data.getUrl());
                    }
                }, "ExoWrapper thumbnails").start();
                break;
            }
        }
    }

    /** The thumbnail cues shown at that time of the stream, in microseconds. */
    public List<Cue> getThumbnail(long timeUs) {
        List<Cue> cues = new ArrayList<Cue>();
        List<ThumbnailCue> thumbnails = mThumbnails;
        if (thumbnails != null) {
            for (ThumbnailCue cue : thumbnails) {
                // Start is inclusive and end exclusive: for a cue from 0 to 5 s, 5_000_000 µs is
                // outside it. Only the cue text is copied.
                if (cue.startUs <= timeUs && timeUs < cue.endUs) {
                    cues.add(new Cue(cue.text));
                }
            }
        }
        return cues;
    }

    /**
     * Times are in microseconds, as parseVttTimeUs returns them.
     */
    private static final class ThumbnailCue {
        final long startUs;
        final long endUs;
        final String text;

        ThumbnailCue(long startUs, long endUs, String text) {
            this.startUs = startUs;
            this.endUs = endUs;
            this.text = text;
        }
    }

    private static List<ThumbnailCue> loadThumbnails(String url) {
        List<ThumbnailCue> cues = new ArrayList<ThumbnailCue>();
        // The whole body is read into memory and the stream is closed by try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Splitting on "\r?\n" handles both CRLF and LF line endings.
            String[] lines = out.toString("UTF-8").split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                int arrow = lines[i].indexOf("-->");
                // Lines without an arrow, such as headers and cue ids, are skipped.
                if (arrow < 0) {
                    continue;
                }
                long start = parseVttTimeUs(lines[i].substring(0, arrow).trim());
                // Only the first token after the arrow is the end time, so cue settings after it
                // are ignored.
                long end = parseVttTimeUs(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
                StringBuilder text = new StringBuilder();
                // The cue text is every following non-blank line, joined by newlines; ++i consumes
                // those lines so they aren't scanned again.
                while (i + 1 < lines.length && lines[i + 1].trim().length() > 0) {
                    text.append(text.length() > 0 ? "\n" : "").append(lines[++i].trim());
                }
                cues.add(new ThumbnailCue(start, end, text.toString()));
            }
        } catch (Exception e) {
            LogManager.error(TAG, "Thumbnails not loaded from " + url, e);
        }
        return cues;
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt" in microseconds. */
    private static long parseVttTimeUs(String time) {
        // Folds the parts in base 60: "01:02:03.500" gives (1*60+2)*60+3.5 = 3723.5 s, so
        // 3_723_500_000 µs; "02:03.5" gives 123.5 s. A non-numeric part throws
        // NumberFormatException.
        String[] parts = time.split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1_000_000);
    }
}
