package com.akamai.amp.media.hls;

import android.text.format.Time;
import android.util.Log;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.utils.LogManager;

import java.nio.charset.Charset;

/**
 * Background thread that reloads the media playlist on a timer until it is stopped, the reload
 * fails, or the playlist is complete. It polls every 200 ms, so stop and update requests take
 * effect within about that long.
 */
public class SegmentsDownloaderThread extends Thread
{
    private static final String TAG = "Android SDK HW - SegmentsDownloaderThread";
    private SegmentsDownloader mSegmentsDownloader;
    private volatile boolean mStop; //Stop flag for stopping the video while bufferring segments
    private StringHttpDownloader mHttpLoader;
    private final int MAX_DOWNLOAD_RETRIES = 40;
    private boolean mForcePlaylistSwitch = false;
    private Time mReloadTime = null;
    private Time mLastFailoverTime = null;
    private int mUnchangedCount = 0;
    private int mStreamDuration = 0;
    private int mLastSegmentDuration = 0;

    private long mNumberOfBytesDownloaded = 0;

    public SegmentsDownloaderThread(SegmentsDownloader downloader)
    {
        mSegmentsDownloader = downloader;
        mStop = false;
        mReloadTime = new Time();
        mHttpLoader = new StringHttpDownloader();
    }

