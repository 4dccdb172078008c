/*
 * Runs a bound Android service that takes commands from one client through a Messenger and drives
 * HLS playback. A MAIN_PLAYLIST load runs on a background task, and its variants go back to the
 * client. START_PLAY sets the HlsClient downloading. Each downloaded segment comes back through
 * processBuffer, which hands it to NativeHelper and starts the local server once the cache fills.
 * After that, a self-rescheduling UPDATE_PLAYBACK_INFO message reports progress every second. The
 * handler thread and the segment callback share mServerState and the seek fields, and
 * mProcessingLog guards the seek state.
 */
package com.akamai.amp.media.hls;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Time;

import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The service is also the MemoryBufferProcessor that segment data and error codes are reported to.
 */
public class AkamaiHLSService extends Service implements MemoryBufferProcessor {

	/**
	 * The *_KEY strings name Bundle entries in messages exchanged with the client.
	 */
	public static final String BUFFERS_TO_DOWNLOAD_POSITION_KEY = "BuffersToDownloadPositionKey";
	
	public static final String BYTES_LEN_POSITION_KEY = "BytesLenPositionKey";
	
	public static final String SEGMENT_DOWNLODED_URL_KEY = "SegmentDownloadedUrlKey";

	public static final String SEGMENT_DOWNLODED_DATA_KEY = "SegmentDownloadedDataKey";

	public static final String CURRENT_SEGMENT_URL_KEY = "CurrentSegmentUrlKey";
	
	public static final String STARTOFFSET_POSITION_KEY = "StartOffsetPositionKey";
	
	public static final String START_POSITION_KEY = "StartPositionKey";
	
    private static final String TAG = "Android SDK HW - Service";

    /**
     * Successful segments counted before the server starts. With 1, the first segment only fills
     * the cache and the second starts the server. After a seek, three times this many segments are
     * counted down.
     */
    public static final int CACHE_SIZE = 1;

    public static final int RTSP_PORT = 7655;
	
    public static final String DATE_POSITION_KEY = "DatePositionKey";

	public static final String DVR_POSITION_KEY = "DVRPositionKey";

	public static final String LAST_PTS_POSITION_KEY = "LastPtsPositionKey";

	/**
	 * The Handler is created with the service, so incoming messages and the periodic update run on
	 * that thread's Looper.
	 */
	final IncomingHandler mIncomingHandler = new IncomingHandler();
    final Messenger mMessenger = new Messenger(mIncomingHandler);
    private NativeHelper mNativeHelper = new NativeHelper();
    /**
     * The HLS client is given this service at construction.
     */
    private HlsClient mHlsClient = new HlsClient(this);
    /**
     * Only one client is kept; while null, every notify and send method does nothing.
     */
    private Messenger mClient = null; 
    /**
     * Stays -1 until a load message sets it, then passes to HlsClient.start on START_PLAY.
     */
    private int mStartPosition = -1;
    private int mSamplesInCache = 0;
    private int mBuffersProcessed = 0;
    
	private ServerState mServerState = ServerState.IS_STOPPED;

    /**
     * Seek state is set by seek and consumed by processBuffer, both under mProcessingLog.
     */
    private SeekResult mSeekResult = null;
    private boolean mSeekingPending = false;
    /**
     * Recorded on pause. For a live stream, mStreamDuration is what a position request reports as
     * the DVR position when no position is available.
     */
    private Time mPauseTime = new Time();
    private int mStreamDuration = 0;
    /**
     * -1 means no post-seek countdown is running.
     */
    private int mSamplesAfterSeeking = -1;
    /**
     * Makes MSG_PLAYBACK_FINISHED go out once per start or successful seek.
     */
    private boolean mFinishedEventSent = false;
    private int mLastHTTPErrorCode;
	private final Lock mProcessingLog = new ReentrantLock();
	/**
	 * Suppresses repeated bandwidth reports of the same value.
	 */
	private int mLastClientBandwidthReported = -1;
	private int mNetSessionMode = 0;

	public static final int NO_ERROR = 0;
	public static final int MAIN_PLAYLIST_LOAD_ERROR = 1;
	public static final int INVALID_SERVER_STATE_ERROR = 2;
	public static final int PROCESSING_BUFFER_ERROR = 3;

