/*
 * Plays HLS streams through the platform MediaPlayer, while a bound background service fetches the
 * playlist and feeds the player over a local RTSP address. play or playAudio resets per-session
 * state and waits for a nonzero surface and a bound service, then mPlayTask sends the resource
 * URL; IncomingHandler receives the variant list, picks a starting bitrate, then points the player
 * at the local address once the service reports ready. Seeks, bitrate switches and live recovery
 * all release and rebuild the MediaPlayer and ask the service to reposition; mIsSeeking and
 * mIsSwitchingBitrate block other actions until onPrepared clears them in startVideoPlayback. A
 * 500 ms progress loop and the service's buffer reports drive position events and rebuffering
 * detection.
 */
package com.akamai.amp.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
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
import com.akamai.amp.media.exceptions.BitrateNotSupportedException;
import com.akamai.amp.media.hls.AkamaiHLSService;
import com.akamai.amp.media.hls.BandwidthManager;
import com.akamai.amp.media.hls.VariantItem;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.SegmentTimer;
import com.akamai.amp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VideoPlayerViewHardware extends VideoPlayerView
        implements SurfaceHolder.Callback,
                   MediaPlayer.OnPreparedListener,
                   MediaPlayer.OnVideoSizeChangedListener,
                   MediaPlayer.OnInfoListener,
                   MediaPlayer.OnErrorListener,
                   MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnBufferingUpdateListener {
    /**
     * Data source for every MediaPlayer session, set in the service-ready and seek-result handlers
     * through getMediaServerPath; the real resource URL is only sent to the service in
     * playInternal.
     */
    private static final String RTSP_PATH = "rtsp://localhost:7655/hls_stream.mp4";

    private static final String TAG = "VideoPlayerViewHardware";
    /**
     * What codes for mPlayHandler: MSG_PROGRESS drives the 500 ms polling loop started by
     * startVideoPlayback.
     */
    private static final int MSG_PROGRESS = 1;
    /**
     * Handled by firing event 4 and calling stop, but only while a MediaPlayer exists.
     */
    private static final int MSG_LICENSE_TRIAL_EXPIRATION = 2;

    /**
     * Sent to the service as arg1 of code 21 after each main-playlist request, and straight away
     * from setNetSessionMode while playing.
     */
    private int mNetSessionMode = 0;
    /**
     * Surface size from surfaceChanged; while either value is zero a video session is held back
     * with mPendingPlay.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Raw display size in pixels and density, read once in initialize and used by
     * isBitrateResolutionSupported and the protection log messages.
     */
    private int mMaxScreenWidth = 0;
    private int mMaxScreenHeight = 0;
    private int mScreenDensity = 0;

    private SurfaceHolder mVideoSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private BandwidthManager mBandwidthManager;
    /**
     * Guarded by synchronized (this) in both requestPlaybackStart and surfaceChanged, so a start
     * is posted exactly once by whichever runs second.
     */
    private boolean mPendingPlay = false;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsLiveStream = false;

    /**
     * Requested start position, passed to the service under StartPositionKey in playInternal.
     */
    private int mStartPosition = -1;
    private ServiceConnection mConnection;
    private Messenger mService = null;
    private boolean mBound = false;
    /**
     * Set as replyTo on every outgoing message so the service's answers arrive in IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Last whole-second VOD position announced by the progress loop; playContent sets it to -1 so
     * the first tick always fires event 0.
     */
    private int mLastReportedPosition;
    /**
     * Index, after sorting, of the variant that was listed first in the playlist; stays -1 if no
     * sorted entry matches its bitrate.
     */
    private int mFirstBitrateInPlaylist = -1;
    /**
     * An index into mAvailableBandwidths, not a bitrate in bps; getCurrentBitrate turns it into
     * bps.
     */
    private int mCurrentBitrate = 0;
    private int mCurrentBufferingProgress = 0;
    private boolean mQuit = false;
    private int mDuration = 0;
    private int mDVRLength = 0;
    private boolean mRebuffering = false;
    /**
     * Processed-buffer count captured when rebuffering starts; rebuffering ends once more than 3
     * further buffers have been processed.
     */
    private int mLastProcessedBuffers = 0;
    /**
     * Accumulated in whole seconds, because each episode's millisecond span is divided as a long
     * before being added.
     */
    private double mRebufferingTime = 0;
    private Date mLastRebufferEvent;
    private int mRebuffersCount;
    /**
     * Upper bound in bps for setBitrateToPlay and for the starting-bitrate search.
     */
    private int mMaxBitrate = 8000000;
    /**
     * Negative means no forced starting index; calculateStartingBitrate ignores any value outside
     * the variant array.
     */
    private int mStartingBitrateIndex = -1;
    private boolean mErrors = false;
    /**
     * Player position in ms captured just before a seek tears the player down, reported by the
     * position getters while the seek is still pending.
     */
    private long mPositionBeforeSeek = -1;
    /**
     * Seconds taken from the service's position reports (StartOffsetPositionKey) and added to
     * every reported position; seek resets it to 0.
     */
    private int mStartPositionOffset = 0;
    /**
     * Seconds added to the player's own position; set from a VOD seek result or a bitrate-change
     * reply, reset to 0 per session.
     */
    private int mSeekOffset = 0;
    private boolean mIsSeeking = false;
    private boolean mIsPausedOnSeeking = false;
    private boolean mIsSwitchingBitrate = false;
    private int mPositionInDVR = 0;
    private Date mPositionAsDate = null;
    private long mBytesDownloaded = 0;
    /**
     * True while an old player is being torn down, so onError swallows its errors and onCompletion
     * skips live recovery; cleared when a new data source is set.
     */
    private boolean mClosingPreviousSession = false;
    private boolean mPlaybackFinished = false;
    private boolean mAudioOnlyStream = false;
    private boolean mAnalyticsForceResume = false;
    private String mCurrentSegmentUrl = "";
    /**
     * Bitrate threshold in bps for the starting search; only non-negative values are accepted by
     * setAkamaiAlgorithmValue.
     */
    private int mAkamaiStartingBitrate = 300000;
    /**
     * Player position in whole seconds at the first position read after each start, subtracted
     * from later reads; startVideoPlayback resets it to -1.
     */
    private int mInitialTime = -1;
    /**
     * Value 1 makes calculateStartingBitrate start at the playlist's first-listed variant when no
     * valid forced index is set.
     */
    private int mInitialBitrateSelection = 1;
    private Boolean mBitrateProfileProtectionEnabled = false;
    private Boolean mBitrateResolutionProtectionEnabled = false;

    /**
     * Variants from the playlist reply, sorted by VariantItem's natural order; null until the
     * first successful playlist message.
     */
    private VariantItem[] mAvailableBandwidths;
    private SegmentTimer mSegmentTimer;

    /**
     * *************** ACTIVITY IMPLEMENTATION *****************
     */

    public VideoPlayerViewHardware(Context context, LicenseManager licMgr) {
        super(context, licMgr);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);

        // On connect the service is wrapped in a Messenger and the view registers with code 1; on
        // disconnect mBound goes false, so mPlayTask keeps waiting.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                LogManager.log(TAG, "onServiceConnected");
                mService = new Messenger(service);
                mBound = true;
                LogManager.log(TAG, "Sending MSG_REGISTER_CLIENT message");
                sendMessageToService(1, 0, 0);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LogManager.log(TAG, "onServiceDisconnected");
                mService = null;
                mBound = false;
            }
        };

        mVideoSurfaceHolder = getHolder();
        mVideoSurfaceHolder.addCallback(this);
        // Push-buffer surfaces let the MediaPlayer render straight into this view's surface.
        mVideoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Averages the per-download bandwidth samples delivered by service message 14.
        mBandwidthManager = new BandwidthManager();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                // Display size and density are captured once, at initialization, and are not
                // refreshed on rotation.
                mMaxScreenWidth = display.getWidth();
                mMaxScreenHeight = display.getHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                mScreenDensity = displayMetrics.densityDpi;
            }
            LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // The player is created before binding so it exists when the first service replies arrive.
        initializeMediaPlayer();

        Intent intent = new Intent(context, com.akamai.amp.media.hls.AkamaiHLSService.class);
        // A failed bind is only logged; mBound then stays false and mPlayTask retries every 300
        // ms.
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            LogManager.error(TAG, "Failed to bind a service");
        }

        // Reuses an existing timer when initialize runs again after stop released the player.
        if (mSegmentTimer == null) {
            mSegmentTimer = new SegmentTimer(this);
        }
        mSegmentTimer.start("");
    }
    /**
     * *************** MEDIA PLAYER IMPLEMENTATION *****************
     */

    private void initializeMediaPlayer() {
        // Called for every new session, seek, bitrate switch and live recovery; each call builds a
        // fresh player with all listeners pointing back at this view.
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
    public void play(MediaResource mediaResource, int startPosition) {
        super.play(mediaResource, startPosition);
        // Stored after the superclass call because playContent and mPlayTask read the URL from
        // this field.
        this.mMediaResource = mediaResource;
        playUrlInternal(false, startPosition);
    }

    @Override
    public void playAudio(MediaResource mediaResource, int startPosition) {
        super.playAudio(mediaResource, startPosition);
        this.mMediaResource = mediaResource;
        playUrlInternal(true, startPosition);
    }

    private void playUrlInternal(boolean audioOnly, int startPosition) {
        playContent(audioOnly, startPosition);
    }

    /**
     * Returns quietly when shouldAllowPlayback refuses; a player released by stop is rebuilt by
     * rerunning initialize, which also rebinds the service.
     */
    private void playContent(boolean audioOnly, int startPosition) {
        if (!shouldAllowPlayback()) {
             return;
        }
        if (mMediaPlayer == null) {
            initialize(getContext());
        }
        Log.d(TAG, "Android SDK 9.3.0. Url: " + mMediaResource.getResourceUrl());
        Log.d(TAG, "Using Hardware Decoding Module");
        // Clears all per-session seek, switch, rebuffer and error state so nothing carries over
        // from the previous stream.
        mStartPosition = startPosition;
        mIsVideoSizeKnown = false;
        mCurrentBufferingProgress = 0;
        mRebuffering = false;
        mRebuffersCount = 0;
        mRebufferingTime = 0;
        mErrors = false;
        mSeekOffset = 0;
        mIsSeeking = false;
        mIsSwitchingBitrate = false;
        mBytesDownloaded = 0;
        mPlaybackFinished = false;

        mLastReportedBandwidth = 0;
        mLastReportedPosition = -1;
        mFirstBitrateInPlaylist = -1;
        mLastHttpErrorCode = 0;
        this.mLastErrorCode = 0;

        mAudioOnlyStream = audioOnly;

        // A false result from fireEvent(14) halts loading here; resume later sees the flag and
        // calls requestPlaybackStart instead of starting the player.
        mLoadWasInterruptedByPlugin = !fireEvent(14);
        if (!mLoadWasInterruptedByPlugin) {
            requestPlaybackStart();
        }
        mResumingAfterActivityResume = false;
    }

    /**
     * Resets bandwidth history and the player, then either posts mPlayTask or waits for
     * surfaceChanged to post it.
     */
    private void requestPlaybackStart() {
        mBandwidthManager.reset();
        fireEvent(9);
        loadServerParameters();

        // Returns the player to its idle state so setDataSource can be called when the service
        // reports ready.
        mMediaPlayer.reset();

        synchronized (this) {
            // Video needs a known surface size before loading; audio-only sessions start right
            // away because they never attach a display.
            if (!mAudioOnlyStream && (mWidth == 0 || mHeight == 0)) {
                mPendingPlay = true;
            } else {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 50);
            }
        }
    }

    @Override
    public void stop() {
        LogManager.log(TAG, "stop");
        // Set before the player stops so errors raised during teardown are swallowed by onError.
        mClosingPreviousSession = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // Nulling the player makes isPlaying and isFinished false and makes the next playContent
        // reinitialize.
        mMediaPlayer = null;
        if (mSegmentTimer != null) {
            mSegmentTimer.stop();
        }

        if (mBound) {
            LogManager.log(TAG, "Sending MSG_UNREGISTER_CLIENT message");
            // The unregister message goes out while mService is still usable, before the
            // connection is unbound.
            sendMessageToService(2, 0, 0);
            getContext().unbindService(mConnection);
            mBound = false;
        }

        if (mDebuggingActive) {
            postDebugData();
        }

        fireEvent(2);
    }

    @Override
    public void pause() {
        LogManager.log(TAG, "Calling pause");
        if (mMediaPlayer != null) {
            // Pausing is skipped during a seek or bitrate switch, since the player being paused is
            // about to be replaced; live streams also send code 12 to the service.
            if (isPlaying() && !mIsSeeking && !mIsSwitchingBitrate) {
                if (isLive()) {
                    sendMessageToService(12, 0, 0);
                }

                mMediaPlayer.pause();
                fireEvent(16);
            }
        }
        // Remembers a pause requested mid-seek so startVideoPlayback leaves the rebuilt player
        // paused.
        mIsPausedOnSeeking = mIsSeeking;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void resume() {
        // When a plugin blocked the load in playContent, resume performs the deferred start
        // instead of unpausing.
        if (mLoadWasInterruptedByPlugin) {
            LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            mLoadWasInterruptedByPlugin = false;
            requestPlaybackStart();
        } else {
            LogManager.log(TAG, "Calling resume");
            if (mMediaPlayer != null) {
                if (!isPlaying()) {
                    if (isLive()) {
                        // Live streams send code 13 to the service before the player restarts,
                        // pairing with code 12 sent on pause.
                        sendMessageToService(13, 0, 0);
                    }

                    mMediaPlayer.start();
                    fireEvent(15);
                }
            }
            mIsPausedOnSeeking = false;
        }
    }

    @Override
    public void seek(long seconds) {
        // The long overload only logs; seeking works through the int overload.
        LogManager.error(TAG, "option not available for this player mode");
    }

    @Override
    public void seek(int seconds) {
        LogManager.log(TAG, "seek");

        if(mMediaPlayer == null){
            LogManager.log(TAG, "seek: MediaPlayer is null");
            return;
        }

        // A finished VOD stream refuses seeks; a zero duration bypasses this guard.
        if (isFinished() && mMediaPlayer.getDuration() !=0){
            LogManager.log(TAG, "Video is finished, seek aborted");
            return;
        }

        if (mIsSwitchingBitrate) {
            LogManager.log(TAG, "Seek not allowed while switching bitrate");
            return;
        }

        // Records whether the user had paused so the rebuilt player stays paused after the seek
        // completes.
        mIsPausedOnSeeking = isPaused();
        mClosingPreviousSession = true;
        mPlaybackFinished = false;
        mStartPositionOffset = 0;

        if (mMediaPlayer != null) {
            // Captures the current position in ms so position getters report it until the new
            // player is prepared.
            mPositionBeforeSeek = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        initializeMediaPlayer();
        fireEvent(19);

        // Live targets become offsets from the live edge: with a 600 s DVR window, seek(600) sends
        // 0 and seek(540) sends -60; a VOD seek to exactly the duration steps back one second, 120
        // becoming 119.
        if (isLive()) {
            seconds = (int) (seconds - getDVRLength());
        } else {
            if (seconds == getStreamDuration()) {
                seconds--;
            }
        }

        // mIsSeeking is set only if the message was delivered; the service answers with code 11,
        // and startVideoPlayback clears the flag.
        if (sendMessageToService(10, seconds, 0)) {
            mIsSeeking = true;
        }
    }

    @Override
    public void seekToLive(){
        if (isLive()) {
            seek((int)getDVRLength());
        }
    }

    @Override
    public void switchBitrateUp() throws Exception {
        // Skips a neighbour with an identical bitrate: with bitrates 300k, 800k, 800k, 1.5M at
        // index 1, the next index matches, so index 3 is requested; an identical top neighbour
        // leaves things unchanged.
        if(mCurrentBitrate < mAvailableBandwidths.length - 1){
            if(getBitrateByIndex(mCurrentBitrate + 1) == getBitrateByIndex(mCurrentBitrate)){
                if(mCurrentBitrate + 1 < mAvailableBandwidths.length - 1) {
                    setBitrateToPlay(mCurrentBitrate + 2);
                }
            }else{
                setBitrateToPlay(mCurrentBitrate + 1);
            }
        }else{
            LogManager.log(TAG, "Higher bitrate reached");
        }
    }

    @Override
    public void switchBitrateDown() throws Exception {
        // Mirrors switchBitrateUp downwards, jumping two indices past an identical neighbour and
        // doing nothing when that neighbour is index 0.
        if(mCurrentBitrate > 0){
            if(getBitrateByIndex(mCurrentBitrate - 1) == getBitrateByIndex(mCurrentBitrate)){
                if(mCurrentBitrate - 1 > 0) {
                    setBitrateToPlay(mCurrentBitrate - 2);
                }
            }else{
                setBitrateToPlay(mCurrentBitrate - 1);
            }
        }
    }

    @Override
    public void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
    }

    @Override
    public void setBitrateToPlay(int index) throws Exception {
        LogManager.log(TAG, "setBitrateToPlay");
        // Out-of-range indices are ignored silently, and no switch starts while a seek or another
        // switch is pending.
        if (index >= 0 && index < mAvailableBandwidths.length){
            if (!mIsSeeking && !mIsSwitchingBitrate) {
                VariantItem bitrateItem = mAvailableBandwidths[index];
                // Requests for the current bitrate or for one above mMaxBitrate are only logged.
                if (getCurrentBitrate() != bitrateItem.getBitrate() && bitrateItem.getBitrate() <= mMaxBitrate) {
                    // With protections on, an unsuitable variant throws
                    // BitrateNotSupportedException carrying the index; the second argument is 0
                    // for the profile case and 1 for the resolution case.
                    if (mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(bitrateItem)) {
                        LogManager.log(TAG, "Video Profile not supported. Selected bitrate profile: " + bitrateItem.getVideoProfile());
                        throw new BitrateNotSupportedException("Video Profile not supported. Selected bitrate profile: " + bitrateItem.getVideoProfile(), 0, index);
                    } else if (mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(bitrateItem)) {
                        LogManager.log(TAG, "Bitrate selected has a resolution bigger than the screen size. Video: "
                                + bitrateItem.getWidth() + "x" + bitrateItem.getHeight()
                                + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight
                                + ". Density: " + mScreenDensity);
                        throw new BitrateNotSupportedException("Bitrate selected has a resolution bigger than the screen size. Video: "
                                + bitrateItem.getWidth() + "x" + bitrateItem.getHeight()
                                + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight
                                + ". Density: " + mScreenDensity, 1, index);
                    } else {
                        // After protection validation was ok
                        mClosingPreviousSession = true;

                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                        initializeMediaPlayer();
                        fireEvent(5);

                        // The index is updated before the service confirms, so getCurrentBitrate
                        // reports the target bitrate at once.
                        mCurrentBitrate = index;
                        LogManager.log(TAG, "setBitrateToPlay. Index: " + index + " Bitrate: " + bitrateItem.getBitrate());
                        // Code 15 carries the target bitrate in bps; mIsSwitchingBitrate stays
                        // true until the new player reaches startVideoPlayback.
                        if (sendMessageToService(15, bitrateItem.getBitrate(), 0)) {
                            mIsSwitchingBitrate = true;
                        }
                        LogManager.log(TAG, "SetBitrateToPlay finished");
                    }
                } else {
                    LogManager.log(TAG, "Bitrate switching not allowed. Current Bitrate: "
                            + getCurrentBitrate() + ", bitrate: " + bitrateItem.getBitrate() + ", Max: " + mMaxBitrate);
                }
            } else {
                LogManager.log(TAG, "Bitrate switching not allowed at this time");
            }
        }
    }

    @Override
    public void setStartingBitrateIndex(int startingBitrate) {
        mStartingBitrateIndex = startingBitrate;
    }

    @Override
    public int getBitratesCount() {
        // Zero until the first playlist reply arrives.
        return mAvailableBandwidths!=null?mAvailableBandwidths.length:0;
    }

    @Override
    public int getBitrateByIndex(int index) {
        // Expects an index within the variant array whenever the array is set; 0 is returned only
        // before any playlist arrives.
        return mAvailableBandwidths!=null?mAvailableBandwidths[index].getBitrate():0;
    }

    @Override
    public int getIndexByBitrate(int bitrate) {
        // Returns the last index whose bitrate is at or below the argument: with 300k, 800k and
        // 1.5M, 1,000,000 gives 1, and 100,000 gives the default 0.
        if (mAvailableBandwidths != null) {
            int bitrateIndex = 0;
            for (int currentBitrateIndex = 0; currentBitrateIndex < mAvailableBandwidths.length; currentBitrateIndex++) {
                if (bitrate >= mAvailableBandwidths[currentBitrateIndex].getBitrate()) {
                    bitrateIndex = currentBitrateIndex;
                }
            }
            return bitrateIndex;
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // A player that is still running but has reached its duration, or was flagged finished by
        // the service, does not count as playing.
        return mMediaPlayer != null && mMediaPlayer.isPlaying() && !isFinished();
    }

    @Override
    public boolean isPaused() {
        // Paused means not playing and not in any transitional state such as rebuffering, seeking,
        // switching or finished.
        return !mRebuffering && !mIsSeeking && !mIsSwitchingBitrate && !isFinished() && !isPlaying();
    }

    @Override
    public boolean isError() {
        return mErrors;
    }

    @Override
    public boolean isFinished() {
        if (mMediaPlayer == null) {
            return false;
        }

        // True after service message 19 sets mPlaybackFinished, or when the player's position
        // equals its duration; false while no player exists.
        return mPlaybackFinished || mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration();
    }

    @Override
    public boolean isSeeking() {
        return mIsSeeking;
    }

    @Override
    public boolean isLive() {
        return mIsLiveStream;
    }

    /**
     * Seconds = player ms / 1000 + mSeekOffset - mInitialTime + mStartPositionOffset; with 12,500
     * ms, offset 60, initial time 2 and start offset 0 this gives 12 + 60 - 2 + 0 = 70. Returns -1
     * with no player and the duration once finished.
     */
    @Override
    public int getCurrentStreamPosition() {
        if (mMediaPlayer != null) {
            if (mPlaybackFinished) {
                return getStreamDuration();
            }
            int position;
            if (isSeeking()) {
                // During a seek the new player has not started, so the position captured before
                // teardown is used instead.
                position = (int) mPositionBeforeSeek;
            } else {
                position = mMediaPlayer.getCurrentPosition();
            }
            // The first read after each start fixes the baseline that later reads subtract.
            if (mInitialTime < 0) {
                mInitialTime = position / 1000;
                LogManager.log(TAG, "Initial Time: " + mInitialTime);
            }
            try {
                return position / 1000 + mSeekOffset - mInitialTime + mStartPositionOffset;
            } catch (Exception e) {
                LogManager.error(TAG, "Error trying to get current position");
                e.printStackTrace();
                return mLastReportedPosition;
            }
        }
        return -1;
    }

    @Override
    public long getCurrentStreamPositionMS() {
        if (mMediaPlayer != null) {
            if (mPlaybackFinished) {
                return getStreamDuration() * 1000;
            }
            int position;
            if (isSeeking()) {
                position = (int) mPositionBeforeSeek;
            } else {
                position = mMediaPlayer.getCurrentPosition();
            }
            if (mInitialTime < 0) {
                mInitialTime = position / 1000;
                LogManager.log(TAG, "Initial Time: " + mInitialTime);
            }
            try {
                return position + (mSeekOffset - mInitialTime + mStartPositionOffset) * 1000;
            } catch (Exception e) {
                LogManager.error(TAG, "Error trying to get current position");
                e.printStackTrace();
                return mLastReportedPosition;
            }
        }
        return -1;
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        // Updated only by service message 17 for live streams; null until the first such report.
        return mPositionAsDate;
    }

    @Override
    public int getPositionInDVR() {
        return mPositionInDVR;
    }

    @Override
    public String getCurrentSegmentUrl() {
        return mCurrentSegmentUrl;
    }

    /**
     * Sent on every progress tick while the player is playing.
     */
    public void requestPositionFromService() {
        sendMessageToService(16, 0, 0);
    }

    @Override
    public long getDVRLength() {
        return mDVRLength;
    }

    @Override
    public String getStreamsInfo() {
        // Concatenates each variant's string form with a Kbps label; empty before the playlist
        // arrives.
        String bandWidths = "";
        if (mAvailableBandwidths != null) {
            for (int index = 0; index < mAvailableBandwidths.length; index++) {
                bandWidths += "Bandwidth: " + mAvailableBandwidths[index] + " Kbps; ";
            }
        }

        return bandWidths;
    }

    @Override
    public int getStreamDuration() {
        // Seconds reported by the service-ready message for VOD; 0 for live streams.
        return mDuration;
    }

    @Override
    public long getCurrentBitrate() {
        // Bitrate in bps of the variant at mCurrentBitrate, or 0 before a playlist is loaded.
        if (mAvailableBandwidths != null && mCurrentBitrate < mAvailableBandwidths.length) {
            return mAvailableBandwidths[mCurrentBitrate].getBitrate();
        }
        return 0;
    }

    @Override
    public void setFullScreenMode(int fullscreenMode) {
        Log.i(TAG, "Calling setFullScreen: " + fullscreenMode);
        mFullscreenMode = fullscreenMode;
        // Mode 1 sizes the view to the video's pixel size; every other mode fills the parent, and
        // onMeasure applies the aspect fit for mode 2.
        if (fullscreenMode == 1) {
            ViewGroup.LayoutParams adjustedParams = getLayoutParams();
            adjustedParams.width = mVideoWidth;
            adjustedParams.height = mVideoHeight;
            setLayoutParams(adjustedParams);
        } else {
            ViewGroup.LayoutParams adjustedParams = getLayoutParams();
            adjustedParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adjustedParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(adjustedParams);
        }
        fireEvent(12);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // true selects mode 3 and false selects mode 1, which sizes the view to the video.
        if (isFullScreen) {
            setFullScreenMode(3);
        } else {
            setFullScreenMode(1);
        }
    }

    @Override
    public int getFullScreenMode() {
        return mFullscreenMode;
    }

    @Override
    public int getBufferingPercentage() {
        return mCurrentBufferingProgress;
    }

    /**
     * *************** PLAYER IMPLEMENTATION *****************
     */
    private void playInternal(int width, int height, String mUrl, int startPosition) {
        LogManager.log(TAG, "playInternal");
        Message msg = Message.obtain(null, 3);
        Bundle startBundle = new Bundle();
        startBundle.putString("HlsServerUrl", mUrl);
        startBundle.putInt("StartPositionKey", startPosition);
        msg.setData(startBundle);
        msg.replyTo = mMessenger;

        try {
            LogManager.log(TAG, "Sending MSG_LOAD_MAIN_PLAYLIST message");
            mService.send(msg);
        } catch (RemoteException e) {
            LogManager.error(TAG, "Failed to send MSG_LOAD_MAIN_PLAYLIST message to the remote server.");
        }

        sendNetSessionModeMessage();
    }

    /**
     * Runs from onPrepared for both fresh starts and rebuilt players, and decides which events to
     * fire from the seek and switch flags.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        mLastProcessedBuffers = 0;
        // Resetting the baseline makes the first position read of this player set a new
        // mInitialTime.
        mInitialTime = -1;
        // A player rebuilt during a user pause stays prepared but is not started.
        if (!mIsPausedOnSeeking) {
            mMediaPlayer.start();
        }

        // A fresh start fires events 3 and 8, while a rebuilt player fires 6; a completed seek
        // then fires extended event 11 with the seek offset and a completed switch fires 8.
        if (!mIsSeeking && !mIsSwitchingBitrate) {
            fireEvent(3);
            fireEvent(8);
        } else {
            fireEvent(6);
        }
        if (mIsSeeking) {
            fireExtendedEvent(11, mSeekOffset, 0);
            mIsSeeking = false;
        }

        if (mIsSwitchingBitrate) {
            fireEvent(8);
            mIsSwitchingBitrate = false;
        }

        // Starts the progress loop, which reschedules itself every 500 ms while a player exists.
        Message msgProgress = mPlayHandler.obtainMessage(MSG_PROGRESS);
        mPlayHandler.sendMessage(msgProgress);
    }

    private void calculateVideoSize() {
        // Only a known, nonzero video size is pushed to the surface holder.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    @Override
    public int getRebuffers() {
        return mRebuffersCount;
    }

    @Override
    public double getRebufferingTime() {
        return mRebufferingTime;
    }

    @Override
    public void setHLSStartingAlgorithm(int mode) {
        // Read by calculateStartingBitrate when the next playlist arrives.
        mInitialBitrateSelection = mode;
    }

    @Override
    public void setNetSessionMode(int mode) {
        mNetSessionMode = mode;
        // While not playing the mode is only stored, and goes out with the next playlist request.
        if (isPlaying()) {
            sendNetSessionModeMessage();
        }
    }

    @Override
    public void setManualSwitching(boolean manualSwitch) {
        LogManager.error(TAG, "setManualSwitching not available in hardware decoding mode");
    }

    @Override
    public void setAvoidIncompatibleVideoProfiles(boolean protectionEnabled) {
        mBitrateProfileProtectionEnabled = protectionEnabled;
    }

    @Override
    public void setAvoidIncompatibleVideoResolutions(boolean protectionEnabled) {
        mBitrateResolutionProtectionEnabled = protectionEnabled;
    }

    @Override
    public long getBytesLoaded() {
        return mBytesDownloaded;
    }

    /**
     * ********************************* CALLBACKS **********************************
     */

    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mQuit) {
                return;
            }

            if (mBound) {
                LogManager.log(TAG, "Playing!!!");
                playInternal(mWidth, mHeight, mMediaResource.getResourceUrl(), mStartPosition);
            } else {
                mPlayHandler.postDelayed(this, 300);
            }

        }
    };

    /**
     * Posted Runnables and the progress and license messages run here; the progress loop stops
     * rescheduling once the player is null.
     */
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS:
                if (mMediaPlayer != null) {
                    if (isPlaying()) {
                        requestPositionFromService();
                        // VOD fires event 0 only when the whole-second position changes; live
                        // position events come from service message 17 instead.
                        if (!isLive() && mLastReportedPosition != getCurrentStreamPosition()) {
                            mLastReportedPosition = getCurrentStreamPosition();
                            fireEvent(0);
                        }
                        // If the player is playing again while still flagged as rebuffering, the
                        // episode is closed here; e.g. a 2,900 ms stall adds 2 seconds.
                        if (mRebuffering) {
                            Date currentDate = new Date();
                            mRebufferingTime += (currentDate.getTime() - mLastRebufferEvent.getTime()) / 1000;
                            mRebuffering = false;
                            fireEvent(6);
                            LogManager.log(TAG, "Out of rebuffering. Is this ok?");
                        }
                    }
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
                }
                break;
            case MSG_LICENSE_TRIAL_EXPIRATION:
                if (mMediaPlayer != null) {
                    fireEvent(4);
                    LogManager.error(TAG, "There was an error while playing the stream. Closing...");
                    stop();
                }
                break;
            }
        }
    };

    /**
     * Dispatches replies from the bound service, sent to mMessenger via replyTo, by message code.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                LogManager.log(TAG, "Playlist received");

                // arg1 0 means the playlist loaded; otherwise arg2 carries the HTTP status, which
                // getErrorCode maps to an error code.
                if (msg.arg1 == 0) {
                    mAvailableBandwidths = (VariantItem[]) msg.getData().getParcelableArray("Bandwidths");

                    // The first-listed bitrate is remembered before sorting and then located
                    // afterwards: listed as 800k, 300k, 1.5M and sorted ascending, it lands at
                    // index 1.
                    int bitrateStart = -1;
                    if (mAvailableBandwidths.length > 0) {
                        bitrateStart = mAvailableBandwidths[0].getBitrate();
                    }
                    Arrays.sort(mAvailableBandwidths);
                    for (int i = 0; i < mAvailableBandwidths.length; i++) {
                        if (bitrateStart == mAvailableBandwidths[i].getBitrate()) {
                            mFirstBitrateInPlaylist = i;
                            break;
                        }
                    }

                    LogManager.log(TAG, "Number of bitrates: " + mAvailableBandwidths.length);

                    mCurrentBitrate = calculateStartingBitrate();
                    LogManager.log(TAG, "Playing bitrate: " + mAvailableBandwidths[mCurrentBitrate]);
                    // Code 5 tells the service which variant to start with, in bps.
                    sendMessageToService(5, mAvailableBandwidths[mCurrentBitrate].getBitrate(), 0);
                } else {
                    mLastHttpErrorCode = msg.arg2;
                    mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                    mErrors = true;
                    fireEvent(4);
                }
                break;
            case 6:
                LogManager.log(TAG, "Media service ready. Result: " + msg.arg1);
                // arg1 -1 is a failure; a status of 0, 200 or 206 means HTTP itself succeeded, so
                // error code 4 is used instead of the mapped status.
                if (msg.arg1 == -1) {
                    mLastHttpErrorCode = msg.arg2;
                    if (mLastHttpErrorCode == 0 || mLastHttpErrorCode == 200 || mLastHttpErrorCode == 206) {
                        mLastErrorCode = 4;
                    } else {
                        mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                    }
                    mErrors = true;
                    fireEvent(4);
                    LogManager.error(TAG, "Failed to launch service");
                } else {
                    LogManager.log(TAG, "Service is started successfully. Calling play method");
                    mLastErrorCode = 0;
                    // arg1 0 marks a live stream whose arg2 is the DVR window length; any other
                    // value is VOD with arg2 as the duration in seconds.
                    if (msg.arg1 == 0) {
                        mIsLiveStream = true;
                        mDuration = 0;
                        mDVRLength = msg.arg2;
                    } else {
                        mIsLiveStream = false;
                        mDuration = msg.arg2;
                        mDVRLength = 0;
                    }

                    try {
                        LogManager.log(TAG, "Starting playback");
                        // Cleared before the new source is set so errors from this player are
                        // reported again by onError.
                        mClosingPreviousSession = false;
                        mMediaPlayer.setDataSource(getMediaServerPath());
                        // Audio-only sessions attach no display, which also lets them survive
                        // surfaceDestroyed.
                        if (mAudioOnlyStream) {
                            mMediaPlayer.setDisplay(null);
                        } else {
                            mMediaPlayer.setDisplay(mVideoSurfaceHolder);
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        LogManager.error(TAG, "error: " + e.getMessage());
                        mLastErrorCode = 5;
                        mErrors = true;
                        fireEvent(4);
                    }
                }
                break;
            case 20:
                break;

            case 18:
                // arg1 is the new bitrate in bps, logged in kbps, and arg2 the time offset in
                // seconds; negative offsets are ignored.
                LogManager.log(TAG, "Bitrate changed successfully. New bitrate: " + (msg.arg1 / 1000) + " kbps. Time Offset: " + msg.arg2);
                if (msg.arg2 >= 0) {
                    mSeekOffset = msg.arg2;
                }
                break;
            case 11:
                LogManager.log(TAG, "Seeking Result: " + msg.arg1);
                // VOD adopts the service's resolved seek position as the offset unless it is -1;
                // live streams keep their current offset.
                if (!isLive() && msg.arg1 != -1) {
                    mSeekOffset = msg.arg1;
                }

                try {
                    // The player built in seek is reset and prepared against the local address;
                    // onPrepared then finishes the seek through startVideoPlayback.
                    mMediaPlayer.reset();
                    mClosingPreviousSession = false;
                    mMediaPlayer.setDataSource(getMediaServerPath());
                    if (mAudioOnlyStream) {
                        mMediaPlayer.setDisplay(null);
                    } else {
                        mMediaPlayer.setDisplay(mVideoSurfaceHolder);
                    }
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepareAsync();
                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                break;

            case 8:
                // Buffer reports are ignored while seeking or switching because the player is
                // being replaced.
                if (!mIsSeeking && !mIsSwitchingBitrate) {
                    int bufferCount = msg.arg1;
                    int processedBufferCount = msg.arg2;
                    int bufferingSize = msg.getData().getInt("BuffersToDownloadPositionKey");
                    long totalDecodedDuration = msg.getData().getLong("LastPtsPositionKey");
                    if (mRebuffering) {
                        LogManager.log(TAG, "NotifyNumberOfPendingBuffers. In Memory: " + bufferCount + ". Processed: "
                                + processedBufferCount + " (" + (processedBufferCount - mLastProcessedBuffers) + "). Total to download: " + bufferingSize);
                    }
                    if (!mRebuffering && isPlaying() && bufferCount == 0) {
                        // The last decoded timestamp is in 90 kHz units: 5,400,000 ticks / 90000 =
                        // 60 s, plus the seek offset.
                        long currentDecodedPosition = mSeekOffset + totalDecodedDuration / 90000L;
                        // With no buffers in memory, VOD starts rebuffering when segments remain
                        // to download, and live starts when the decoded point is less than 15 s
                        // ahead of the displayed position.
                        if ((!isLive() && bufferingSize > 0) || (isLive() && (currentDecodedPosition -  getCurrentStreamPosition()) < 15)) {
                            mLastRebufferEvent = new Date();
                            mRebuffering = true;
                            mLastProcessedBuffers = processedBufferCount;
                            mRebuffersCount++;
                            // Rebuffering pauses the player locally, fires event 5 and sends code
                            // 12 to the service.
                            mMediaPlayer.pause();
                            fireEvent(5);
                            LogManager.log(TAG, "Rebuffering starts. Buffers in Memory: " + bufferCount + ". Processed: "
                                    + processedBufferCount + ". Total to download: " + bufferingSize);
                            sendMessageToService(12, 0, 0);
                        }
                    } else if (mRebuffering && processedBufferCount - mLastProcessedBuffers > 3) {
                        LogManager.log(TAG, "Finishing rebuffering situation");
                        sendMessageToService(13, 0, 0);
                        Date currentDate = new Date();
                        mRebufferingTime += (currentDate.getTime() - mLastRebufferEvent.getTime()) / 1000;
                        mRebuffering = false;
                        mMediaPlayer.start();
                        fireEvent(6);
                    }
                }
                break;

            case 17:
                // Live DVR position and wall-clock date are stored, and event 0 fires only while
                // playing and when either changed; dates are compared to the second.
                if (isLive()) {
                    int positionInDvr = msg.getData().getInt("DVRPositionKey");
                    Date positionAsDate = new Date(msg.getData().getLong("DatePositionKey"));
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()
                            && (positionInDvr != mPositionInDVR || !Utils.equalDatesSecondLevel(positionAsDate, mPositionAsDate))) {
                        mPositionInDVR = positionInDvr;
                        mPositionAsDate = positionAsDate;
                        fireEvent(0);
                    }
                }
                // Start offset and segment URL are taken from every report, live or VOD.
                mStartPositionOffset = msg.getData().getInt("StartOffsetPositionKey");
                mCurrentSegmentUrl = msg.getData().getString("CurrentSegmentUrlKey");
                Log.d("--- Test", String.valueOf(mStartPositionOffset));
                break;

            case 22:
                mLastHttpErrorCode = msg.arg1;
                // arg1 is the HTTP status; arg2 -1 forces error code 4, arg2 6 keeps the previous
                // error code and skips stop, and any other value maps the status and stops.
                if (msg.arg2 == -1) {
                    mLastErrorCode = 4;
                } else if (msg.arg2 != 6) {
                    mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                }
                LogManager.log(TAG, "Playback error message detected. Error: " + mLastErrorCode
                        + ". Http error code: " + mLastHttpErrorCode);
                mErrors = true;
                fireEvent(4);
                if (msg.arg2 != 6) {
                    stop();
                }
                break;

            case 19:
                LogManager.log(TAG, "Playback finished event received");
                // The flag makes isFinished true, makes position getters return the duration, and
                // lets onCompletion fire event 2 for VOD.
                mPlaybackFinished = true;
                mLastHttpErrorCode = msg.arg1;

                // When Utils.isAndroid30_orAbove() is true, event 2 is fired here; otherwise VOD
                // relies on onCompletion to fire it.
                if (Utils.isAndroid30_orAbove()) {
                    fireEvent(2);
                }
                break;

            case 23:
                byte[] data = msg.getData().getByteArray("SegmentDownloadedDataKey");
                String segmentDownloadedUrl = msg.getData().getString("SegmentDownloadedUrlKey");
                // Forwards the downloaded segment bytes and its URL as extended event 1.
                fireExtendedEvent(1, segmentDownloadedUrl, data);
                break;

            case 14:
                // arg1 is one bandwidth sample in bps; the recommended index is only reported
                // through extended event 10, never applied here.
                mBandwidthManager.addMeasurement(msg.arg1);
                mLastReportedBandwidth = mBandwidthManager.getEstimatedBandwidth();
                int bitrateIndex = calculateBestBitrate(mLastReportedBandwidth);
                LogManager.log(TAG, "Client Bandwidth: " + mLastReportedBandwidth + " bps. Recommended Index: " + bitrateIndex);
                LogManager.log(TAG, "Instant Bandwidth measure: " + msg.arg1);
                mBytesDownloaded = msg.getData().getLong("BytesLenPositionKey");
                fireExtendedEvent(10, mLastReportedBandwidth, bitrateIndex);
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
        LogManager.log(TAG, "Surface Change! Width: " + width + ", Height: " + height);

        // Only a real size change fires event 13.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            fireEvent(13);
        }

        synchronized (this) {
            // Completes a start deferred by requestPlaybackStart once a usable surface size
            // exists.
            if (mPendingPlay) {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 200);
            } else {
                LogManager.log(TAG, "Updating surface");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogManager.log(TAG, "Surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogManager.log(TAG, "Surface destroyed");

        // Stop media only if in video mode
        if (mMediaPlayer != null && !mAudioOnlyStream) {
            stop();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogManager.log(TAG, "onVideoSizeChanged called: width(" + width + "), height(" + height + ")");

        // Zero sizes are ignored so a valid earlier size is not overwritten.
        if (width == 0 || height == 0) {
            LogManager.error(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        Log.i(TAG, "Video Widht: " + width + " Video Height: " + height);
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        calculateVideoSize();
        // Reapplies the current mode so layout params follow the new video size.
        setFullScreenMode(mFullscreenMode);
    }

    /**
     * Reads the size from mMediaPlayer rather than the callback argument, then hands off to
     * startVideoPlayback.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        LogManager.log(TAG, "onPrepared called");
        mVideoWidth = mMediaPlayer.getVideoWidth();
        mVideoHeight = mMediaPlayer.getVideoHeight();
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }

        LogManager.log(TAG, "Starting video from onPrepared - " + mIsVideoSizeKnown);
        startVideoPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so the platform skips onCompletion; errors from
        // a player being torn down or already released are swallowed this way.
        if (mClosingPreviousSession) {
            LogManager.error(TAG, "Error while closing the previous session");
            return true;
        } else if (mMediaPlayer != null) {
            String message = "Unknown";
            switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                message = "Unknown media error";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                message = "Media not valid for progressive playback";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                message = "Server died";
                break;
            }

            mErrors = true;
            fireEvent(4);
            LogManager.error(TAG, "Error while playing. Error code: " + message);
            // Returning false lets the platform go on to call onCompletion after the error is
            // reported through event 4.
            return false;
        }

        LogManager.error(TAG, "Error - Session already stopped");
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int what, int arg2) {
        String message = "Unknown";
        // Only the end of buffering fires an event, 6; every other code is just logged, and
        // MEDIA_INFO_UNKNOWN returns true without logging.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            LogManager.log(TAG, "Rebuffering start event received");
            message = "Start Buffering";
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            fireEvent(6);
            message = "End Buffering";
            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            message = "Video track lagging";
            break;
        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            message = "Bad interleaving";
            break;
        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            message = "Media not seekable";
            break;
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            message = "Metadata update";
            break;
        case MediaPlayer.MEDIA_INFO_UNKNOWN:
            return true;
        }

        LogManager.error(TAG, "Media Info: " + message + " Code: " + what);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // For live streams completion is unexpected, so unless a teardown is under way the player
        // is rebuilt through recoverPlayback.
        if (isLive()) {
            LogManager.error(TAG, "OnCompletion received for a live stream!");
            if (!mClosingPreviousSession) {
                if (mMediaPlayer != null) {
                    LogManager.log(TAG, "Trying to recover...");
                    recoverPlayback();
                }
            }
        } else {
            mClosingPreviousSession = false;
            // VOD completion fires event 2 only after service message 19 set mPlaybackFinished;
            // completions without it are ignored.
            if (mMediaPlayer != null && mPlaybackFinished) {
                LogManager.log(TAG, "OnCompletion");
                fireEvent(2);
            } else {
                LogManager.log(TAG, "OnCompleting called but ignored");
            }
        }
    }

    // *************** OTHER METHODS FOR INITIALIZATION
    private int calculateStartingBitrate() {
        int bitrateIndex = mStartingBitrateIndex;
        if (bitrateIndex < 0 || bitrateIndex >= mAvailableBandwidths.length) {
            if (mInitialBitrateSelection == 1 && mFirstBitrateInPlaylist != -1) {
                return mFirstBitrateInPlaylist;
            } else {
                bitrateIndex = 0;
                // Otherwise takes the highest index below both the threshold and mMaxBitrate,
                // stopping at the first that is not: threshold 300,000 with 150k, 250k, 400k gives
                // 1.
                for (int i = 0; i < mAvailableBandwidths.length; i++) {
                    if (mAvailableBandwidths[i].getBitrate() < mAkamaiStartingBitrate && mAvailableBandwidths[i].getBitrate() < mMaxBitrate) {
                        bitrateIndex = i;
                    } else {
                        break;
                    }
                }
            }
        }

        // Validate Bitrate profile/bitrate
        if (mBitrateProfileProtectionEnabled || mBitrateResolutionProtectionEnabled) {
            // Walks down from the chosen index to the first variant passing the enabled checks; if
            // none passes, the original index is kept.
            for (int i = bitrateIndex; i >= 0; i--) {
                VariantItem bitrateItem = mAvailableBandwidths[i];
                if (mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(bitrateItem)) {
                    LogManager.log(TAG, "Video Profile of the starting bitrate (bitrate: " + bitrateItem.getBitrate() +
                            ") not supported. Selected bitrate profile: " + bitrateItem.getVideoProfile());
                } else if(mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(bitrateItem)) {
                    LogManager.log(TAG, "Bitrate of the starting bitrate (bitrate: " + bitrateItem.getBitrate() + ") has a resolution bigger than the screen size. Video: "
                            + bitrateItem.getWidth() + "x" + bitrateItem.getHeight()
                            + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight
                            + ". Density: " + mScreenDensity);
                } else {
                    bitrateIndex = i;
                    break;
                }
            }
        }

        return bitrateIndex;
    }

    /**
     * Returns the highest index strictly below the given bandwidth, stopping at the first at or
     * above it: 300k, 800k, 1.5M with 1,000,000 gives 1, and 200,000 gives 0.
     */
    private int calculateBestBitrate(int bandwidth) {
        int bitrateIndex = 0;
        if(mAvailableBandwidths == null){
            Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
            return bitrateIndex;
        }
        for (int i = 0; i < mAvailableBandwidths.length; i++) {
            if (mAvailableBandwidths[i].getBitrate() < bandwidth) {
                bitrateIndex = i;
            } else {
                break;
            }

        }
        return bitrateIndex;
    }

    /**
     * Mode 2 fits the video inside the available space keeping its aspect: 1280x720 in 1080x1920
     * gives 1080 x (1080*720/1280) = 1080x607. Mode 1 uses the video size as is; other modes use
     * the default sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mFullscreenMode == 2) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height  > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height  < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
        } else if (mFullscreenMode == 1) {
            width = mVideoWidth;
            height = mVideoHeight;
        }

        Log.i(TAG, "Setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
        // The surface buffer size follows the measured size so the decoder output matches the
        // view.
        mVideoSurfaceHolder.setFixedSize(width, height);
        Log.i(TAG, "Setting size: " + width + "x" + height);
    }

    private void sendNetSessionModeMessage() {
        // Nothing is sent before the service has connected at least once.
        if (mService == null) {
            return;
        }

        sendMessageToService(21, mNetSessionMode, 0);
    }

    /**
     * Expects a connected service; only RemoteException is caught, and the false result lets seek,
     * setBitrateToPlay and recoverPlayback leave their pending flags unset.
     */
    private boolean sendMessageToService(int messageCode, int arg1, int arg2) {
        Message msg = Message.obtain(null, messageCode);
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        msg.replyTo = mMessenger;

        try {
            mService.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getMediaServerPath() {
        // Formats the constant with no arguments, so the result equals RTSP_PATH.
        return String.format(RTSP_PATH);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // Stores the platform's buffering percentage, returned by getBufferingPercentage.
        mCurrentBufferingProgress = percent;
    }

    @Override
    public String about() {
        String about = "";
        about += "This software uses source code of FFmpeg licensed under the LGPLv3 ";
        about += "and its source code can be downloaded from the following url: ";

        return about;
    }

    @Override
    protected void onDetachedFromWindow() {
        LogManager.log(TAG, "View Detached");
        // mQuit stops any pending mPlayTask retries before stop releases the player and unbinds.
        mQuit = true;
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the player like a bitrate switch, but requests the current bitrate again, so it
     * resumes at the same quality.
     */
    private void recoverPlayback(){
        mClosingPreviousSession = true;
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        initializeMediaPlayer();
        fireEvent(5);

        if (sendMessageToService(15, (int) getCurrentBitrate(), 0)) {
            mIsSwitchingBitrate = true;
        }

    }

    @Override
    public Boolean isBitrateSupported(int bitrateIndex) {
        // Applies both checks whatever the protection settings; out-of-range indices are
        // unsupported.
        Boolean supported = false;
        if (bitrateIndex >= 0 && bitrateIndex < mAvailableBandwidths.length) {
            VariantItem bitrateItem = mAvailableBandwidths[bitrateIndex];
            supported = isBitrateResolutionSupported(bitrateItem) && isBitrateVideoCodecSupported(bitrateItem);
        }
        return supported;
    }

    private Boolean isBitrateResolutionSupported(VariantItem bitrateItem) {
        // If any info is not valid just returns true
        if (mScreenDensity == 0 || bitrateItem.getHeight() == 0 || bitrateItem.getWidth() == 0 || mScreenDensity == DisplayMetrics.DENSITY_HIGH
            || (bitrateItem.getWidth() <= 800 && bitrateItem.getHeight() <= 600)) {
            return true;
        }
        int lowerDimension = mMaxScreenWidth;
        int higherDimension = mMaxScreenHeight;
        // Compares regardless of orientation: on a 1080x1920 screen a 1920x1080 variant fits, but
        // 2560x1440 does not.
        if(lowerDimension > higherDimension){
            lowerDimension = mMaxScreenHeight;
            higherDimension = mMaxScreenWidth;
        }
        return bitrateItem.getWidth() <= higherDimension && bitrateItem.getHeight() <= lowerDimension;
    }

    private Boolean isBitrateVideoCodecSupported(VariantItem bitrateItem) {
        // Accepts variants with no profile or the Baseline profile only.
        return bitrateItem.getVideoProfile().length() <= 0 || bitrateItem.getVideoProfile().equals("Baseline");
    }

    @Override
    public void setAkamaiAlgorithmValue(int bitRate) {
        // Negative values are ignored and the previous threshold is kept.
        if(bitRate >= 0){
            mAkamaiStartingBitrate = bitRate;
        }
    }

    @Override
    public void mute() {
        MuteHelper.mute(mMediaPlayer);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(mMediaPlayer);
    }

    @Override
    public void setVideoBufferSize(int videoBufferSize) {
        Log.e(TAG, "The Buffer size is not modifiable for Hardware mode");
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewHardware mode");
        return new ArrayList<QualityLevel>();
    }

    @Override
    public void setQualityLevel(int qualityLevel) {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewHardware mode");
    }

    private int getErrorCode(int httpErrorCode) {
        // Maps 403 to 3, other 4xx and 5xx to 2, and anything else, including 0, to 1: 404 gives
        // 2.
        if (httpErrorCode == 403) {
            return 3;
        } else if (httpErrorCode >= 400 && httpErrorCode < 600) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Audio track selection is a no-op here; the index is ignored.
     */
    @Override
    public void switchAudioTrack(int index) {
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return 0;
    }

    @Override
    public TrackGroupArray getAvailableAudioTracks() {
        return null;
    }

    /**
     * Touches are not consumed, so they pass on to the parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public int getBitratesSwitchesUp() {
        return 0;
    }

    @Override
    public int getBitratesSwitchesDown() {
        return 0;
    }

    /**
     * Returns false even for sessions started with playAudio; mAudioOnlyStream is tracked
     * separately.
     */
    @Override
    public boolean isAudioOnly() {
        return false;
    }

    /**
     * The UTC conversions and the period position return 0 here.
     */
    @Override
    public long toUTC(final int segmentId) {
        return 0;
    }

    @Override
    public long fromUTC(final int timestamp) {
        return 0;
    }

    @Override
    public long getCurrentPositionPeriodInMillis() {
        return 0;
    }
}
