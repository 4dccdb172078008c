/*
 * Drives a native playback engine from a GLSurfaceView renderer: the GL callbacks forward drawing
 * and surface sizes to native code and start any playback that was waiting for a surface. playUrl
 * first asks listeners through fireEvent whether loading may go ahead. It then starts the engine,
 * or defers until the surface has a nonzero size or resume is called. A Handler re-posts itself
 * every 400 ms to poll native state (position, finish, error, rebuffering, seeking, bitrate) and
 * turns each change into one listener event, using the flag fields to avoid repeats. A second
 * Handler shows or hides an optional progress view for some event codes. mWidth, mHeight and
 * mPendingPlay are only changed under the instance lock, since GL callbacks and play requests run
 * on different threads.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.NativeLibraryLoader;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PlayerRenderer implements GLSurfaceView.Renderer, IMuteable {
	private static final String TAG = "PlayerRenderer";
	
	static {
		// Loads the native library once per class, so the native methods declared below can
		// resolve before any instance calls them.
		NativeLibraryLoader.load("android_player", TAG);
	}

	private Boolean mPlayingSent		= false;
	/**
	 * Starts true so the timer cannot fire event 2 before playback has ever been announced; it is
	 * cleared when event 3 is sent.
	 */
	private Boolean mFinishSent 		= true;
	/**
	 * Delay in milliseconds between two polls of the events timer.
	 */
	private static int EVENTS_TIMER_PERIOD = 400; 

	private ArrayList<IPlayerEventsListener> mListeners;

	/**
	 * Captured when event 3 fires; getTimePositionAsDate adds the current position to it.
	 */
	private Date mInitPlaybackDate;
	/**
	 * Last whole-second position reported with event 0; set to -1 at start so the first poll
	 * always reports.
	 */
	private int mLastTimeReported;

	private AudioController mAudioController;
	private String mUrl = "";
	private int mFrameCount = 0;
	private long mFPS = 0;
	/**
	 * Running sum and count of per-window FPS values, divided in getAvgFPS.
	 */
	private long mAvgFPS = 0, mAvgFPSCount = 0;
	private long mStartTime = 0;
	private int mWidth = 0, mHeight = 0;
	private boolean mBuffering = false;
	/**
	 * Set when a video play request arrives before the surface has a size; onSurfaceChanged
	 * consumes it and starts playback.
	 */
	private boolean mPendingPlay = false;
	/**
	 * Nonzero after the timer saw a native error; it blocks the playing and error checks until
	 * playInternal resets it.
	 */
	private int mError = 0;
	/**
	 * -1 means no bitrate has been sampled yet, so the first sample is stored without firing event
	 * 8.
	 */
	private long mLastBitrate = -1;	
	private boolean mSeekingPending = false;
	private int mSeekingPosition = 0;
	private PlayerRenderer mThis;
	private boolean mStopped = false;
	private int mInitialPosition = -1;
	private boolean mAudioOnlyRequested = false;
	
	/**
	 * True when a listener returned false for event 14; resume then starts the load instead of
	 * toggling pause, and event 14 does not show the spinner.
	 */
	private boolean mLoadWasInterruptedByPlugin = false;
	
	private boolean mAnalyticsForceResume = false;
	
	private View mProgressBar = null;
	private boolean mIsLoading = false;
	/**
	 * Delayed request stored by delayedPlayback; the timer applies it once the engine reports
	 * playing.
	 */
	private String mDelayedUrl = null;
	private boolean mDelayedAudioOnly = false;
	private int  mDelayedPosition = 0;

	private boolean mDelayedStop = false;
	
	private Context mContext = null;
	
	private MediaResource mediaResource = null;

	public PlayerRenderer(Context context) {
		super();
		mAudioController = new AudioController();
		mContext = context;
		mListeners = new ArrayList<IPlayerEventsListener>();
		mAudioController.InitializeAudioInterface();
		
		// The user agent is pushed to native code once, before any playUrl call can start the
		// engine.
		this.setUserAgent(getUserAgentString());

		// Polling begins at construction, so native state queries run on every tick even before
		// anything is loaded.
		startEventsTimer();

		mThis = this;
	}

	public void addEventsListener(IPlayerEventsListener listener) {

		mListeners.add(listener);
	}

	public void removeEventsListener(IPlayerEventsListener listener) {

		mListeners.remove(listener);
	}

	public void setMediaResource(MediaResource mediaResource) {
		this.mediaResource = mediaResource;
	}
	
	/**
	 * Returns true only if every listener returns true; after the first false no later listener is
	 * called. With listeners answering true, false, true the third is skipped and the result is
	 * false.
	 */
	public boolean fireEvent(int eventCode) {
		if (mProgressBar != null) 
			mUIEventsHandler.sendEmptyMessage(eventCode);
		
		boolean bAllEventsOk = true;
		for (int i = 0; i < mListeners.size(); i++) {
			if (bAllEventsOk)
				bAllEventsOk = bAllEventsOk && mListeners.get(i).onPlayerEvent(eventCode);
		}

		return bAllEventsOk;
	}


	/**
	 * Same short-circuit rule as fireEvent, but the event is not posted to the progress-view
	 * handler.
	 */
	private boolean fireExtendedEvent(int eventCode, int param1, int param2) {
		boolean bAllEventsOk = true;
		for (int i = 0; i < mListeners.size(); i++) {
			if (bAllEventsOk)
				bAllEventsOk = bAllEventsOk && mListeners.get(i).onPlayerExtendedEvent(eventCode, param1, param2);
		}

		return bAllEventsOk;
	}
	/**
	 * Runs on the looper of the thread that built the renderer; shows the view for 5 and for 14
	 * unless the load was vetoed, hides it for 3, 4 and 6, and for 15 only while it is visible and
	 * not seeking.
	 */
	private Handler mUIEventsHandler = new Handler() {
		public void handleMessage(Message msg) {

			Log.i(TAG, "SPINNER handleMessage: " + msg.what);
			Log.i(TAG, "SPINNER isSeeking: " + PlayerRenderer.this.isSeeking());
			switch (msg.what) {
			case 3:
				
					if (PlayerRenderer.this.mProgressBar != null) 
						PlayerRenderer.this.mProgressBar.setVisibility(View.GONE);
				break;
				
			case 4:
				if (PlayerRenderer.this.mProgressBar != null) 
					PlayerRenderer.this.mProgressBar.setVisibility(View.GONE);
				break;				
            case 5:
            	
            		if (PlayerRenderer.this.mProgressBar != null) 							
							PlayerRenderer.this.mProgressBar.setVisibility(View.VISIBLE);
                break;				

            case 6:
				if (PlayerRenderer.this.mProgressBar != null) 
					PlayerRenderer.this.mProgressBar.setVisibility(View.GONE);
                break;				

			case 14:
				if (PlayerRenderer.this.mProgressBar != null && !PlayerRenderer.this.mLoadWasInterruptedByPlugin) 
					PlayerRenderer.this.mProgressBar.setVisibility(View.VISIBLE);
				break;
	

			case 15:
				if (PlayerRenderer.this.mProgressBar != null
						&& PlayerRenderer.this.mProgressBar.getVisibility() == View.VISIBLE
						&& !PlayerRenderer.this.isSeeking())
					PlayerRenderer.this.mProgressBar.setVisibility(View.GONE);
				break;				
			}
			
			if (PlayerRenderer.this.mProgressBar != null)
				Log.i(TAG, "SPINNER mProgressBar.getVisibility: "  + PlayerRenderer.this.mProgressBar.getVisibility());

			super.handleMessage(msg);
		}
	};
	

	public void setProgressBarControl(View progressBar) {
		mProgressBar = progressBar;
	}

	public View getProgressBarControl() {
		return mProgressBar;
	}
	
	public String getUrl() {
		return mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void onDrawFrame(GL10 gl) {
		// FPS is measured over windows of 15 frames. On the very first frame the count is 0, so
		// the window just starts. The window runs from its first draw call to the next window's
		// first draw call, so 15 frames in 750 ms are 15 intervals of 50 ms each, giving 20 fps.
		if (mFrameCount % 15 == 0) {
			// Skips the very first call, where the count is 0 and no window has been timed yet.
			if (mFrameCount > 1) {
				float interval = System.currentTimeMillis() - mStartTime;
				// Guards the division when the clock has not advanced; mFPS then keeps its old
				// value, which is still added to the average.
				if (interval > 0)
					mFPS = (long) (1000f / (interval / mFrameCount));
				mAvgFPS += mFPS;
				++mAvgFPSCount;
			}
			mFrameCount = 0;
			mStartTime = System.currentTimeMillis();
		}

		renderFrame();		

		++mFrameCount;
	}

    /**
     * Clears any pending seek and records the request; when a listener vetoes event 14, the load
     * waits until resume is called.
     */
    public void playUrl(String url, boolean audioOnly, int initialPosition) {
    	mIsLoading = true; 
    	
		mUrl = url;
		mSeekingPending = false;
		mSeekingPosition = 0;
		mInitialPosition = initialPosition;
		mAudioOnlyRequested = audioOnly;
		mStopped = false;
        
		boolean allowPlayback = fireEvent(14);
		
		if (allowPlayback) {
			mLoadWasInterruptedByPlugin = false;
			requestPlaybackStart();
		} else {
			mLoadWasInterruptedByPlugin = true;
		}
		
    }
    
    /**
     * Audio-only starts at once; video needs both surface dimensions, otherwise the request is
     * parked in mPendingPlay for onSurfaceChanged.
     */
    private void requestPlaybackStart() {
		boolean startNow;
		synchronized (this) {
			// The check and the flag are set in one lock so a surface change cannot slip in
			// between and miss the pending request.
			startNow = mAudioOnlyRequested || (mWidth != 0 &&  mHeight != 0);
			if (!startNow) {
				mPendingPlay = true;
			}
		}
		if (startNow) {
			// playInternal runs outside the lock because it calls listeners and native code.
			playInternal(mWidth, mHeight, mUrl, mInitialPosition);
		}
    }
	
	/**
	 * An empty url, as left by stop, makes this a no-op; otherwise mPlayingSent and mError are
	 * reset so the timer detects the new start.
	 */
	private void playInternal(int width, int height, String url, int position) {
		Log.d(TAG, "playInternal() " + url);
		if (url.length() > 0) {
			fireEvent(9);

			initPlayerEngine(width, height, url, position); 
			
			mPlayingSent = false;
			mError = 0;
		}
	}

	public native void setLogEnabled(boolean enabled); 
	
	public native void clearRenderBuffer(); 
	/**
	 * Native overload that only takes the size, separate from the Renderer callback below.
	 */
	public native void onSurfaceChanged(int width, int height);
	protected  native int renderFrame();
	public native void seek(int timeInSeconds, int bufferingMode);
	public native double getTimePosition();
	public native double getRebufferingTime();
	public native int getBytesLoaded();
	public native int getDuration();
	public native String getProtocol();
	public native double getEncodedFPS();
	public native double getBufferingPercentage();
	public native boolean isLive();
	public native long getDVRLength();
	public native boolean isError();
	public native boolean isRebuffering();
	public native boolean isFinished();	
	public native boolean isSeeking();
	public native boolean isPlaying();
	public native void setUseBufferingWhenStarting(boolean use);
	public native void setRebufferingMode(int mode);
	public native void seekToLive();
	public native String getStreamsInfo();
	public native int getVideoWidth();
	public native int getVideoHeight();
	public native String getServerIp();
	public native int getServerPort();
 	
	public native int getBitratesSwitchesUp();
	public native int getBitratesSwitchesDown();
	

	public native void setDropWrongTimestampPacketsMode(int mode);
	public native void setHLSStartingAlgorithm(int alg);	
	public native void setAkamaiAlgorithmValue(int value);
	public native void setNetSessionMode(int mode);
	public native void setUserAgent(String userAgent);
	public native void setManualSwithing(boolean enabled);
	public native void setVideoQuality(int index);
	public native boolean isPaused();
	public native boolean isFullScreen();
	public native int getBitratesCount();
	public native int getBitrateByIndex(int index);
	public native int getIndexByBitrate(int bitrate);
	public native int getCurrentBitrate();	
	public native int getLastMeasuredBandwidth();	
	public native void setBitrateToPlay(int bitrate);
	public native void setMaxBitrate(long maxBitrate);
	public native void switchBitrateUp();
	public native void switchBitrateDown();
	public native void togglePauseCommand();
	public native void toggleFullscreen();
	protected native int initPlayerEngine(int width, int height, String url, int position);
	public native int terminatePlayerEngine();
	
	public native boolean isAudioOnly();
	public native void setAvoidAudioOnlyStreams(boolean avoid);
	public native String getNativeComponentVersion();
	public native int getRebuffers();
	
	public native void captureFrame(ShortBuffer buffer, int width, int height);
	public native int getLastErrorCode();
	public native int getLastHttpErrorCode();
	public native void setRebufferingSize(int size);	
	public native void setDropFrames(boolean dropFrames);
	public native void setAdjustTimestamps(boolean doAdjustTimestamps); 
	public native void setUseMultiThread(boolean useMultiThread);

	// Audio dynamism related
	public native void setDisableDynamicAudioFeature(boolean disabled);
	public native void setDefaultAudioConfig(int channelConfig, int format);  
	
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
    
    /**
     * Records the new size and takes the pending flag under the lock. A parked request starts the
     * engine at this size; otherwise the size goes to native code. Event 13 fires in both cases.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	
    	Log.d(TAG, "Surface Change!");
    	
        boolean pending;
        synchronized (this) {
        	if (mWidth != width || mHeight != height) {
        		mWidth = width;
        		mHeight = height;
        	}
        	pending = mPendingPlay;
        	mPendingPlay = false;
        }
    	
    	if (pending) {
    		playInternal(mWidth, mHeight, mUrl, mInitialPosition);
    	} else {
    		Log.d(TAG, "Updating surface");
    		onSurfaceChanged(width, height);
    	}

    	fireEvent(13);
    }
    
	/**
	 * The native command is a toggle, so it is sent only when not already paused; a second pause
	 * would otherwise resume.
	 */
	public void pause() {
		if (!isPaused()) {
			togglePauseCommand();
			fireEvent(16);
		}
	}

	/**
	 * After a vetoed load, resume starts the load itself and does not touch the pause state.
	 */
	public void resume() {
		
		if (mLoadWasInterruptedByPlugin) {
			
			LogManager.log("AkamaiPlayer", "Calling resume after plugin paused load request. Intializing playback...");
			
			mLoadWasInterruptedByPlugin = false;
			requestPlaybackStart();
			return;
		}
		
		if (isPaused()) {
			togglePauseCommand();
			fireEvent(15);
		}
	}

    public void stop() {
       	// Clearing the url makes later playInternal calls, such as one from a parked request, do
       	// nothing.
       	mUrl = "";
    	Log.d(TAG, "stop - Url reset");
    	    	
    	terminatePlayerEngine();

    	mIsLoading = false ;
    	// Lets the timer fire event 2 once if completion had not been sent yet.
    	mStopped = true;
    	
        fireEvent(21);
    }



	public Date getTimePositionAsDate() {

		if (mInitPlaybackDate == null)
			return null;

		Date reportedDate = new Date();
		// The position is cast before multiplying, so 12.7 s adds 12000 ms and fractions of a
		// second are dropped.
		reportedDate.setTime(mInitPlaybackDate.getTime() +  (long)getTimePosition() * 1000);

		return reportedDate;
	}

	/**
	 * Event 19 fires before the native seek; the pending flag makes the timer fire extended event
	 * 11 with the target once isSeeking turns false.
	 */
	public void seekInternal(int timeInSeconds, int bufferingMode) {
		
		fireEvent(19);
		
		seek(timeInSeconds, bufferingMode);
		mSeekingPending = true;
		mSeekingPosition = timeInSeconds;
	}

	public long getFPS() {
		return mFPS;
	}

	public  long getAvgFPS() {
		if (mAvgFPSCount == 0)
			return 0;

		// Integer division truncates: sums of 59 over 2 windows give 29.
		return mAvgFPS / mAvgFPSCount;
	}

	private String getUserAgentString() {
        String template = "Android SDK SW (%s; %s; %s; %s)";
        String playerVersion = "9.3.0";
        String osVersion = android.os.Build.VERSION.RELEASE;
        String deviceModel = android.os.Build.DEVICE;
        String architecture = android.os.Build.CPU_ABI;
        
        return String.format(template, playerVersion, osVersion, deviceModel, architecture);
	}
	
	/**
	 * The flag keeps a single chain of delayed messages, so calling this twice does not double the
	 * ticks.
	 */
	private void startEventsTimer() {
		
		synchronized(this) {
			
			if (!mEventsTimerActived) {
				
				mEventsHandler.sendEmptyMessageDelayed(0, EVENTS_TIMER_PERIOD);
				mEventsTimerActived = true;
			}
		}
	}
	
	private boolean mEventsTimerActived = false;
	
	/**
	 * A message already posted still runs once, but then does not re-post.
	 */
	private void stopEventsTimer() {
		
		synchronized(this) {
			
			mEventsTimerActived = false;
		}
	}
	
	public void onDestroy() {	
		stopEventsTimer();
	}
	
	
	private Handler mEventsHandler = new Handler() {
        public void handleMessage(Message msg) {

    		// Sending completed event
    		if (mStopped && !mFinishSent) {
    			
        		mPlayingSent = false;
	    		mFinishSent = true;
	    		fireEvent(2);
    		}
    		
    		// Playing event
    		if (mPlayingSent && !isFinished() && !isPaused()) {
    			// Truncated to whole seconds, so event 0 fires at most once per change of second.
    			int time = (int)getTimePosition();
    			if (mLastTimeReported != time) {
            		
    				// A drop from above 1 to exactly 1 is logged and not reported, and the last
    				// value is kept: after 37 then 1, the next tick at 2 reports because 37
    				// differs from 2.
    				if ((mLastTimeReported  > 1) && (time == 1)) {
    					Log.d(TAG, "PTS disadjusment while switching");
    				}
    				else {
        				mLastTimeReported = time;
						fireEvent(0);
    				}
				}
    		}
    		
    		// Completed event
    		if (isFinished() && !mFinishSent) {
	    		mPlayingSent = false;
	    		mFinishSent = true;
	    		fireEvent(2);
	    	} else if (!mPlayingSent && mError==0) {
	    		if (isPlaying()) {
					if (mDelayedStop) {
						stop();
						mDelayedStop = false;
					} else if (mDelayedUrl != null) {
						// playUrl does not touch mDelayedUrl, so it is cleared here to stop the
						// request being replayed on the next tick.
						playUrl(mDelayedUrl, mDelayedAudioOnly, mDelayedPosition);
						mDelayedUrl = null;
					} else {
						// playing sent event
						mPlayingSent = true;
						mIsLoading = false;
						mFinishSent = false;
						onSurfaceChanged(mWidth, mHeight); // refresh the native surface size
						fireEvent(3);
						
						// Taken after event 3 fires, so listeners reading the date inside that
						// event still see the previous value.
						mInitPlaybackDate = new Date();
						mLastTimeReported = -1;
					}
		    	} else if (isError()) {
		    		// Setting mError stops this branch from firing event 4 again on every later
		    		// tick.
		    		mError = 1;
		    		mIsLoading = false;
		    		mPlayingSent = false;
		    		fireEvent(4);
		    	}
	    	}
    	
    		// Buffering
    		if (isRebuffering()) {
    			if (!mBuffering) {
					mBuffering = true;
					fireEvent(5);
    			}
    		} else if (mBuffering){
				mBuffering = false;
				fireEvent(6);
			}
    	
    		// Seeking
    		if (mSeekingPending && !isSeeking()) {
    			fireExtendedEvent(11, mSeekingPosition, 0);
    			mSeekingPending = false;
    			mSeekingPosition = 0;
    		}
    		
    		// Bitrate
    		long currentBitrate = getCurrentBitrate();
    		if (mLastBitrate == -1) {
    			mLastBitrate = currentBitrate;
    		} else if (mLastBitrate != currentBitrate) {
    			mLastBitrate = currentBitrate;
    			fireEvent(8);
    		}

            if (mEventsTimerActived) {
                mEventsHandler.sendEmptyMessageDelayed(0, EVENTS_TIMER_PERIOD);
            }
        }
	};

	public boolean isLoading() {
		return mIsLoading ;
	}
	
	/**
	 * The latest call replaces any earlier delayed url and cancels a delayed stop; it is applied
	 * by the timer when the engine reports playing and playback is not yet announced.
	 */
	public void delayedPlayback(String url, boolean audioOnly, int position) {
		mDelayedUrl = url;
		mDelayedAudioOnly = audioOnly;
		mDelayedPosition = position;
		mDelayedStop = false;
	}
	
	/**
	 * Drops any delayed url so the timer stops instead of switching streams.
	 */
	public void delayedStop() {
		this.mDelayedUrl = null;
		this.mDelayedStop = true;
	}

	@Override
	public void mute() {
		// Muting is done through the audio controller built in the constructor.
		MuteHelper.mute(mAudioController);
	}

	@Override
	public void unmute() {
		MuteHelper.unmute(mAudioController);
	}

	@Override
	public void setVolume(float volume) {
		
	}
}