	/**
	 * Keeps the code for later finished and playlist messages and forwards it at once, errCode in
	 * arg1 and errorSource in arg2.
	 */
	@Override
	public void setLastErrorCode(int errorSource, int errCode) {
		mLastHTTPErrorCode = errCode; 
    	sendMessageToClient(MSG_PLAYBACK_ERROR, errCode, errorSource);
    }
	
	public static final int STREAM_RESULT_IS_LIVE_STREAM = 0;
	public static final int STREAM_RESULT_IS_VOD_STREAM = 1;
	public static final int STREAM_RESULT_IS_ERROR = -1;
	
	public static final String HSL_SERVER_URL_KEY = "HlsServerUrl";
	/**
	 * Commands to the service.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_LOAD_MAIN_PLAYLIST = 3;
	public static final int MSG_MAIN_PLAYLIST_IS_LOADED = 4;
	public static final int MSG_START_PLAY = 5;
	public static final int MSG_PLAY_IS_STARTED = 6;
	public static final int MSG_STOP_SERVER = 7;
	public static final int MSG_QUEUED_SEGMENTS = 8;
	public static final int MSG_UPDATE_PLAYBACK_INFO = 9;
	public static final int MSG_PLAYER_SEEK = 10;
	public static final int MSG_SEEK_SUCCEEDED = 11;
	public static final int MSG_PLAYER_PAUSED = 12;
	public static final int MSG_PLAYER_RESUMED = 13;
	public static final int MSG_BANDWIDTH_INFO = 14;
	public static final int MSG_SWITCH_BITRATE = 15;
	public static final int MSG_GET_POSITION_REQUEST = 16;
	public static final int MSG_GET_POSITION_RESULT = 17;
	public static final int MSG_SWITCH_BITRATE_SUCCEEDED = 18;
	public static final int MSG_PLAYBACK_FINISHED = 19;
	public static final int MSG_RESUME_SUCCEEDED = 20;
	public static final int MSG_NETSESSION_MODE = 21;
	public static final int MSG_PLAYBACK_ERROR = 22; 
	public static final int MSG_SEGMENT_DOWNLOADED = 23; 
	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case MSG_REGISTER_CLIENT:
	            	LogManager.log(TAG, "New client connected" + mClient);
	            	// The sender's replyTo replaces any earlier client.
	            	mClient = msg.replyTo;
	                break;
	            case MSG_UNREGISTER_CLIENT:
	            	LogManager.log(TAG, "MSG_UNREGISTER_CLIENT");
	            	mClient = null;
	            	stop(true);
	                break;
	            case MSG_LOAD_MAIN_PLAYLIST:
	            	// A load in any other state stops the current session first, then loads
	            	// anyway.
	            	if (mServerState != ServerState.IS_STOPPED) {
	            		LogManager.log(TAG, "MSG_LOAD_MAIN_PLAYLIST: Invalid service state: " + mServerState);
	            		stop(true);
	            	}

		            // The array form matches the AsyncTask varargs execute.
		            String[] url = new String[1];
		            Bundle data = msg.getData();
		            url[0] = data.getString(HSL_SERVER_URL_KEY);
		            // A missing key reads as 0 under the Bundle default.
		            mStartPosition = data.getInt(START_POSITION_KEY);
		            
	            	// The load runs off this thread; onPostExecute brings the result back to this
	            	// thread.
	            	new MainPlaylistLoader(AkamaiHLSService.this).execute(url);
	            	break;
	            case MSG_START_PLAY:
	            	// Play is refused with arg1 -1 unless a main playlist has been obtained.
	            	if (mServerState != ServerState.IS_MAIN_PLAY_LIST_OBTAINED) {
	            		sendMessageToClient(MSG_PLAY_IS_STARTED, -1, 0);
	            		break;
	            	}
                	int bandwidth = msg.arg1;
                	// From here processBuffer starts the server once the cache fills; the counters
                	// below reset for the new session.
                	mServerState = ServerState.IS_WAITING_FOR_START;
                	mHlsClient.start(bandwidth, -1, -1, mStartPosition, true);
                	mSamplesAfterSeeking = -1;
                	mFinishedEventSent = false;
                	mLastHTTPErrorCode = 0;
                	mSamplesInCache = 0;
                	mBuffersProcessed = 0;
	                break;
	            case MSG_STOP_SERVER: {
	            	stop(true);
	                break;
	            }
	            case MSG_NETSESSION_MODE: {
	            	LogManager.log(TAG, "Changing netsession mode to: " + msg.arg1);
	            	mNetSessionMode = msg.arg1;
	            }
	            	break;
	            // Reschedules itself every second while a client is attached. processBuffer starts
	            // the loop and onUnbind removes it; with no client the loop ends.
	            case MSG_UPDATE_PLAYBACK_INFO: 
	            	if (mClient != null) {
	            		Message msg1 = obtainMessage(MSG_UPDATE_PLAYBACK_INFO);
	            		int bandwidth1 = getClientBandwidth();
	                	sendMessageDelayed(msg1, 1000);
	            		notifyNumberOfPendingBuffers(getBuffersInQueue(), getBuffersProcessed(), mHlsClient.getNumberOfSegmentsInQueue());
	            		notifyClientBandwidth(bandwidth1);
	            		// Finished only when the native side reports it and no segments wait for
	            		// download.
	            		if (mNativeHelper.isPlaybackFinished() && mHlsClient.getNumberOfSegmentsInQueue() == 0) {
	            			notifyPlaybackFinished();
	            		}
	            	}
	            	break;
	            case MSG_PLAYER_SEEK:
	            	int position = msg.arg1;
	            	LogManager.log(TAG, "MSG_PLAYER_SEEK: " + position);
	            	seek(position);
	            	break;
	            case MSG_SWITCH_BITRATE:
	            	LogManager.log(TAG, "MSG_SWITCH_BITRATE");
	            	// Maps the segment now playing to its media sequence so the new bitrate
	            	// resumes near it.
	            	PlayingSegmentInfo segmentInfo = new PlayingSegmentInfo();
	            	String currentPlayingSegmentPath = null;
	            	if (mNativeHelper.getCurrentPosition(segmentInfo) == 0) {
	            		currentPlayingSegmentPath = segmentInfo.path;
	            	}
	            	LogManager.log(TAG, "Current playing path: " + currentPlayingSegmentPath);
	            	int newBitratePlaylistSequence = -1;
	            	
	            	if (currentPlayingSegmentPath != null) {
	            		newBitratePlaylistSequence = mHlsClient.getMediaSequenceForSegment(currentPlayingSegmentPath);
	            	}
	            	int startOffset = -1;
	            	int dvrPosition = -1;
	            	PositionResult positionResult = getPosition();
	            	// Live switches carry the DVR position into the restart and tell the client
	            	// -1. VOD switches tell the client the DVR position, or 0 when there is none.
	            	if (mHlsClient.isLive()) {
	            		dvrPosition = positionResult != null ? positionResult.getPositionInDVR() : -1;
	            		notifyBitrateChangeSucceeded(msg.arg1, -1);
	               	}
	            	else {
	            		notifyBitrateChangeSucceeded(msg.arg1, positionResult != null ? positionResult.getPositionInDVR() : 0);
	               	}

	            	// The session is stopped without terminating and re-enters WAITING_FOR_START.
	            	// The cache then refills and MSG_PLAY_IS_STARTED is sent again.
	            	stop(false);
	            	mServerState = ServerState.IS_WAITING_FOR_START;

	            	mHlsClient.start(msg.arg1, newBitratePlaylistSequence - 1, dvrPosition, startOffset, mHlsClient.isPlayingPrimary());

	            	LogManager.log(TAG, "Switch command managed properly");

	            	break;
	            // Replies with the current segment path, which can be null, plus position data
	            // that depends on the stream type.
	            case MSG_GET_POSITION_REQUEST:
	            	Message reply = Message.obtain(null, MSG_GET_POSITION_RESULT);
	            	Bundle replyData = new Bundle();
	            	PlayingSegmentInfo currentPlayingSegment = new PlayingSegmentInfo();
	            	String currentSegmentPath = null;
	            	if (mNativeHelper.getCurrentPosition(currentPlayingSegment) == 0) {
	            		currentSegmentPath = currentPlayingSegment.path;
	            	}
	            	if (mHlsClient.isLive()) {
		            	PositionResult pos = getPosition();
		            	// With no position (not playing, or the native query failed), the reply
		            	// falls back to the duration saved at pause and the current time.
		            	if (pos == null) {
	            			Date now = new Date();
		            		replyData.putInt(DVR_POSITION_KEY, mStreamDuration);
		            		replyData.putLong(DATE_POSITION_KEY, now.getTime());
		            	}
		            	else {
		            		Date date = pos.getPositionAsDate();
		            		if (date == null) {
		            			date = new Date();
		            		}
		            		replyData.putInt(DVR_POSITION_KEY, pos.getPositionInDVR());
		            		replyData.putLong(DATE_POSITION_KEY, date.getTime());
		            	}
	            	}
	            	else {
	            		// VOD replies carry only the start offset from the HLS client.
	            		replyData.putInt(STARTOFFSET_POSITION_KEY, getTempStartPositionOffset());
	            	}
	            	replyData.putString(CURRENT_SEGMENT_URL_KEY, currentSegmentPath);
	            	reply.setData(replyData);
	            	try {
						if (mClient != null) {
							mClient.send(reply);
						}
					} catch (RemoteException e1) {
						LogManager.error(TAG, "Failed to send MSG_GET_POSITION_RESULT message to the client");
					}
	            	break;
	            case MSG_PLAYER_PAUSED:
	            	LogManager.log(TAG, "MSG_PLAYER_PAUSED");
	            	// Pause is recorded only while playing; live streams on older Android versions
	            	// also pause natively.
	            	if (mServerState == ServerState.IS_PLAYING) {
	            		mPauseTime.setToNow();
	            		mStreamDuration = mHlsClient.getDuration();
	            		if (mHlsClient.isLive() && !Utils.isAndroid30_orAbove()) {
	            			LogManager.log(TAG, "Forcing pause");
	            			mNativeHelper.forcePause();
	            		}
	            	}
	            	break;
	            case MSG_PLAYER_RESUMED:
	            	LogManager.log(TAG, "MSG_PLAYER_RESUMED");
	            	Time now = new Time();
	            	now.setToNow();
	            	// The paused span is only logged; resume always reports success with arg1 0.
	            	LogManager.log(TAG, "Paused during " + (now.toMillis(true) - mPauseTime.toMillis(true))/1000 + " second, less then " + mStreamDuration + ". Continue from last position");
	            	sendMessageToClient(MSG_RESUME_SUCCEEDED, 0, 0);
	            	if (mHlsClient.isLive() && !Utils.isAndroid30_orAbove()) {
	            		LogManager.log(TAG,"Forcing resuming");
	            		mNativeHelper.forceResume();
	            	}
	            	break;
	            default:
	                super.handleMessage(msg);
	        }
	    }
		private void notifyBitrateChangeSucceeded(int bandwidthIndex, int startOffset) {
        	sendMessageToClient(MSG_SWITCH_BITRATE_SUCCEEDED, bandwidthIndex, startOffset);
		}
	}


	/**
	 * arg1 is the playback buffer count and arg2 the processed count. The Bundle adds the download
	 * queue length and the last PTS.
	 */
	public void notifyNumberOfPendingBuffers(int playbackBuffers, int buffersProcessed, int buffersToDownload) {
		if (mClient == null)		
			return;
			
		Bundle bundle = new Bundle();
		Message msg = Message.obtain(null, MSG_QUEUED_SEGMENTS, playbackBuffers, buffersProcessed);
		bundle.putInt(BUFFERS_TO_DOWNLOAD_POSITION_KEY, buffersToDownload);		
		bundle.putLong(LAST_PTS_POSITION_KEY, mNativeHelper.getLastPTS());		
		msg.setData(bundle);
		try {
			mClient.send(msg);
		}
		catch (Exception e) {
			LogManager.error(TAG, "Error sending messsage. sendNumberOfQueuedSegments");
			e.printStackTrace();
		}
	}
	
	
	private void notifyClientBandwidth(int clientBandwidth) {
		if (mClient == null) {
			return;
		}

		// A value is sent only when it differs from the last one sent and is nonzero. A zero
		// leaves the last value unchanged, so 500, 0, 500 sends only the first 500.
		if (clientBandwidth == mLastClientBandwidthReported) {
			return;
		}
		if (clientBandwidth != 0) 
		{
			Bundle bundle = new Bundle();
			Message msg = Message.obtain(null, MSG_BANDWIDTH_INFO, clientBandwidth, 0);
			long lengthInBytes = 0;
			if (mHlsClient != null) {
				lengthInBytes = mHlsClient.getNumberOfBytesDownloaded();
			}
	    	bundle.putLong(BYTES_LEN_POSITION_KEY, lengthInBytes);
			msg.setData(bundle);
			try {
				mClient.send(msg);
			} catch (Exception e) {
				LogManager.error(TAG, "Error sending messsage. notifyClientBandwidth");
				e.printStackTrace();
			}
			mLastClientBandwidthReported = clientBandwidth;
		}
	}
	