    public void stopThread()
    {
        mStop = true;
        // The download is cancelled on a separate thread so that stopThread returns at once
        // instead of waiting on the loader.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mHttpLoader.cancelDownload();
            }
        }).start();
    }

    public synchronized void forcePlaylistUpdate()
    {
        // Setting the reload time to now makes the next 200 ms poll reload the playlist without
        // waiting out the rest of the timer.
        if (null != mReloadTime)
        {
            mReloadTime.setToNow();
        }
    }

    public long getNumberOfBytesDownloaded()
    {
        return mNumberOfBytesDownloaded;
    }

    @Override
    public void run()
    {
        super.run();

        Log.i(TAG, "Running Segment Downloader Thread: " + mStop);
        mNumberOfBytesDownloaded = 0;

        try
        {
            while (!mStop)
            {
                /* Wait for the time period before reloading the playlist */
                if (mReloadTime != null)
                {
                    Time now = new Time();
                    now.setToNow();
                    int cmp;
                    synchronized (this)
                    {
                        cmp = Time.compare(now, mReloadTime);
                    }
                    if (cmp < 0)
                    {
                        sleep(200);
                        continue;
                    }
                }

                // A complete playlist is never reloaded again. The thread waits until the
                // remaining segments are consumed, then ends.
                if (mSegmentsDownloader.isPlaylistComplete())
                {
                    while (mSegmentsDownloader.hasNextMediaSegment() && !mStop)
                    {
                        sleep(200);
                    }

                    if (!mStop)
                    {
                        LogManager.log(TAG, "Playlist is completed");
                        mStop = true;
                    }
                    else
                    {
                        LogManager.log(TAG, "Thread 1: returning *");
                    }
                    return;
                }
                /* Reload playlist */
                if (!reloadPlaylist())
                {
                    LogManager.error(TAG, "Failed to reload a playlist");
                    return;
                }
            }

            LogManager.log(TAG, "Thread 1: returning");
        }
        catch (Exception e)
        {
            LogManager.error(TAG, "Error in thread: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Request a switch of primary and backup streams, at most once per 8 seconds.
     * The switch itself is executed by the playlist thread.
     */
    public synchronized void forcePrimaryBackupSwitch()
    {
        Time now = new Time();
        now.setToNow();
        if ((null == mLastFailoverTime) // No previous failover, switch
                || ((now.toMillis(true) - mLastFailoverTime.toMillis(true)) > 8000))
        {
            mForcePlaylistSwitch = true;
            mLastFailoverTime = now;
        }
    }

    private boolean reloadPlaylist()
    {
        mHttpLoader.setCookies(mSegmentsDownloader.getCookies());

        String playlistPath = mSegmentsDownloader.getPlaylistPath();

        String playlistData = getPlaylistData(playlistPath);

        if (playlistData == null)
        {
            // The error is recorded only when the failure was not caused by a stop, so a user stop
            // is not reported as an HTTP failure.
            if (!mStop)
            {
                mSegmentsDownloader.getBufferProcessor().setLastErrorCode(0, mHttpLoader.getLastHttpResponseCode());
            }
            return false;
        }

        mNumberOfBytesDownloaded += playlistData.getBytes(Charset.forName("UTF-8")).length;

        if (!mSegmentsDownloader.reloadPlaylist(playlistPath, playlistData))
        {
            LogManager.error(TAG, "ReloadPlaylist: Failed to parse variant playlist");
            return false;
        }

        long reloadTimeInMs = setDurationAndTimeout();
        synchronized (this)
        {
            mReloadTime.setToNow();
            // The next reload is due at now plus the delay returned by setDurationAndTimeout.
            mReloadTime.set(mReloadTime.toMillis(false) + reloadTimeInMs);
        }
        return true;
    }

    private long setDurationAndTimeout()
    {
        int segDuration = 0;
        int timeoutInMs = 0;
        mLastSegmentDuration = mSegmentsDownloader.getLastSegmentDuration();

        /* Default to 10 seconds when no segment duration is known */
        if (mLastSegmentDuration == 0)
        {
            mLastSegmentDuration = 10;
        }
        segDuration = (int) mLastSegmentDuration;

        /** To decide how long to sleep between the playlist reloading,
         * the following rules used:
         * 1. If playlist was modified, wait the segment duration
         * 2. If playlist was not modified, the timeout is the segment duration
         *    the 1st time, 1.5 times it the 2nd time and 3 times it afterwards
         */
        if (mSegmentsDownloader.isPlaylistChanged())
        {
            // A changed playlist returns the full duration without the two-thirds factor. It also
            // resets the backoff, so the next unchanged reload starts again at the first tier.
            mUnchangedCount = 0;
            return segDuration * 1000;
        }
        else
        {
            /* Very first time, set the timeout to target duration */
            if (mUnchangedCount == 0)
            {
                timeoutInMs = segDuration * 1000;
            }
            else if (mUnchangedCount == 1)
            {
                timeoutInMs = segDuration * 1500;
            }
            else
            {
                timeoutInMs = segDuration * 3000;
            }
        }

        /** Wait only two thirds of the timeout */
        long sleepTimeInMs = (timeoutInMs * 2L) / 3;
        mUnchangedCount++;
        return sleepTimeInMs;
    }

    private String getPlaylistData(String playlistPath)
    {
        int retryCounter = 0;
        String playlistData = null;
        // There are at most 40 attempts 200 ms apart, roughly 8 s plus request time. The loop also
        // ends early on stop. An empty body counts as a failed attempt.
        while (retryCounter < MAX_DOWNLOAD_RETRIES && !mStop)
        {
            /* If we have multiple streams, check for the primary/backup switch order */
            checkParams(retryCounter);

            playlistData = mHttpLoader.loadFile(playlistPath, null, false); // Do not read cookies
            if (playlistData != null && playlistData.length() != 0)
            {
                break;
            }

            ++retryCounter;
            /* Sleep for 200ms before next retry */
            sleepOnBadPlaylist(retryCounter);
        }
        return playlistData;
    }

    private void checkParams(int retryCounter)
    {
        // The switch is requested exactly once per fetch, when the 20th consecutive attempt
        // follows a 404. forcePrimaryBackupSwitch further limits switches to one per 8 s.
        if (mHttpLoader.getLastHttpResponseCode() == 404 && retryCounter == 20)
        {
            LogManager.log(TAG, "Primary/backup switch requested by playlist thread");
            forcePrimaryBackupSwitch();
        }
        boolean switchRequested;
        synchronized (this)
        {
            switchRequested = mForcePlaylistSwitch;
            // The flag is cleared before the switch so each request runs it only once. It may be
            // set again by another thread through forcePrimaryBackupSwitch.
            mForcePlaylistSwitch = false;
        }
        if (switchRequested)
        {
            LogManager.log(TAG, "Primary/backup switch executed by playlist thread and ordered by segment thread");
            mSegmentsDownloader.switchPrimaryBackupStreams();
        }
    }

    private void sleepOnBadPlaylist(int retryCounter)
    {
        LogManager.error(TAG, "Failed to load variant playlist: " + mSegmentsDownloader.getPlaylistPath() + ". Number of retries: " + retryCounter + ". Last HTTP code: " + mHttpLoader.getLastHttpResponseCode());
        try
        {
            sleep(200);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public int getStreamDuration()
    {
        return mStreamDuration;
    }
}
