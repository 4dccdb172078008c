/*
 * Plays one media resource at a time through Android's MediaPlayer inside a surface view and
 * reports its state by firing numbered events through the base class's fireEvent. A request from
 * play or playAudio resets the per-session state in playUrlInternal, then requestPlaybackStart
 * either posts mPlayTask at once or leaves it to surfaceChanged once the surface has a size.
 * mPlayTask sets the data source and calls prepareAsync, and onPrepared starts playback. From then
 * on, a handler loop polls the position every 500 ms to detect movement after seeks and stalls,
 * sharing the rebuffering and seeking flags with the MediaPlayer info and completion callbacks.
 * Bitrate, audio-track, DVR and UTC methods are empty or return fixed values in this mode.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.hls.VariantItem;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The view registers itself as the MediaPlayer listener, so player callbacks land in the methods
 * below. stop() releases the player and sets it to null, so most methods that touch the player
 * return early when it is null.
 */
public class VideoPlayerViewNativeBasic extends VideoPlayerView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, IMuteable {

    private static final String TAG = VideoPlayerViewNativeBasic.class.getSimpleName();

    private VariantItem[] mAvailableBandwidths;
    /**
     * Surface size reported by surfaceChanged. Both stay 0 until the surface is first sized, which
     * holds back video playback.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mMaxScreenWidth = 0;
    private int mMaxScreenHeight = 0;
    /**
     * Set when playback was requested before the surface had a size. surfaceChanged clears it and
     * posts mPlayTask; both sides read and write it under synchronized(this).
     */
    private boolean mPendingPlay = false;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsLiveStream = false;
    // current bitrate index: position from the availability list
    private int mCurrentBitrate = 0;
	private int mCurrentBufferingProgress =0;
	/**
	 * Set on detach so that an mPlayTask still queued on the handler does nothing.
	 */
	private boolean mQuit = false;
	private int mDuration = 0; // in seconds	
	private int mDVRLength =0; // in seconds
	private boolean mRebuffering = false;
	/**
	 * Sum of stall lengths in whole seconds, built in the progress loop from mLastRebufferEvent.
	 */
	private double mRebufferingTime = 0;
	private boolean mIsSeeking = false;
	private boolean mIsSwitchingBitrate = false;
	private int mPositionInDVR =0; // in seconds from beginning of DVR buffer
	private Date mPositionAsDate = null;	
	private long mBytesDownloaded = 0;
	private boolean mPlaybackFinished = false; 
	/**
	 * Start time of the stall or seek now open, or null when none is open. It is consumed when the
	 * progress loop sees the position move.
	 */
	private Date mLastRebufferEvent; 
	/**
	 * Start offset in seconds, applied by startVideoPlayback only when greater than 0, so both -1
	 * and 0 start from the beginning.
	 */
	private int mStartPosition = -1;
	private boolean mErrors = false;
	private boolean mAudioOnlyStream = false;
	private int mNetSessionMode = 0;
	/**
	 * Makes event 3 fire at most once per session. onCompletion also reads it, to ignore
	 * completion before playback started.
	 */
	private boolean mPlaybackStartedEventSend = false;
	/**
	 * -1 means no position has been sampled yet for the current seek or stall.
	 */
	private int mLastSeekingPos;
	
	/**
	 * Counts only BUFFERING_START infos that arrive while not already rebuffering.
	 */
	private int mRebuffersCount;
	/**
	 * -1 guarantees that the first playing tick fires the position event.
	 */
	private int mLastReportedPosition;

	// members for playback of the video stream
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mVideoSurfaceHolder;
	private static final int MSG_PROGRESS = 0x01;
	
	public VideoPlayerViewNativeBasic(Context context, LicenseManager licenseManager) {
		super(context, licenseManager);
	}
	