	/**
	 * Sends the last HTTP error code as arg1 and sets the flag so later update ticks do not repeat
	 * it.
	 */
	private void notifyPlaybackFinished() {
		if (mClient != null && !mFinishedEventSent) {
			mFinishedEventSent = true;
			sendMessageToClient(MSG_PLAYBACK_FINISHED, mLastHTTPErrorCode, 0);
		}
	}


	/**
	 * Loads the main playlist in the background and reports the result to the client.
	 */
	private class MainPlaylistLoader extends AsyncTask<String, Void, VariantItem[]> {
		private AkamaiHLSService mService;
		public MainPlaylistLoader(AkamaiHLSService service) {
			mService = service;
		}
		
		@Override
		protected VariantItem[] doInBackground(String... params) {
			String url = params[0];
			return mService.loadMainPlaylist(url);
		}
		
		@Override
		protected void onPostExecute(VariantItem[] result) {
			LogManager.log(TAG, "onPostExecute");
			mService.sendMainPlaylistLoadedResult(result);
			super.onPostExecute(result);
		}
	}
	
	public VariantItem[] loadMainPlaylist(String url) {
		return mHlsClient.loadMainPlaylist(url);
	}

	/**
	 * On success the variants go under "Bandwidths" and the state becomes MAIN_PLAY_LIST_OBTAINED,
	 * even with no client. On failure the state is left as is, and arg2 carries the last HTTP
	 * error code.
	 */
	public void sendMainPlaylistLoadedResult(VariantItem bandwidths[]) {
    	Message msg = Message.obtain(null, MSG_MAIN_PLAYLIST_IS_LOADED);
    	if (bandwidths != null) {
        	msg.arg1 = NO_ERROR;
        	Bundle data = new Bundle();
        	data.putParcelableArray("Bandwidths", bandwidths);
        	msg.setData(data);
    		mServerState = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;
    	}
    	else {
        	msg.arg1 = MAIN_PLAYLIST_LOAD_ERROR;
        	msg.arg2 = mLastHTTPErrorCode;
    	}
    	if (mClient != null) {
    		try {
            	mClient.send(msg);
			} catch (RemoteException e) {
				LogManager.error(TAG, "Failed to send MSG_MAIN_PLAYLIST_IS_LOADED message to the client");
				// If the result cannot be delivered, the session falls back to stopped.
				mServerState = ServerState.IS_STOPPED;
			}
    	}
	}
	/**
	 * Returns true when there is no client; false only when delivery throws. processBuffer relies
	 * on this to decide whether to clear the seek result.
	 */
	private boolean sendMessageToClient(int msgType, int code, int data) {
        if (mClient != null) {
        	Message msg = Message.obtain(null, msgType);
        	msg.arg1 = code;
        	msg.arg2 = data;
			try {
				mClient.send(msg);
			} catch (RemoteException e) {
				LogManager.error(TAG, "Failed to send message to the client");
				e.printStackTrace();
				return false;
			}
        }
        return true;
	}
	
