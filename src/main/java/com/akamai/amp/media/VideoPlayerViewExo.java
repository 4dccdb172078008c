/*
 * A view that hands playback to an ExoWrapper held in exo and turns player, media-source and DRM
 * callbacks into numbered events through fireEvent. Settings made at any time (captions, text
 * output, sideloaded captions, track and format indexes, download provider) are kept in fields and
 * replayed by iniVideoPlayerViewExo each time a wrapper is built. onPause releases the player and
 * onResume reinitialises it. onDestroy drops the wrapper, after which getters return fallback
 * values and preparePlayback can rebuild it. onMeasure fits the video frame into the view with an
 * iterative aspect-ratio routine, and updateProgress reschedules itself with postDelayed while
 * playback is active.
 */
package com.akamai.amp.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.akamai.amp.ThreadHolder;
import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.ExoPlayerImplInternal;
import com.akamai.amp.exoplayer2.PlaybackParameters;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.Timeline;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.ExoWrapper;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EXO2 Implementation for the libAkMediaPlayer.
 */

public class VideoPlayerViewExo extends VideoPlayerView implements SurfaceHolder.Callback, Player.EventListener, IMuteable,
		MediaSourceEventListener, DefaultDrmSessionEventListener {
	/**
	 * Null after onDestroy, so nearly every method checks it first and returns a fallback such as
	 * 0, -1, null or an empty collection.
	 */
	private ExoWrapper exo;
	
	private static final String TAG = VideoPlayerViewExo.class.getSimpleName();
	private static final String METHOD_NOT_SUPPORTED = "() method not supported in MODE_EXO2";
	/**
	 * Slot in sideloadedCaptionsData kept for the thumbnails VTT entry; setThumbnails also passes
	 * it as both the track and the format index.
	 */
	private static final int THUMBNAILS_RESERVED_INDEX = 0;

	/**
	 * These settings are stored here so that iniVideoPlayerViewExo can push them into a newly
	 * built wrapper.
	 */
	private List<SideloadedCaptionsData> sideloadedCaptionsData;
	private TextOutput textRendererOutput;
	private DownloadRequestProvider downloadRequestProvider;
	private boolean closeCaptionsEnabled = false;
	/**
	 * -1 means no index chosen; iniVideoPlayerViewExo forwards only values other than -1.
	 */
	private int trackIndex = -1;
	private int formatIndex = -1;
	/**
	 * Pending selection that onTracksChanged applies once and then resets to -1; being static, it
	 * is shared by every instance of this class.
	 */
	public static int nFormatIndex = -1;
	public static int nTrackIndex = -1;
	/**
	 * Set by seek and seekToLive and cleared, with fireEvent(11), by whichever comes first: the
	 * next chunk load start or the next READY state.
	 */
	private boolean mSeeking = false;

	private boolean mBuffering = false;
	/**
	 * Set in onResume so that the next READY state fires event 1 exactly once.
	 */
	private boolean isResuming = false;
	/**
	 * Gates the one-time fireEvent(3) on the first READY after play or stop, and the periodic
	 * fireEvent(0) in updateProgress.
	 */
	private boolean isPlaybackReady = false;

	private boolean areThumbnailsEnabled = false;
	private boolean isSideloadingThumbnails = false;
	private String thumbnailsBasePath;
	/**
	 * play stores seekInSecs * 1000 here, so 12 becomes 12000 and the -1 passed by
	 * play(mediaResource) becomes -1000.
	 */
	private int mStartPositionInSeconds = 0;
	private long mCurrentBitrate = -1;
	/**
	 * Baseline bitrate, -1 until the first validateBitrateChange call stores it; later calls
	 * compare against it.
	 */
	private long mBitrateBeforeSwitch = -1;
	private int mBitrateSwitchUpCount = 0;
	private int mBitrateSwitchDownCount = 0;
	private float mFps = -1;

	private long previousPositionSeconds=-1;

	/**
	 * While false, a live stream reports a duration of 0 in getStreamDuration.
	 */
	private boolean isDVREnabled = false;
	/**
	 * Makes setRenderer run once per view, even when iniVideoPlayerViewExo builds a second
	 * wrapper.
	 */
	private boolean alreadySetRenderer = false;
	private String latestChunkUri = "";

	private VideoPlayerContainer videoPlayerContainer;
	/**
	 * Receives video size changes from the wrapper and chunk load start and completion from
	 * onLoadStarted and onLoadCompleted.
	 */
	private VideoStatsEvents videoSizeEvents = new VideoStatsEvents() {
		@Override
		public void videoSizeChanged(int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			// The scaled size is reset to the raw video size, so onMeasure in mode 2 rescales from
			// the new frame.
			scaledWidth = mVideoWidth;
			scaledHeight = mVideoHeight;
			// The surface resize is handed to threadHolder rather than run inline.
			safeRun(mVideoSize);
		}


		@Override
		public void onChunkLoadCompleted(String uri) {
			// Stored before event 20 fires, so listeners that read getLatestChunkUri during the
			// event see this chunk.
			latestChunkUri = uri;
			fireEvent(20);

			if(exo != null)
				exo.adjustPlaybackRate();

		}

		@Override
		public void onChunkLoadStarted(String uri) {
			// The first chunk load after a seek ends the seeking state, unless a READY state ended
			// it earlier.
			if (mSeeking) {
				fireEvent(11);
				mSeeking = false;
			}

		}
	};


	private Runnable mVideoSize = new Runnable() {
		@Override
		public void run() {
			if (exo != null) {
				// Fixes the surface buffer at the video's own size, then fires 13 and checks
				// whether the bitrate moved from its baseline.
				exo.getSurfaceHolder().setFixedSize(mVideoWidth, mVideoHeight);
				fireEvent(13);
				validateBitrateChange();
			}
		}
	};
	/**
	 * A single Runnable instance, so removeCallbacks in updateProgress can cancel the pending post
	 * before reposting it.
	 */
	private final Runnable updateProgressAction = () -> updateProgress();

	/**
	 * Null means not yet known. Only a true answer from the wrapper is cached, and play resets the
	 * cache for each new resource.
	 */
	Boolean isLiveCache = null;
	/**
	 * Index last passed to setQualityLevel; -1 until one is chosen.
	 */
	int selectedQualityLevel = -1;
	private ThreadHolder threadHolder = new ThreadHolder();

	/**
	 * Rebuilds the wrapper from the view's context if onDestroy cleared it, then prepares the
	 * current mMediaResource; with no context it logs and does nothing.
	 */
	public void preparePlayback(){

		if(exo==null){
			Context context=this.getContext();
			if(context==null){
				LogManager.error(TAG,"Can't perform auto-recovery, view context is null");
				return;
			}
			iniVideoPlayerViewExo(this.getContext());
		}

		exo.setMediaResource(mMediaResource);
		exo.preparePlayback();
	}

	public VideoPlayerViewExo(VideoPlayerContainer videoPlayerContainer,
							  LicenseManager licenseManager,
							  Player.EventListener eventListenerExo) {
		super(videoPlayerContainer.getContext(), licenseManager);
		this.videoPlayerContainer = videoPlayerContainer;
		// Must come before iniVideoPlayerViewExo, which builds the wrapper with exoEventsListener.
		setExoEventsListener(eventListenerExo);
		iniVideoPlayerViewExo(videoPlayerContainer.getContext());
	}

	/**
	 * Creates a fresh wrapper, wires the error listener and surface holder, and replays every
	 * stored setting in turn.
	 */
	protected void iniVideoPlayerViewExo(Context context) {

		exo = new ExoWrapper(context, exoEventsListener);
		exo.setVideoPlayerAsErrorListener(this);
		exo.setVideoSurfaceHolder(this.getHolder());

		if (!alreadySetRenderer) {
			alreadySetRenderer = true;
			this.setRenderer(exo.getRenderer());
		}

		if (closeCaptionsEnabled) {
			exo.enableCloseCaptions();
		}
		if (textRendererOutput != null) {
			exo.setTextRendererOutput(textRendererOutput);
		}
		if (this.sideloadedCaptionsData != null) {
			exo.sideload(this.sideloadedCaptionsData);
		}
		if (this.trackIndex != -1) {
			exo.setTrackIndex(this.trackIndex);
		}
		if (this.formatIndex != -1) {
			exo.setFormatIndex(this.formatIndex);
		}
		if (this.downloadRequestProvider != null) {
			exo.setDownloadRequestProvider(this.downloadRequestProvider);
		}
		exo.setVideoPlayerContainer(videoPlayerContainer);
		exo.setVideoSizeEvents(videoSizeEvents);
	}


	/**
	 * setWillNotDraw(false) lets the view draw. The new holder goes to the wrapper, and any
	 * Surface already held by the base class is applied again.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		setWillNotDraw(false);
		if (exo != null) {
			exo.setSurfaceHolder(holder);
		}
		if (getSurface() != null){
			setSurface(getSurface());
		}
	}

	public void setSurface(Surface surface){
		super.setSurface(surface);
		if (exo != null) {
			exo.setSurface(surface);
		}
	}

	@Override
	public void play(MediaResource mediaResource) {
		play(mediaResource, -1);
	}

	@Override
	public void playAudio(MediaResource mediaResource, int seekInSecs) {
		play(mediaResource, seekInSecs);
	}

	@Override
	public void playAudio(MediaResource mediaResource, int seekInSecs, int mediaResourceDurationInSecs) {
		// The supplied duration is used only when the resource has none, that is when its duration
		// is zero or negative.
		if(mediaResource.getDuration() <= 0) {
			mediaResource.setDuration(mediaResourceDurationInSecs);
		}
		play(mediaResource, seekInSecs);
	}

	/**
	 * Events 9, 22 and 14 fire in that order before the wrapper starts. Play-when-ready is set
	 * before exo.play so playback begins as soon as the player is ready.
	 */
	@Override
	public void play(MediaResource mediaResource, int seekInSecs) {
		isLiveCache = null;
		if (abortPlayback) {
			abortPlayback();
			return;
		}

		if (shouldAllowPlayback()) {
			super.play(mediaResource, seekInSecs);
			fireEvent(9);
			fireEvent(22);
			fireEvent(14);
			mStartPositionInSeconds = seekInSecs*1000;
			if (exo != null) {
				exo.setPlayWhenReady(true);
				exo.play(mediaResource, seekInSecs);
			}
		}
	}

	@Override
	public void play(MediaResource mediaResource, int seekInSecs, int mediaResourceDurationInSecs) {
		if (mediaResource.getDuration() <= 0) {
			mediaResource.setDuration(mediaResourceDurationInSecs);
		}
		play(mediaResource, seekInSecs);
	}

	@Override
	public void resume() {
		if (exo != null)
			exo.resume();

		fireEvent(15);
	}

	/**
	 * Clearing the content type makes isLive ask the wrapper next time. Resetting isPlaybackReady
	 * lets the next READY fire event 3 again.
	 */
	@Override
	public void stop() {
		if (exo != null)
			exo.stop();

		if(mMediaResource != null) {
			mMediaResource.setVideoContentType(null);
		}
		isPlaybackReady = false;
		fireEvent(21);
	}

	@Override
	public void pause() {
		if (exo != null)
			exo.pause();

		fireEvent(16);
	}

	@Override
	public void signalLogicalPause() {
		fireEvent(27);
	}

	@Override
	public void signalLogicalResume() {
		fireEvent(26);
	}

	/**
	 * The upper bound is getStreamDuration, which is 0 for live without DVR, so any positive seek
	 * on such a stream is rejected; with a 120 s duration, seek(130) is cancelled.
	 */
	@Override
	public void seek(int seconds) {
		// Check that the new value is within the video duration/length
		if (seconds < 0 || seconds > getStreamDuration()) {
			LogManager.error(TAG, "Seek action cancelled: The new position (" + seconds + ") is not within the content boundaries");
			return;
		}

		if (exo == null) return;

		exo.seekToSeconds(seconds);
		mSeeking = true;
		fireEvent(19);
	}

	/**
	 * The bound is the duration times 1000, so a 120 s stream accepts values from 0 through
	 * 120000.
	 */
	@Override
	public void seek(long milliseconds) {
		// Check that the new value is within the video duration/length
		if (milliseconds < 0 || milliseconds > getStreamDuration() * 1000) {
			LogManager.error(TAG, "Seek action cancelled: The new position (" + milliseconds + ") is not within the content boundaries");
			return;
		}

		if (exo == null) return;

		exo.seekToMillis(milliseconds);
		mSeeking = true;
		fireEvent(19);
	}



	/**
	 * Both conversions are offsets from the window start, which is C.TIME_UNSET when there is no
	 * wrapper.
	 */
	@Override
	public long toUTC(int localTime) {
		return getDVRWindowStartTime() + localTime;
	}

	@Override
	public long fromUTC(int utcTime) {
		return utcTime - getDVRWindowStartTime();
	}

	/**
	 * Unlike seek, event 19 fires here even when there is no wrapper.
	 */
	@Override
	public void seekToLive() {
		if (exo != null) {
			exo.seekToDefaultPosition();
			mSeeking = true;
		}
		fireEvent(19);
	}

	@Override
	public void onPause() {
		LogManager.log(TAG, "onPause()");
		if (exo != null)
			exo.releasePlayer();

		super.onPause();
	}

	/**
	 * isResuming is set even without a wrapper. The error listener is registered again before
	 * checkInitializePlayer rebuilds the player released in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isResuming = true;

		LogManager.log(TAG, "onResume()");
		if (exo != null) {
			exo.setIsOnResume();
			exo.setVideoPlayerAsErrorListener(this);
			exo.checkInitializePlayer();
		}

	}

	/**
	 * Error listeners are detached before the reference is dropped. Stored captions and track
	 * settings stay, so preparePlayback can replay them into a new wrapper.
	 */
	@Override
	public void onDestroy() {
		if (exo != null) {
			exo.onDestroy();
			exo.nullifyErrorEventListeners();
			exo = null;
		}

		areThumbnailsEnabled = false;
		thumbnailsBasePath = null;
		super.onDestroy();
	}

	/**
	 * The value is multiplied by 1000 before it reaches the wrapper, so 800 is passed as 800000.
	 */
	@Override
	public void setMaxBitrate(int maxBitrate) {
		if (exo == null) return;

		exo.setMaxBitrate(maxBitrate * 1000);
	}

	public void setBitrateToPlay(int bitrateToPlay) throws Exception{
		if (exo == null) return;
		exo.setBitrateIndexForPlay(bitrateToPlay);

	}

	public int getBitratesCount(){
		if (exo == null) return 0;
		return exo.getBitratesCount();
	}

	public int getBitrateByIndex(int index){
		if (exo == null) return -1;
		return exo.getBitrateByIndex(index);
	}

	public int getIndexByBitrate(int index){
		if (exo == null) return -1;
		return exo.getIndexByBitRate(index);
	}

	/**
	 * Reports play-when-ready rather than the playback state, so a buffering player with
	 * play-when-ready set counts as playing. With no wrapper, isPlaying and isPaused both return
	 * false.
	 */
	@Override
	public boolean isPlaying() {
		if (exo != null)
			return exo.getPlayWhenReady();
		else
			return false;
	}

	@Override
	public boolean isPaused() {
		if (exo != null)
			return !exo.getPlayWhenReady();
		else
			return false;
	}

	@Override
	public String getProtocol() {
		if (exo == null)
			return "Unknown";
		else
			return exo.getProtocol();
	}

	@Override
	public boolean isError() {
		return mLastErrorCode != 0;
	}

	/**
	 * With no wrapper, playback counts as finished, matching getPlaybackState's STATE_ENDED
	 * fallback.
	 */
	@Override
	public boolean isFinished() {
		if (exo == null)
			return true;
		else {
			return (exo != null && Player.STATE_ENDED == exo.getPlaybackState());
		}
	}


	@Override
	public boolean isSeeking() {
		return mSeeking;
	}

	/**
	 * True only when both track arrays exist, there are no video groups and there is at least one
	 * audio group.
	 */
	@Override
	public boolean isAudioOnly() {
		if(exo != null && exo.getVideoTrackArray() != null && exo.getVideoTrackArray().length == 0 && exo.getAudioTrackArray() != null && exo.getAudioTrackArray().length > 0){
			return true;
		}
		return false;
	}

	/**
	 * Checked in order: cache, then the resource's content type ("LIVE"), then the wrapper. A
	 * known content type takes precedence and is never cached.
	 */
	@Override
	public boolean isLive() {
		if (isLiveCache != null) {
			return isLiveCache;
		}
		if (mMediaResource != null) {
			if (mMediaResource.getVideoContentType() != null) {
				return ("LIVE".equals(mMediaResource.getVideoContentType()));
			} else if (exo != null) {
				boolean isLiveStream = exo.isLive();
				if(isLiveStream) isLiveCache = true;
				return isLiveStream;
			}
		}
		return false;
	}

	private void logExoType(String source){
		String exoType = "Using MODE_EXO v2.11.4 to play " + source;

		Log.i(TAG, exoType );
	}

	/**
	 * The position is truncated to whole seconds, so 12.9 s reports 12.
	 */
	@Override
	public int getCurrentStreamPosition() {
		if (exo == null) return -1;
		return (int) exo.getCurrentPositionSeconds();
	}

	@Override
	public long getCurrentStreamPositionMS() {
		if (exo == null) return -1;
		return exo.getCurrentPositionMillis();
	}

	@Override
	public Date getCurrentStreamPositionAsDate() {
		throw new UnsupportedOperationException("getCurrentStreamPositionAsDate" + METHOD_NOT_SUPPORTED);
	}

	/**
	 * Returns 0 unless the stream is live and has a positive duration, which requires DVR to be
	 * enabled.
	 */
	@Override
	public int getPositionInDVR() {
		if (exo == null) return 0;
		if (!isLive() || getStreamDuration() <= 0) return 0;
		return (int) exo.getCurrentPositionSeconds();
	}

	@Override
	public long getDVRLength() {
		return (long) getStreamDuration();
	}

	@Override
	public String getStreamsInfo() {
		throw new UnsupportedOperationException("getStreamsInfo" + METHOD_NOT_SUPPORTED);
	}

	/**
	 * Returns 0 with no wrapper, and also for live streams while DVR is off.
	 */
	@Override
	public int getStreamDuration() {

		if (exo == null) return 0;
		if (exo != null && isLive() && !isDVREnabled) return 0;


		return (int) exo.getDurationSeconds();

	}



	/**
	 * Mode 1 with a known video size sizes the view to the video's pixels, and every other case
	 * fills the parent. The scaled size is then reset so that onMeasure in mode 2 recomputes it.
	 */
	@Override
	public void setFullScreenMode(int fsMode){
		Log.i(TAG, "Calling setFullScreen: " + fsMode );
		mFullscreenMode = fsMode;

		if ((fsMode == 1)
				&& (mVideoWidth != 0 && mVideoHeight != 0)) {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = mVideoWidth;
			lp.height = mVideoHeight;
			this.setLayoutParams(lp);
		}
		else {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			this.setLayoutParams(lp);
		}

		scaledHeight = mVideoHeight;
		scaledWidth = mVideoWidth;

		fireEvent(12);
	}

	/**
	 * true selects mode 3 and false selects mode 1.
	 */
	@Override
	public void setFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			setFullScreenMode(3);
		}
		else{
			setFullScreenMode(1);
		}
	}

	@Override
	public int getFullScreenMode() {
		return mFullscreenMode;
	}

	/**
	 * Mode 2 keeps the aspect ratio, falling back to 1x1 until a video size is known. Mode 1 uses
	 * the default measure and mode 3 uses the raw spec sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getRawDimensions(widthMeasureSpec, heightMeasureSpec);

		if (mFullscreenMode == 2) {
			if (scaledHeight != 0 && scaledWidth != 0) {
				doKeepAspectRatio(rawWidth, rawHeight);
			} else {
				setMeasuredDimension(1,1);
			}
		}
		else if (mFullscreenMode == 1){
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		}
		else if (mFullscreenMode == 3){
			setMeasuredDimension(rawWidth,rawHeight);
		}
	}

	/**
	 * A zero size in the spec is ignored, so the previous raw value stays.
	 */
	private void getRawDimensions(int widthMeasureSpec, int heightMeasureSpec) {
		int rawWidthAux = MeasureSpec.getSize(widthMeasureSpec);
		int rawHeightAux = MeasureSpec.getSize(heightMeasureSpec);
		if (rawWidthAux != 0){
			rawWidth = rawWidthAux;
		}
		if (rawHeightAux != 0){
			rawHeight = rawHeightAux;
		}
	}

	/**
	 * Recalculates repeatedly until isResizingCompleted. For example, a 1280x720 video in a
	 * 1080x1920 view goes to calculateNewHeight(1080), gives 1080x607 and stops, because the width
	 * matches and 607 < 1920.
	 */
	private void doKeepAspectRatio(int width, int height) {
		if (isResizingCompleted(width, height)) {
			setScaledDimensions();
		} else {
			recalculateScaledWidthAndHeight(width, height);
			doKeepAspectRatio(width, height);
		}
	}

	/**
	 * Done when both sides match, or when one side matches and at least one side is smaller than
	 * the view; a matching width with a taller scaled height is not done.
	 */
	public boolean isResizingCompleted(int width, int height) {
		boolean isNoChangeForWidth = width == scaledWidth;
		boolean isNoChangeForHeight = height == scaledHeight;
		boolean isReducedWidth = scaledWidth < width;
		boolean isReducedHeight = scaledHeight < height;

		if (isNoChangeForWidth && isNoChangeForHeight
				|| (isNoChangeForWidth || isNoChangeForHeight) && (isReducedWidth || isReducedHeight)) {
			return true;
		}

		return false;
	}

	private void setScaledDimensions() {
		setMeasuredDimension(scaledWidth, scaledHeight);
		if (exo == null) return;

		SurfaceHolder holder = exo.getSurfaceHolder();
		if (holder == null) return;

		holder.setFixedSize(scaledWidth, scaledHeight);

	}

	/**
	 * A negative delta means the scaled side is larger than the view. When both sides are larger,
	 * it fits the side that overshoots more; when both are smaller, it fits the side with the
	 * smaller gap. For example, 640x360 in 1920x1080 has deltas of 1280 and 720, so
	 * calculateNewWidth(1080) gives 1920x1080.
	 */
	private void recalculateScaledWidthAndHeight(int width, int height) {
		int widthDelta = width - scaledWidth;
		int heightDelta = height - scaledHeight;

		if (widthDelta == 0 && heightDelta == 0) {
			return;
		}

		boolean isWidthExpanded = widthDelta < 0;
		boolean isHeightExpanded = heightDelta < 0;

		if (isWidthExpanded && isHeightExpanded) {
			boolean shouldHeightBeExpanded = Math.abs(widthDelta) > Math.abs(heightDelta);
			expandVideoFrameSize(shouldHeightBeExpanded, width, height);
		} else if (isWidthExpanded) {
			calculateNewHeight(width);
		} else if (isHeightExpanded) {
			calculateNewWidth(height);
		} else {
			boolean shouldHeightBeExpanded = Math.abs(widthDelta) < Math.abs(heightDelta);
			expandVideoFrameSize(shouldHeightBeExpanded, width, height);
		}
	}


	public int getScaledWidth(){
		return scaledWidth;
	}

	public int getScaledHeight(){
		return scaledHeight;
	}



	private void expandVideoFrameSize(boolean shouldHeightBeExpanded, int width, int height) {
		if (shouldHeightBeExpanded) {
			calculateNewHeight(width);
		} else {
			calculateNewWidth(height);
		}
	}

	/**
	 * Integer truncation: 1080 * (720 / 1280) = 607.5 becomes 607. Division by zero is avoided
	 * because onMeasure reaches here only when both scaled sides are nonzero.
	 */
	private void calculateNewHeight(int width) {
		scaledHeight = (int) (width * ((scaledHeight + 0.0f) / scaledWidth));
		scaledWidth = width;
	}

	private void calculateNewWidth(int height) {
		scaledWidth = (int) (height * ((scaledWidth + 0.0f) / scaledHeight));
		scaledHeight = height;
	}

	@Override
	public int getBufferingPercentage() {
		if (exo != null)
			return exo.getBufferedPercentage();
		return 0;
	}

	@Override
	public void setNetSessionMode(int netSessionMode) {
		throw new UnsupportedOperationException("setNetSessionMode" + METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setVideoBufferSize(int pDuration) {
		throw new UnsupportedOperationException("setVideoBufferSize" + METHOD_NOT_SUPPORTED);
	}

	@Override
	public TrackGroupArray getAvailableAudioTracks() {
		if (exo == null) return null;
		return exo.getAudioTrackArray();
	}

	@Override
	public void switchAudioTrack(int trackIndex) {
		if (exo == null) return;
		exo.selectAudioTrack(trackIndex);
	}

	@Override
	public int getCurrentAudioTrackIndex() {
		if (exo == null) return 0;
		return exo.getCurrentAudioTrackIndex();
	}

	@Override
	public float getFPS() {
		if (exo == null) return -1;
		mFps = exo.getFrameRate();
		return mFps;
	}


	/**
	 * A timeline change starts or restarts the self-scheduling progress loop.
	 */
	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest,
								  int reason) {
		LogManager.log(TAG, "onTimelineChanged");
		updateProgress();
	}

	/**
	 * Nothing is pending when both indexes are -1. Otherwise a -1 in only one of them is raised to
	 * 0, so track 2 with format -1 applies as (2, 0).
	 */
	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		LogManager.log(TAG, "onTracksChanged");

		if(nTrackIndex == -1 && nFormatIndex == -1) {
			return;
		}

		// Apply the pending track selection once, then clear it
		nTrackIndex = Math.max(nTrackIndex, 0);
		nFormatIndex = Math.max(nFormatIndex, 0);
		setTrackIndexes(nTrackIndex,nFormatIndex);

		nTrackIndex = -1;
		nFormatIndex = -1;
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		LogManager.log(TAG, "onLoadingChanged" + " " + isLoading);
	}

	/**
	 * ENDED fires event 2 and then calls stop, which fires 21. READY fills in a missing duration
	 * and then fires 6, 11, 1 and 3, each only when its flag is set. BUFFERING checks for a stall
	 * before firing 5. IDLE reports only an IOException to the container, as a source error.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		String stateStr = "state [" + playWhenReady + ", "
				+ getStateString(playbackState) + "]";
		LogManager.log(TAG, stateStr);


		switch (playbackState) {
			case Player.STATE_ENDED:
				isPlaybackReady = false;
				fireEvent(2);
				stop();
				break;
			case Player.STATE_READY:
				checkMediaResourceDuration();
				if (mBuffering) {
					mBuffering = false;
					fireEvent(6);
				}

				if (mSeeking){
					fireEvent(11);
					mSeeking = false;
				}

				if (isResuming) {
					fireEvent(1);
					isResuming = false;
				}

				if (!isPlaybackReady) {
					isPlaybackReady = true;
					fireEvent(3);
					validateBitrateChange();
				}
				break;
			case Player.STATE_BUFFERING:
				mBuffering = true;
				checkStall();
				fireEvent(5);
				break;
			case Player.STATE_IDLE:
				Exception exception = getLastException();
				if (exception != null) {
					if (exception instanceof IOException) {
						videoPlayerContainer.onResourceError(ErrorType.TYPE_SOURCE, exception);
					}
				}
		}
	}

	private void checkStall() {

			// Reads a static flag on ExoPlayerImplInternal, so event 33 fires only while that flag
			// is set.
			if(ExoPlayerImplInternal.rebuffering)
				fireEvent(33);

	}


	/**
	 * Fills in the resource's duration only if none is set; for live without DVR, that value is 0.
	 */
	private void checkMediaResourceDuration() {
		if(mMediaResource == null) return;
		if (!mMediaResource.isDurationSet()) {
			int duration = getStreamDuration();
			mMediaResource.setDuration(duration);
		}
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
		LogManager.error(TAG, "onRepeatModeChanged: " + repeatMode);
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		LogManager.error(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
	}

	private String getStateString(int state) {
		switch (state) {
			case Player.STATE_BUFFERING:
				return "STATE_BUFFERING";
			case Player.STATE_ENDED:
				return "STATE_ENDED";
			case Player.STATE_IDLE:
				return "STATE_IDLE";
			case Player.STATE_READY:
				return "STATE_READY";
			default:
				return "?";
		}
	}

	/**
	 * The error code is the exception type plus 7, so type 1 gives 8. The HTTP code comes from an
	 * InvalidResponseCodeException cause, and is -1 otherwise.
	 */
	@Override
	public void onPlayerError(ExoPlaybackException e) {
		LogManager.error(TAG, "ExoPlaybackException on VideoPlayerViewExo", e);
		mLastException = getRealException(e);
		mLastErrorCode = e.type + 7;
		mLastHttpErrorCode = getLastHttpErrorCode(e.getCause());
		fireEvent(4);
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		LogManager.error(TAG, "onPositionDiscontinuity: " + reason);
	}

	/**
	 * Load and DRM errors always use code 7, and their HTTP code is always -1 because null is
	 * passed.
	 */
	private void doOnExoError(Exception exception, String errorMessage) {
		LogManager.error(TAG, errorMessage, exception);
		this.mLastException = exception;
		mLastErrorCode = 7;
		mLastHttpErrorCode = getLastHttpErrorCode(null);
		fireEvent(4);
	}

	/**
	 * Types 0, 1 and 2 are unwrapped to the source, renderer and unexpected exceptions; any other
	 * type keeps the wrapper exception.
	 */
	private Exception getRealException(ExoPlaybackException ex){
		switch (ex.type){
			case 0:
				return ex.getSourceException();
			case 1:
				return ex.getRendererException();
			case 2:
				return ex.getUnexpectedException();
			default:
				return ex;
		}
	}

	private int getLastHttpErrorCode(Throwable cause) {
		int lastCode = -1;

		if (cause != null && cause instanceof HttpDataSource.InvalidResponseCodeException) {
			lastCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
		}

		return lastCode;
	}



	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		LogManager.log(TAG, "onPlaybackParametersChanged" + playbackParameters);
	}

	@Override
	public void onSeekProcessed() {
		LogManager.log(TAG, "onSeekProcessed");
	}

	@Override
	public long getCurrentBitrate() {
		if(exo == null) return -1;
		mCurrentBitrate = exo.getCurrentBitrate();
		return mCurrentBitrate;
	}

	/**
	 * While playing and READY, the next tick aligns to the next whole second: position 12345 ms
	 * waits 655 ms. When that wait would be under 200 ms, a second is added: 12900 ms waits 1100
	 * ms. Otherwise it waits 1000 ms. The loop stops when idle, ended or without a wrapper.
	 */
	private void updateProgress() {
		if (abortPlayback) {
			abortPlayback();
			return;
		}
		long position = exo == null ? 0 : exo.getCurrentPositionMillis();
		long positionSeconds = exo == null ? 0
				: exo.getCurrentPositionSeconds();
		if (isPlaybackReady) {
			fireEvent(0);
		}
		removeCallbacks(updateProgressAction);
		int playbackState = exo == null ? Player.STATE_IDLE : exo
				.getPlaybackState();
		if (playbackState != Player.STATE_IDLE
				&& playbackState != Player.STATE_ENDED) {
			long delayMs;
			if (exo.getPlayWhenReady()
					&& playbackState == Player.STATE_READY) {
				delayMs = 1000 - (position % 1000);
				if (delayMs < 200) {
					delayMs += 1000;
				}
			} else {
				delayMs = 1000;
			}
			postDelayed(updateProgressAction, delayMs);
		}
	}

	/**
	 * These setters store the value first, so it survives a wrapper rebuild even when no wrapper
	 * exists now.
	 */
	public void enableCloseCaptions() {
		closeCaptionsEnabled = true;
		if (exo == null) return;
		exo.enableCloseCaptions();
	}

	public void setTextRendererOutput(TextOutput textRendererOutput) {
		this.textRendererOutput = textRendererOutput;
		if(exo == null) return;
		exo.setTextRendererOutput(textRendererOutput);
	}


	/**
	 * The stored output is cleared whichever output is passed in.
	 */
	public void clearTextOutput(TextOutput textOutput) {
		this.textRendererOutput = null;
		if(exo == null) return;
		exo.clearTextOutput(textOutput);
	}

	public void setID3MetadataListener(MetadataOutput metadataListener) {
		if(exo != null) {
			exo.setMetadataListener(metadataListener);
		}
	}

	@Override
	public void mute() {
		MuteHelper.mute(exo);
	}

	@Override
	public void unmute() {
		MuteHelper.unmute(exo);
	}

	@Override
	public void setVolume(float volume) {
		if (exo == null) return;
		exo.setVolume(volume);
	}

	private long getDVRWindowStartTime() {
		if (exo == null) return C.TIME_UNSET;
		return exo.getWindowStartTime();
	}


	@Override
	public long getCurrentPositionPeriodInMillis(){
		if (exo == null) return C.TIME_UNSET;
		return exo.getCurrentPositionPeriod();
	}

	/**
	 * The first call only records the baseline. Later calls count a move up or down and fire event
	 * 8 whenever the current bitrate differs from that first baseline.
	 */
	private void validateBitrateChange() {
		if(mBitrateBeforeSwitch != -1 && mBitrateBeforeSwitch != getCurrentBitrate()) {
			if(getCurrentBitrate() > mBitrateBeforeSwitch) {
				mBitrateSwitchUpCount++;
			} else {
				mBitrateSwitchDownCount++;
			}

			fireEvent(8);
		} else if (mBitrateBeforeSwitch == -1) {
			mBitrateBeforeSwitch = getCurrentBitrate();
		}
	}

	public void setPlayWhenReady(boolean isPlayWhenReady){
		if(exo==null) return;
		exo.setPlayWhenReady(isPlayWhenReady);
	}

	public void enableDVRfeatures(boolean isEnabled){

		super.enableDVRfeatures(isEnabled);
		isDVREnabled = isEnabled;

	}




	/**
	 * Stores the track index to select and passes it to the player wrapper if one exists.
	 *
	 * @param selectedTrackIndex The index of the selected track.
	 */
	public void setTrackIndex(int selectedTrackIndex) {
		this.trackIndex = selectedTrackIndex;
		if(exo != null)
			exo.setTrackIndex(selectedTrackIndex);
	}

	public void setFormatIndex(int selectedFormatIndex) {
		this.formatIndex = selectedFormatIndex;
		if(exo != null)
			exo.setFormatIndex(selectedFormatIndex);
	}

	public void setTrackIndexes(int selectedTrackIndex, int selectedFormatIndex) {
		this.trackIndex = selectedTrackIndex;
		this.formatIndex = selectedFormatIndex;
		if(exo == null) return;
		exo.setTrackIndexes(selectedTrackIndex, selectedFormatIndex);
	}

	public Map<Pair<Integer, Integer>, String> getDataTracks() {
		if (exo == null) return new HashMap<>();
		return exo.getDataTracks();
	}

	/**
	 * The wrapper receives only the new list, not the merged one. The first list is stored by
	 * reference, so later additions change that same list.
	 */
	public void sideload(List<SideloadedCaptionsData> sideloadedCapsList) {
		// The first list is kept as given and later ones are added to it. The thumbnails list from
		// setThumbnails has its first entry inserted at the front; other lists are appended.
		if (this.sideloadedCaptionsData == null || this.sideloadedCaptionsData.isEmpty()){
			this.sideloadedCaptionsData = sideloadedCapsList;
		}
		else{
			if (isSideloadingThumbnails)
				this.sideloadedCaptionsData.add(THUMBNAILS_RESERVED_INDEX, sideloadedCapsList.get(THUMBNAILS_RESERVED_INDEX));
			else
				this.sideloadedCaptionsData.addAll(sideloadedCapsList);
		}

		if (exo == null) return;
		exo.sideload(sideloadedCapsList);
	}

	@Override
	public HashMap<Integer, Integer> getAvailableBitrates() {
		if (exo == null) return new HashMap<>();
		return exo.getAvailableBitrates();
	}

	@Override
	public List<QualityLevel> getQualityLevels() {
		if (exo == null) return new ArrayList<>();
		return exo.getQualityLevels();
	}

	@Override
	public void setQualityLevel(int index) {
		selectedQualityLevel = index;
		if (exo == null) return;
		exo.setQualityLevel(index);
	}

	public int getSelectionOverride() {
		if (exo == null) return -1;
		return exo.getSelectionOverride();
	}

	public int getSelectedQualityLevelIndex() {
		return selectedQualityLevel;
	}

	/**
	 * Reads the quality levels again on each call and returns null when the index is -1 or beyond
	 * the list.
	 */
	public QualityLevel getSelectedQualityLevel() {
		List<QualityLevel> list = getQualityLevels();
		if (selectedQualityLevel < 0 || selectedQualityLevel >= list.size()) {
			return null;
		}
		return list.get(selectedQualityLevel);
	}

	public int getPlaybackState() {
		if (exo == null) return Player.STATE_ENDED;
		return exo.getPlaybackState();
	}

	/**
	 * Implemented by videoSizeEvents to carry size and chunk-load callbacks into this view.
	 */
	public interface VideoStatsEvents {
		void videoSizeChanged(int width, int height);

		void onChunkLoadStarted(String s);

		void onChunkLoadCompleted(String s);
	}

	@Override
	public void setManualSwitching(boolean toggle) {

	}

	@Override
	public void setStartingBitrateIndex(int index) {

	}

	public void switchBitrateDown() throws Exception {

	}

	public void switchBitrateUp() throws Exception {

	}

	public int getBitratesSwitchesDown() {
		return 0;
	}

	public int getBitratesSwitchesUp() {
		return 0;
	}

	@Override
	public long getBytesLoaded() {
		return 0;
	}

	@Override
	public long getLatency() {
		return 0;
	}

	@Override
	public double getRebufferingTime() {
		return 0;
	}

	@Override
	public int getRebuffers() {
		return 0;
	}

	@Override
	public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

	}

	@Override
	public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

	}

	@Override
	public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

	}

	/**
	 * A null URI becomes an empty string before being passed on.
	 */
	@Override
	public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
		String uri = toString(loadEventInfo.uri);
		videoSizeEvents.onChunkLoadStarted(uri);
	}

	private String toString(Uri uri) {
		return null == uri ? "" : uri.toString();
	}

	@Override
	public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
		String uri = toString(loadEventInfo.uri);
		videoSizeEvents.onChunkLoadCompleted(uri);
	}

	@Override
	public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

	}

	/**
	 * Any load error, whether or not it was canceled, is reported through doOnExoError with code
	 * 7.
	 */
	@Override
	public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
		doOnExoError(error, "onLoadError AdaptiveMediaSourceEventListener");
	}

	@Override
	public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

	}

	@Override
	public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

	}

	@Override
	public void onDrmKeysLoaded() {

	}

	@Override
	public void onDrmSessionManagerError(Exception e) {
		doOnExoError(e, "onDrmSessionManagerError");
	}

	@Override
	public void onDrmKeysRestored() {

	}

	@Override
	public void onDrmKeysRemoved() {

	}

	@Override
	public void setDownloadRequestProvider(DownloadRequestProvider handler) {
		this.downloadRequestProvider = handler;
		if(exo != null)
			exo.setDownloadRequestProvider(handler);
	}


	/**
	 * Returns a normal rate of 1.0 when there is no wrapper.
	 */
	@Override
	public float getPlaybackRate(){
		if(exo != null)
			return exo.getPlaybackRate();
		else
			return 1.0f;

	}

	/**
	 * Rate and pitch are corrected independently, so (2.0, 0) is applied as (2.0, 1.0).
	 */
	@Override
	public void setPlaybackRate(float rate, float pitch){

		if(rate <=0) {
			LogManager.error(TAG, "Rate can't be negative or zero, continuing the action with default value 1x");
			rate = 1.0f;
		}

		if(pitch <=0) {
			LogManager.error(TAG, "Pitch can't be negative or zero, continuing the action with default value 1x");
			pitch = 1.0f;
		}

		if(exo != null)
			exo.setPlaybackRate(rate, pitch);
	}

	@Override
	public long getBufferAvailable(){

		if(exo != null)
			return  exo.getBufferAvailable();
		else
			return 0;

	}

	public void onCCEnabled() {

		fireEvent(31);
	}

	public void onCCDisabled(){

		fireEvent(32);
	}

	@Override
	public AmpBasePlayer getAmpBasePlayer() {
		if (exo != null){
			return exo.getPlayer();
		}
		return null;
	}

	@Override
	public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
		if(exo != null) {
			exo.setBandwidthMeter(bandwidthMeter);
		}
	}

	/**
	 * Recreates threadHolder if it has become null, then runs the task through it.
	 */
	public void safeRun(Runnable runner) {
		if (threadHolder == null){
			threadHolder = new ThreadHolder();
		}
		threadHolder.execute(runner);
	}

	@SuppressLint("VisibleForTests")
	@Override
	public Looper getCurrentLooper() {
		return Util.getLooper();
	}

	@Override
	public int getStreamType() {
		// Falls back to STREAM_MUSIC when there is no wrapper.
		if (exo == null) return AudioManager.STREAM_MUSIC;
		return exo.getStreamType();
	}

	public String getLatestChunkUri() {
		return latestChunkUri;
	}

	@Override
	public void setThumbnails(String vttThumbnailsUrl) {
		// The flag set around sideload makes the VTT entry go to slot 0 of an existing stored
		// list. Track 0, format 0 is then selected on the wrapper.
		areThumbnailsEnabled = true;
		// Mutable list, since later sideload calls may add entries to the stored list
		List<SideloadedCaptionsData> mSideloadedCaptionsData = new ArrayList<>();
		mSideloadedCaptionsData.add(new SideloadedCaptionsData("text/vtt", vttThumbnailsUrl));

		isSideloadingThumbnails = true;
		sideload(mSideloadedCaptionsData);
		isSideloadingThumbnails = false;
		if (exo == null) return;
		exo.setTrackIndexes(THUMBNAILS_RESERVED_INDEX, THUMBNAILS_RESERVED_INDEX);
	}

	@Override
	public void setThumbnails(String vttThumbnailsUrl, String thumbnailsBasePath) {
		// The base path is stored before the VTT is sideloaded.
		this.thumbnailsBasePath = thumbnailsBasePath;

		setThumbnails(vttThumbnailsUrl);
	}

	/**
	 * The position is multiplied by 1000 before the lookup, so 42 is looked up as 42000.
	 */
	@Override
	public List<Cue> getThumbnailByPosition(long position) {
		if(exo == null) {
			return null;
		}
		return exo.getThumbnail(position * 1000);
	}

	@Override
	public boolean areThumbnailsEnabled() {
		return areThumbnailsEnabled;
	}

	@Override
	public String getThumbnailsBasePath() {
		return thumbnailsBasePath;
	}

	@Override
	public boolean isBuffering() {
		return mBuffering;
	}
}