	/**
	 * Initialize components of the class
	 */
	protected void initialize(Context applicationContext) {
		super.initialize(applicationContext);

		// Registers for surface callbacks, because playback of video waits on surfaceChanged
		// supplying a nonzero size.
		mVideoSurfaceHolder = getHolder();
		mVideoSurfaceHolder.addCallback(this);
		mVideoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		WindowManager wm = (WindowManager) applicationContext
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				// The display size is stored here and appears in the log below.
				mMaxScreenWidth = display.getWidth();
				mMaxScreenHeight = display.getHeight();
				DisplayMetrics screenMetrics = new DisplayMetrics();
				display.getMetrics(screenMetrics);
			}
			LogManager.log(TAG, "Display dimensions "+mMaxScreenWidth + "x" + mMaxScreenHeight);
								
		}
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		// The player is built last, after the surface callback is in place.
		initializeMediaPlayer();		
	}
	
	private void initializeMediaPlayer() {		
		// A fresh player gets every listener that routes events back into this view, and the
		// current mute state is applied to the new instance.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnErrorListener(this);		
		mMediaPlayer.setOnInfoListener(this);		
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		setKeepScreenOn(true);
		
		MuteHelper.setCurrentMuteState(this);
	}
	
	@Override
	public void play(MediaResource source, int startingPosition) {
		super.play(source, startingPosition);		
		// Stored in seconds and applied only after onPrepared, since seeking needs a prepared
		// player.
		mStartPosition = startingPosition;
		playUrlInternal(source.getResourceUrl(), false);
	}

	@Override
	public void playAudio(MediaResource source, int startingPosition) {
		super.playAudio(source, startingPosition);
		mStartPosition = startingPosition;
		playUrlInternal(source.getResourceUrl(), true);
	}
	
	private void playUrlInternal(String url, boolean isAudioOnly) {
        if (!shouldAllowPlayback()) {
            return;
        }

		Log.d(TAG, "Android SDK 9.3.0. Url: " + url);
		Log.d(TAG, "Using Native Basic Decoding Module");

		if (!Utils.isAndroid31_orAbove()){
			if (url.contains(".m3u8")) {
				mMediaResource.setRedirectedUrl(mMediaResource.
						getResourceUrl().replace("http://", "httplive://"));
			}			
		}
		
		// Per-session counters and flags are cleared so statistics and the started and finished
		// events start over for each new URL.
		mIsVideoSizeKnown = false;
		mCurrentBufferingProgress = 0;
		mRebuffering = false;
		mRebuffersCount = 0;
		mRebufferingTime = 0;
		mErrors = false;
		mIsSeeking = false;
		mIsSwitchingBitrate = false;
		mBytesDownloaded = 0;
		mPlaybackFinished = false; 
		mLastReportedBandwidth = 0;
		mLastReportedPosition = -1;	
		mPlaybackStartedEventSend = false;
		mLastHttpErrorCode = 0;
		mLastSeekingPos = -1;
		mLastRebufferEvent = null;
				
		mAudioOnlyStream = isAudioOnly;

		// When fireEvent(14) returns false, the load is held back. resume() then sees the flag and
		// calls requestPlaybackStart instead of starting the player.
		mLoadWasInterruptedByPlugin = !(fireEvent(14));

		if (!mLoadWasInterruptedByPlugin) {
			requestPlaybackStart();
		}
        mResumingAfterActivityResume = false;

	}
	
	private void requestPlaybackStart() {
		fireEvent(9);

		
		// load server data for debug
		loadServerParameters();
		
		// reset() returns an existing player to the idle state, so mPlayTask can call
		// setDataSource on it again. After stop() the player is null and is rebuilt instead.
		if(mMediaPlayer == null)
			initializeMediaPlayer();
		else
			mMediaPlayer.reset();
		// without a sized surface, playback is started from surfaceChanged
		synchronized(this) {
			// the surface could be created, but not its width/height
			if (mAudioOnlyStream || (mWidth != 0 && mHeight != 0)) {
				mPendingPlay = false;
				// Audio-only streams skip the surface check. Otherwise the task runs here only if
				// surfaceChanged has already stored a nonzero size.
				mPlayHandler.postDelayed( mPlayTask, 50);
			}
			else {
				mPendingPlay = true;
			}
		}

	}
	
	/**
	 * Progress loop on the thread that created the view. Each MSG_PROGRESS re-posts itself after
	 * 500 ms while a player exists, so it ends once stop() nulls the player.
	 */
	private Handler mPlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {        	
        	switch (msg.what) {
            case MSG_PROGRESS:
            	if ((mMediaPlayer != null))
            	{
            		if (isPlaying()) {
                    	// Positions are whole seconds, so event 0 fires at most once per second of
                    	// playback. For example, 12345 ms and 12900 ms both read 12 and fire once.
                    	if (mLastReportedPosition != getCurrentStreamPosition()) {
                    		mLastReportedPosition = getCurrentStreamPosition();
                    		fireEvent(0);
                    		
                    		LogManager.log(TAG, "Duration: "+mMediaPlayer.getDuration());
                    	}                    	
                    	// After a seek or stall, the first tick records the position. A later tick
                    	// with a different position shows that playback has resumed, which closes
                    	// the stall.
                    	if (mIsSeeking || mRebuffering) {
                    		if(mLastSeekingPos == -1)
                    			mLastSeekingPos = getCurrentStreamPosition();
                    		else {
                    			if (mLastSeekingPos != getCurrentStreamPosition()) {

                        			if (mLastRebufferEvent != null) {
                        				Date now = new Date();                		
                        				// Milliseconds are divided as longs before being added, so
                        				// a 2500 ms stall adds 2 seconds.
                        				mRebufferingTime += ((now.getTime() - mLastRebufferEvent.getTime())/1000);
                        				mLastRebufferEvent = null;
                        			}

                        			mRebuffering = false;
                        			// now send playing event
                        			if (mPlaybackStartedEventSend)
                        				fireEvent(6);
                        			else
                        				setPlaybackAsStarted();
                        			mIsSeeking = false;
                        			mLastSeekingPos = -1;
                           		
                        		}
                    		}
                    		
                    		
                    		LogManager.log(TAG, "Out of rebuffering. Is this ok?");
                    	}
            		}                	
                    // Re-posted whether or not the player is playing, so polling continues through
                    // pauses.
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
            	}
                break;
        	} 
        }
    };
    
	/**
	 * Runs after requestPlaybackStart or surfaceChanged has confirmed the surface is ready. It
	 * loads the resource asynchronously and starts the progress loop.
	 */
	private Runnable mPlayTask = new Runnable() {
		public void run() {
			if (!mQuit) {
				if (mMediaPlayer == null) {
					LogManager.error(TAG, "mPlayTask.run() found a NULL mMediaPlayer.");
					return;
				}
				try {
					
					String url = mMediaResource != null ? 
							mMediaResource.getResourceUrl(): "";
					
					// If no resource is set, an empty URL is passed, which lands in the catch
					// blocks below.
					mMediaPlayer.setDataSource(url);
					if (mAudioOnlyStream)
						mMediaPlayer.setDisplay(null);
					else {
						mMediaPlayer.setDisplay(mVideoSurfaceHolder);
					}
					mMediaPlayer.setScreenOnWhilePlaying(true);					
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.prepareAsync();
					// Startup is treated as a stall, so the progress loop fires the started event
					// once the position first moves.
					mRebuffering = true;
					Message beginPlayback = mPlayHandler.obtainMessage(MSG_PROGRESS);
					mPlayHandler.sendMessage(beginPlayback);
				} catch (IllegalArgumentException e) {
					// Each failure to load marks the session as errored and fires event 4. No
					// progress loop is started.
					e.printStackTrace();
					mErrors = true;
					fireEvent(4);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mErrors = true;
					fireEvent(4);
				} catch (IOException e) {
					e.printStackTrace();
					mErrors = true;
					fireEvent(4);
				}
				
			}
		}
	};
	
	public void stop() {
		LogManager.log(TAG, "stop");
		if (mMediaPlayer != null) {		
			// Exceptions from stop or release are swallowed, and finally still nulls the player
			// and fires event 2, so later calls see no player.
			try{
				mMediaPlayer.stop();				
				mMediaPlayer.release();
			} catch (Exception e) {}
			finally {
				mMediaPlayer = null;  
				fireEvent(2);
			}
	    	
			
 		}
		
		if(mDebuggingActive)
			postDebugData();

	}
	
	public void pause() {
		LogManager.log(TAG, "Calling pause");
		if (mMediaPlayer == null) return;
		// A pause during a seek or bitrate switch is ignored, which leaves those operations to
		// finish.
		if (isPlaying() && !mIsSeeking && !mIsSwitchingBitrate) {
			mMediaPlayer.pause();
			fireEvent(16);
		}
	}

	public void resume() {
        // A load held back in playUrlInternal starts here on the first resume, instead of calling
        // start on a player that has no data source.
        if (mLoadWasInterruptedByPlugin) {
            LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            mLoadWasInterruptedByPlugin = false;
            requestPlaybackStart();
            return;
        }
		
		LogManager.log(TAG, "Calling resume");
		if (mMediaPlayer == null) return;
		if (!isPlaying()) {
			mMediaPlayer.start();
			fireEvent(15);
		}
	}
	
	
	public void seek(long time) {
		LogManager.error(TAG, "option not available for this player mode");
	}
	
	/**
	 * Seeks to the given position in seconds.
	 */
	public void seek(int time) {
		LogManager.log(TAG, "seek");
		if (mMediaPlayer == null) return;
		// Seconds are converted to milliseconds for MediaPlayer, so seek(90) seeks to 90000 ms.
		mMediaPlayer.seekTo(time * 1000);

		fireEvent(5);
		
		// Stamps the seek as a stall, so its wait is counted in mRebufferingTime when the progress
		// loop sees the position move.
		mLastRebufferEvent = new Date();
    	// After completion the player has stopped advancing, so resume restarts it and the flag is
    	// cleared so completion can fire again.
    	if (mPlaybackFinished) {
    		resume();    		
    		mPlaybackFinished = false;
    	}
		mRebuffering = true;
		mIsSeeking = true;
		
		
		
	}	
	
	
	/**
	 * Seeks to the player's duration, converted from milliseconds to seconds by integer division.
	 */
	public void seekToLive() {
		if (mMediaPlayer != null)
			seek(mMediaPlayer.getDuration() / 1000);
	}
	
	
	/**
	 * The bitrate and audio-track setters down to setMaxBitrate are empty in this mode.
	 */
	public void switchBitrateDown() throws Exception{
	}

	public void switchBitrateUp() throws Exception  {
	}
	
	public void switchAudioTrack(int index) {
	}
	
	public void setBitrateToPlay(int index) throws Exception{
	}
	
	public void setStartingBitrateIndex(int position) {
	}

	public void setMaxBitrate(int maxBitrate) {
	}
	
	
	public int getBitratesCount() {
		// Reports 0 while no bandwidth list is set.
		return mAvailableBandwidths != null ? mAvailableBandwidths.length : 0;
	}

	public int getBitrateByIndex(int index) {			
		return mAvailableBandwidths != null ? mAvailableBandwidths[index].getBitrate() : 0;
	}
			
	
	
	/**
	 * Returns the last index whose bitrate does not exceed the argument, or 0 if none does. For
	 * example, with [300, 600, 1200] and 700, indexes 0 and 1 qualify and 1 is returned.
	 */
	public int getIndexByBitrate(int bitrate) {
		int index = 0;
		if (mAvailableBandwidths != null) {
			for (int i = 0; i < mAvailableBandwidths.length ; i++) {
				if (bitrate >= mAvailableBandwidths[i].getBitrate())
					 index = i;
			}
		}
		return index;
	}
	
	
	/**
	 * Returns if the player is currently playing or not.
	 */
	public boolean isPlaying() {
		if (mMediaPlayer != null)
			return mMediaPlayer.isPlaying(); 
		return false;
	}
	
	/**
	 * Returns if the player is paused or not.
	 */
	public boolean isPaused() {
		return !isPlaying();
		
	}
	
	
	/**
	 * Returns if an error is received or not. 
	 */
	public boolean isError() {
		return mErrors;
	}
	
	/**
	 * Returns if the player is finished playing or not.
	 */
	public boolean isFinished() {
		if (mMediaPlayer == null)
			return false;
		// Either the completion flag or the player's position equaling its duration, both in
		// milliseconds, counts as finished.
		return mPlaybackFinished || (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration());
	}
	
	/**
	 * Returns if the player is seeking or not.
	 */
	public boolean isSeeking() {
		return mIsSeeking;
	}
	
	/**
	 * Return the type of the video stream
	 */
	public boolean isLive() {
		return mIsLiveStream;
	}
	
	/** 
	 * Returns the current stream position in seconds if playing. 
	 * @return - the position in seconds if playing, 0 while the duration is unknown, or -1 if there is no player.
	 */
	public int getCurrentStreamPosition() {
		if (mMediaPlayer != null) {
			int positionInSeconds = mMediaPlayer.getCurrentPosition()/1000;
			// mDuration is set only in setPlaybackAsStarted, so the position reads 0 until
			// playback has started and a positive duration is known.
			if (getStreamDuration() <= 0 ) return 0;
			return positionInSeconds;
		}
		return -1;
	}
	
	/** 
	 * Returns the current stream position in ms if playing. 
	 * @return - the position in ms if playing, or -1 if there is no player.
	 */
	public long getCurrentStreamPositionMS() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getCurrentPosition();
		return -1;
	}

	/** 
	 * Returns the current stream position in UTC if available. 
	 * @return - the position as a date if playing, or null if an error is encountered.
	 */
	public Date getCurrentStreamPositionAsDate() {
		return mPositionAsDate;
	}
	
	/** 
	 * Returns the current position from beginning of the DVR window if available. 
	 * @return - the position as seconds from beginning of DVR
	 */
	public int getPositionInDVR() {
		return mPositionInDVR;
	}
	
	/** 
	 * Returns the length of the DVR window if available. 
	 * @return - the length as seconds
	 */
	public long getDVRLength() {
		return mDVRLength;
	}
	
	
	public TrackGroupArray getAvailableAudioTracks () {
        return null;
	}

	public int getCurrentAudioTrackIndex() {
        return 0;
	}

	
	
	public String getStreamsInfo() {
		String streamsInfo = "";
		if (mAvailableBandwidths != null) {
			for (int i = 0; i < mAvailableBandwidths.length; i++) {				
				streamsInfo += "Bandwidth: "+mAvailableBandwidths [i]+" Kbps; ";
			}				
		}
		return streamsInfo;
	}
	/**
	 * Returns the stream duration in seconds if available. 
	 * @return - the duration in seconds, or 0 if not known yet.
	 */
	public int getStreamDuration() {
	
		return mDuration;
	}
	
	/**
	 * Returns the current bitrate.  
	 * @return the bitrate of the current variant, or -1 if not available
	 */
	public long getCurrentBitrate() {
		// Returns -1 when no list is set or the stored index falls past its end.
		return mAvailableBandwidths != null && mCurrentBitrate < mAvailableBandwidths.length ? 
				mAvailableBandwidths[mCurrentBitrate].getBitrate() : -1;
	}

	/**
	 * set the full screen mode.
 	 */
	public void setFullScreenMode(int mode) {

		Log.i(TAG, "Calling setFullScreen: "+mode);

		mFullscreenMode = mode;
		ViewGroup.LayoutParams params;

		// Mode 1 sizes the view to the video's pixel size. Every other mode fills the parent, and
		// onMeasure then applies the mode-specific fitting.
		if (mFullscreenMode == 1) {
			params = this.getLayoutParams();
			params.width = mVideoWidth;
			params.height = mVideoHeight;
			this.setLayoutParams(params);
		} else {
			params = this.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			this.setLayoutParams(params);
		}

		fireEvent(12);
	}
	
	/**
	 * set full screen or not. 
	 */
	public void setFullScreen(boolean fullscreen) {

		// true selects mode 3 and false selects mode 1.
		if (fullscreen)
			setFullScreenMode(3);
		else
			setFullScreenMode(1);
	}
	
	/**
	 * return full screen mode
	 */
	public int getFullScreenMode() {
		return mFullscreenMode;
	}
	
	
	/**
	 * get current buffering percentage
	 */
	public int getBufferingPercentage() {
		return mCurrentBufferingProgress;
	}
	
	
	/**
	 * Event Handlers for the View 
	 * ---------------------------------------------------------------
	 * SurfaceHolder events
	 */
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
	}
	
	public void surfaceChanged(SurfaceHolder holder,
		int format, int width, int height) {
		
		LogManager.log(TAG, "Surface Change!");
				
	    // Event 13 fires only when the size actually differs, so repeated callbacks with the same
	    // size stay silent.
	    if (mWidth != width || mHeight != height) {
	         mWidth = width;
	         mHeight = height;
	         fireEvent(13);
	    }
	    

			synchronized(this) {
				
				// Consumes a start request left by requestPlaybackStart, taking the same lock so
				// only one side posts mPlayTask.
				if (mPendingPlay) {
					mPendingPlay = false;
					mPlayHandler.postDelayed(mPlayTask, 200);
				}
				else {
					LogManager.log("OnSurfaceChanged", "Updating surface");
				}
			}	
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * MediaPlayer events
	 * ---------------------------------------------------------------
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
		LogManager.log(TAG, "onVideoSizeChanged called: width(" + videoWidth + "), height(" + videoHeight + ")");			
		// Zero sizes are ignored. A valid size is stored and the current fullscreen mode is
		// reapplied, so the layout follows the new video size.
		if (videoWidth != 0 && videoHeight != 0) {
			Log.i(TAG, "Video Widht: " + videoWidth + " Video Height: " + videoHeight);
			mIsVideoSizeKnown = true;
			mVideoWidth = videoWidth;
			mVideoHeight = videoHeight;
			calculateVideoSize();
			setFullScreenMode(mFullscreenMode);
		} else {
			LogManager.error(TAG, "invalid video width(" + videoWidth + ") or height(" + videoHeight + ")");
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		LogManager.log(TAG, "onPrepared called");
		// Size is read from the player again because onVideoSizeChanged may not have run yet.
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		LogManager.log(TAG, "Starting video from onPrepared - " + mIsVideoSizeKnown);
		LogManager.log(TAG, "Duration: "+mMediaPlayer.getDuration());
		startVideoPlayback();
		
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mErrors = true;
		String errString = "Unknown";
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			fireEvent(4);
			errString = "Media not valid for progressive playback";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			fireEvent(4);
			errString = "Server died";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			fireEvent(4);
			errString = "Unknown media error";
			break;
		}
		LogManager.error(TAG, "Error while playing. Error code: " + errString);
		// Returning false makes MediaPlayer call onCompletion next. There the
		// mPlaybackStartedEventSend check suppresses the finish event if playback never started.
		return false;
	}
	
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		// Unknown infos return true before reaching the switch. Every other info returns false.
		if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
			return true;
		}
		String descString = "Unknown";
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			descString = "Video track lagging";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			LogManager.log(TAG, "Rebuffering start event received");
			// Startup and seeks already run with mRebuffering set; only a stall in playback counts.
			if (!mRebuffering) {
				mRebuffersCount++;
				mRebuffering = true;
				mLastRebufferEvent = new Date();
			}
			descString = "Start Buffering";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Ending a buffer pass stores the duration and fires the started event if needed.
			// mRebuffering is cleared only by the progress loop once the position moves.
			setPlaybackAsStarted();
			descString = "End Buffering";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			descString = "Bad interleaving";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			descString = "Media not seekable";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			descString = "Metadata update";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			// Event 6 fires on the first rendered frame, before the once-only event 3 from
			// setPlaybackAsStarted.
			fireEvent(6);

			setPlaybackAsStarted();

			descString = "Media Info rendering start";
			break;
		}
		LogManager.log(TAG, "MediaPlayerEvent: "+ descString+" Code: "+what );		

		return false;
	}
	
	// fired when playback completes
	public void onCompletion(MediaPlayer mediaplayer) {
		
		// mPlaybackFinished keeps event 2 to one per finish until a seek clears it.
		if (!mPlaybackStartedEventSend) 
			return;

		if (!mPlaybackFinished) {
			mPlaybackFinished = true;
			LogManager.log(TAG, "OnCompletion");
			fireEvent(2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// Mode 2 letterboxes. For example, a 1280x720 video in 1000x1000 gives 1280*1000 >
		// 720*1000, so the height becomes 720*1000/1280 = 562.
		if (mFullscreenMode == 2) {
			// keep the video aspect ratio inside the available space
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				if (mVideoWidth * height > mVideoHeight * width) {
					height = mVideoHeight * width / mVideoWidth;
				} else if (mVideoWidth * height < mVideoHeight * width) {
					width = mVideoWidth * height / mVideoHeight;
				}
			}
		} else if (mFullscreenMode == 1) {
			// Mode 1 uses the video's own size, ignoring the measure spec.
			width = mVideoWidth;
			height = mVideoHeight;
		}
		Log.i(TAG, "Setting size: " + width + "x" + height);
		setMeasuredDimension(width, height);
		// The surface buffer follows the measured size, so rendering matches the view.
		mVideoSurfaceHolder.setFixedSize(width, height);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		LogManager.log(TAG, "MediaPlayerEvent - OnBuffering: " + percent);
		mCurrentBufferingProgress = percent;
	}

	public void onSeekComplete(MediaPlayer mp) {
		LogManager.log(TAG, "MediaPlayerEvent. Seeking completed");
		// Clears only the seek flag and fires event 6. Rebuffering state is still closed by the
		// progress loop.
		mIsSeeking = false;
		fireEvent(6);
	}
	
	
	
	
	/**
	 * ---------------------------------------------------------------
	 * MediaPlayer helper methods
	 * ---------------------------------------------------------------
	 */
	
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		// start() comes before seekTo, and the seek uses milliseconds from the stored seconds, so
		// a start position of 30 seeks to 30000 ms.
		mMediaPlayer.start();		
		if (mStartPosition > 0) {
			mMediaPlayer.seekTo(mStartPosition * 1000);
		}
	}
	
	private void calculateVideoSize() {
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

	// stores the duration in seconds and sends the playback started event once
	void setPlaybackAsStarted() {
		// Refreshed on every call, so the duration tracks the player. For example, 125500 ms is
		// stored as 125 seconds.
		mDuration = mMediaPlayer.getDuration() / 1000;
		if (!mPlaybackStartedEventSend) {
			fireEvent(3);
			mPlaybackStartedEventSend = true;
		}
	}

	/**
	 * Gets the number of times that NetStream playback has instructed the player to pause while it buffers data from the server.
	 * @return a number equal to the number of rebuffers experienced during playback.
	 */
	public int getRebuffers() {
		return mRebuffersCount;		
	}

	/**
	 * Gets the number of total rebuffering time during this playout.
	 * @return a value of time in seconds
	 */

	public double getRebufferingTime() {
		return mRebufferingTime;		
	}

	/**
	 * Manual switching is not available in this mode.
	 * @param isManual
	 */
	public void setManualSwitching(boolean isManual) {
		LogManager.error(TAG, "setManualSwitching not available in hardware decoding mode");
	}

	/**
	 * Gets the Total Bytes Downloaded during this playout
	 * @return a number of Bytes downloaded by the player since begining of session
	 */
	public long getBytesLoaded() {
		return mBytesDownloaded;
	}

	
	@Override
	protected void onDetachedFromWindow() {
		LogManager.log(TAG, "View Detached");
		// mQuit is set before stop() so a queued mPlayTask exits instead of loading into a
		// released player.
		mQuit = true;
		stop();		
		super.onDetachedFromWindow();
		
	}

	@Override
	public void setVideoBufferSize(int size) {
        Log.e(TAG, "The Buffer size is not modifiable for Native Basic mode");
	}


	public void mute() {
		// Passes the current player, which is null after stop().
		MuteHelper.mute(mMediaPlayer);
	}

	public void unmute() {
		MuteHelper.unmute(mMediaPlayer);
	}

	public List<QualityLevel> getQualityLevels() {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewNativeBasic mode");
		return new ArrayList<QualityLevel>();
	}

	public void setQualityLevel(int qualityIndex) {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewNativeBasic mode");

	}

    /**
     * Bitrate-switch counts, UTC conversions and the period position return 0 here, and
     * setNetSessionMode does nothing.
     */
    @Override
    public int getBitratesSwitchesUp() {
        return 0;
    }

    @Override
    public int getBitratesSwitchesDown() {
        return 0;
    }

    @Override
    public void setNetSessionMode(int netSessionMode) {

    }

    @Override
    public long getCurrentPositionPeriodInMillis() {
        return 0;
    }

    @Override
    public long fromUTC(int i) {
        return 0;
    }

    @Override
    public long toUTC(int i) {
        return 0;
    }

    /**
     * Boolean parameter indicating if the stream being received is a audio only stream.
     * @return always false in this mode.
     */
    @Override
    public boolean isAudioOnly() {
        // Returns false even when playAudio set mAudioOnlyStream.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touch events are not consumed, so they pass on to other handlers.
        return false;
    }

}