	/**
	 * Carries the whole segment payload in the Bundle.
	 */
	private boolean sendMessageToClient(int msgType, String segmentUrl, byte[] segmentData) {
        if (mClient != null) {
        	Message msg = Message.obtain(null, msgType);
        	Bundle bundle = new Bundle();
        	bundle.putString(SEGMENT_DOWNLODED_URL_KEY, segmentUrl);
        	bundle.putByteArray(SEGMENT_DOWNLODED_DATA_KEY, segmentData);
        	msg.setData(bundle);
			try {
				mClient.send(msg);
			} catch (RemoteException e) {
				LogManager.error(TAG, "Failed to send message to the client");
				e.printStackTrace();
				return false;
			}
        }
        return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	/**
	 * Stops the update loop, the session and the service itself. Returning false means the system
	 * will not call onRebind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mClient = null;
		mIncomingHandler.removeMessages(MSG_UPDATE_PLAYBACK_INFO);
		stop(true);
		stopSelf();
		return false;
	}
	@Override
	public boolean processBuffer(String segmentUrl, byte[] segmentData, int sequence, boolean discontinuity, boolean openGopDetected, int width, int height, boolean passedReferencePoint) {
		// Every segment goes to the client before the state check, even when it is not then
		// processed.
		sendMessageToClient(MSG_SEGMENT_DOWNLOADED, segmentUrl, segmentData);
    	if (mServerState != ServerState.IS_PLAYING &&
    		mServerState != ServerState.IS_WAITING_FOR_START) {
    		return false;
    	}
		mProcessingLog.lock();
		if (mSeekResult != null) {
			LogManager.log(TAG, "Seeking pending: " + mSeekingPending + ".  SegmentUrl: " + mSeekResult.SegmentUrl + " . url: " + segmentUrl);
		}
		// While a seek is pending, segments other than the seek target are skipped but reported as
		// handled, so the caller does not treat them as failures.
		if (mSeekingPending && mSeekResult != null && !mSeekResult.SegmentUrl.equalsIgnoreCase(segmentUrl)) {
			LogManager.log(TAG, "Seeking pending. No processing segment: " + segmentUrl);
			mProcessingLog.unlock();
			return true;
		}

		LogManager.log(TAG, "Samples in cache: " + mSamplesInCache + " Next Url: " + segmentUrl + " - State: " + mServerState);
		LogManager.log(TAG, "Process buffer. Size: " + segmentData.length);
		// Up to three attempts with 200 ms pauses. Fail, fail, fail leaves the error nonzero after
		// three tries; any success ends the loop through its condition.
		int processingTries = 0;
		int processSegmentError = 0;
		do 
		{
			processSegmentError = mNativeHelper.processSegment(segmentUrl, segmentData, mSeekingPending);

			if (processSegmentError != 0) {
				LogManager.log(TAG, "Error processing the segment! Retries: " + processingTries);
				processingTries++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if (processingTries > 0) {
				LogManager.log(TAG, "Recovered from error!");
				break;
			}
		} while (processingTries < 3 && processSegmentError != 0);

		if (processSegmentError == 0) {
			mBuffersProcessed++;
			if (mSamplesInCache < CACHE_SIZE) {
				mSamplesInCache++;
				mProcessingLog.unlock();
				return true;
			}
			//Start the server
			if (mServerState == ServerState.IS_WAITING_FOR_START) {
				LogManager.log(TAG, String.format("Starting Server. Port: %d, Duration: %d seconds", RTSP_PORT, mHlsClient.getDuration()));
				int result = mNativeHelper.startServer(RTSP_PORT, mHlsClient.isLive() ? 0 : mHlsClient.getDuration());
				processSegmentError = result;
				int streamDuration = 0;
				int streamResultType = STREAM_RESULT_IS_ERROR;
				if (result == 0) {
					mServerState = ServerState.IS_PLAYING;
					if (mHlsClient.isLive()) {
						streamResultType = STREAM_RESULT_IS_LIVE_STREAM;
						streamDuration = mHlsClient.getDVRLength();
					}
					else {
						streamResultType = STREAM_RESULT_IS_VOD_STREAM;
						streamDuration = mHlsClient.getDuration();
					}
				}
				LogManager.log(TAG, "Sending start command to the media client. Result: " + streamResultType);
				sendMessageToClient(MSG_PLAY_IS_STARTED, streamResultType, streamDuration);
				// The update loop is rescheduled even after a failed start; removeMessages keeps
				// only one loop pending.
				mIncomingHandler.removeMessages(MSG_UPDATE_PLAYBACK_INFO);
				Message msg = mIncomingHandler.obtainMessage(MSG_UPDATE_PLAYBACK_INFO);
				mIncomingHandler.sendMessageDelayed(msg, 1000);
			}
			else {
				// The first segment after a seek sets the countdown to 3 and then decrements it to
				// 2. The next two bring it to 0, and seek success is sent then, or earlier if the
				// download queue empties.
				if (mSeekingPending) {
					LogManager.log(TAG, "Seeking pending. Setting cache size: " + CACHE_SIZE);
					mSamplesAfterSeeking = CACHE_SIZE*3;
					mSeekingPending = false;
				}
				if (mSamplesAfterSeeking > 0) {
					mSamplesAfterSeeking--;
				}
				if (mSeekResult != null) {
					if (mSamplesAfterSeeking == 0 || mHlsClient.getNumberOfSegmentsInQueue() == 0) 
					{
						mSamplesAfterSeeking = -1;
						LogManager.log(TAG, "Restarting playback after a seeking operation");
						// The seek result is kept if delivery fails, so it is tried again on a
						// later segment.
						if (sendMessageToClient(MSG_SEEK_SUCCEEDED, mSeekResult.Offset, 0)) {
							mSeekResult = null;
							mFinishedEventSent = false;
						}
					}
				}
			}
		}
		else {
			LogManager.error(TAG, "Failed to process the media segment");
			setLastErrorCode(6, mLastHTTPErrorCode);
		}
		mProcessingLog.unlock();
		return processSegmentError == 0;
	}
	/**
	 * Holds mProcessingLog so processBuffer never sees a half-updated seek. A failed seek retries
	 * at position 0; the lock is reentrant, so the nested call can take it again. A failure at 0
	 * ends the recursion.
	 */
	private void seek(int position) {
		mProcessingLog.lock();
		mSeekResult = mHlsClient.seekTo(position);
		LogManager.log(TAG, "Seek result is null: " + (mSeekResult == null));
		if (mSeekResult != null) {
			mSeekingPending = true;
		
		}
		else {
			LogManager.log(TAG, "Error while seeking. Going to the start of the playback");
			if (position != 0) {
				seek(0);
			}
		}
		mProcessingLog.unlock();
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	}
    @Override
    public int getBuffersInQueue() {
    	return mNativeHelper.getBuffersInQueue();
    }
    
	public int getBuffersProcessed() {
		return mBuffersProcessed;
	}

	/**
	 * True while a seek result waits to be confirmed.
	 */
	@Override
	public boolean forceBufferProcessing() {
		return mSeekResult != null;
	}
	/**
	 * IS_STOPPING is set only inside stop and replaced by IS_STOPPED before it returns.
	 */
	private enum ServerState { 
		IS_STOPPED, 
		IS_MAIN_PLAY_LIST_OBTAINED, 
		IS_WAITING_FOR_START, 
		IS_PLAYING, 
		IS_STOPPING 
	}
	
    public int getClientBandwidth() {
    	return mHlsClient.getClientBandwidth();
    }

    /**
     * Resets the cache counters but leaves the seek fields as they are.
     */
    private void stop(boolean terminate) {
    	mServerState = ServerState.IS_STOPPING;
    	if (mHlsClient != null) {
    		mHlsClient.stop(terminate);
    	}
    	mNativeHelper.stopServer();
		mSamplesInCache = 0;    	
		mBuffersProcessed = 0;
		mServerState = ServerState.IS_STOPPED;
    }
    /**
     * Null unless playing and the native side reports a current segment. Otherwise the path and
     * offset are mapped through the HLS client.
     */
    private PositionResult getPosition() {
    	if(mServerState == ServerState.IS_PLAYING){
	    	PlayingSegmentInfo segmentInfo = new PlayingSegmentInfo();
	    	if (mNativeHelper.getCurrentPosition(segmentInfo) == 0) {
	    		return mHlsClient.getPosition(segmentInfo.path, segmentInfo.offset);
	    	}
    	}
    	return null;
    }
    
    private int getTempStartPositionOffset() {
    	return mHlsClient.getTempStartPositionOffset();
    }
	/**
	 * Returns the mode last set by MSG_NETSESSION_MODE, 0 by default.
	 */
	@Override
	public int getNetsessionMode() {
		return mNetSessionMode;
	}
	@Override
	public int getBandwidth() {
		return 0;
	}
}
