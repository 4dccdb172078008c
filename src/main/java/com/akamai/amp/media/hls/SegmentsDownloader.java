/*
 * The shared state is the current PlayListParser and mNextSequence, the media sequence of the next
 * segment to hand out, and the synchronized methods read and change both under the instance lock.
 * start resets mNextSequence to -1 and launches both threads. The first valid reloadPlaylist after
 * that picks the starting sequence, and getNextMediaSegment then advances it one segment at a
 * time, skipping ahead when a live window has slid past it. seekTo moves it to the segment that
 * holds a given second. Positions are whole seconds counted from the first segment of the current
 * playlist.
 */
package com.akamai.amp.media.hls;

import com.akamai.amp.utils.LogManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One variant being played: the playlist thread keeps its media playlist current, the processing
 * thread takes its segments in media-sequence order and hands them to the buffer processor.
 * A backup URL, when the master playlist gives one, takes over on repeated failures.
 */
public class SegmentsDownloader {
    private static final String TAG = "Android SDK HW - SegmentsDownloader";
    /** Segments kept behind the live edge when a live stream starts. */
    private static final int LIVE_START_SEGMENTS = 3;

    private final MemoryBufferProcessor mProcessor;
    private final String mPrimaryURL;
    private final String mSecondaryURL;
    private final Hashtable<String, String> mCookies;
    private final ArrayList<AudioGroupInfo> mAudioItems;
    private PlayListParser mPlaylist;
    private int mTempStartPositionOffset;
    private int mStartPositionOffset;
    private int mSeekingSegmentIndex;
    private boolean mPlayingPrimary = true;
    private boolean mPlaylistChanged;
    /**
     * -1 means no start has been chosen yet, and findSegment returns null while it holds.
     */
    private int mNextSequence = -1;
    private int mStartSequence = -1;
    private int mStartPosition = -1;
    private SegmentsDownloaderThread mDownloaderThread;
    private SegmentProcessingThread mProcessingThread;

    public SegmentsDownloader(MemoryBufferProcessor processor, String primaryURL, String secondaryURL,
                              Hashtable<String, String> cookies, PlayListParser playlist,
                              int tempStartPositionOffset, int startPositionOffset,
                              ArrayList<AudioGroupInfo> audioItems, int seekingSegmentIndex) {
        mProcessor = processor;
        mPrimaryURL = primaryURL;
        mSecondaryURL = secondaryURL;
        mCookies = cookies;
        mPlaylist = playlist;
        mTempStartPositionOffset = tempStartPositionOffset;
        mStartPositionOffset = startPositionOffset;
        mAudioItems = audioItems;
        mSeekingSegmentIndex = seekingSegmentIndex;
    }

    /**
     * Starts both threads. Playback continues after the segment of media sequence `sequence`, or
     * starts at `startPosition` seconds; with neither, a VOD starts at its first segment and a
     * live stream a few segments before its edge.
     */
    public synchronized void start(int sequence, int dvrPosition, int startPosition, boolean playPrimary) {
        mStartSequence = sequence;
        // A DVR position, when it is non-negative, wins over the plain start position.
        mStartPosition = dvrPosition >= 0 ? dvrPosition : startPosition;
        // With no backup URL the primary is used whatever playPrimary says.
        mPlayingPrimary = playPrimary || mSecondaryURL == null;
        // Reset so that the next successful reloadPlaylist picks the start again.
        mNextSequence = -1;
        mDownloaderThread = new SegmentsDownloaderThread(this);
        mProcessingThread = new SegmentProcessingThread(this);
        mDownloaderThread.start();
        mProcessingThread.start();
    }

    public void stop() {
        LogManager.log(TAG, "stop");
        if (mDownloaderThread != null) {
            mDownloaderThread.stopThread();
        }
        if (mProcessingThread != null) {
            mProcessingThread.stopThread();
        }
    }

    /** Takes a freshly downloaded media playlist; false when it can't be parsed. */
    public synchronized boolean reloadPlaylist(String path, String data) {
        PlayListParser playlist = new PlayListParser();
        playlist.load(path, data, mCookies);
        // Master playlists and unparsable text are refused, and the current playlist is then kept
        // as it was.
        if (!playlist.isValid() || playlist.isMasterPlaylist()) {
            return false;
        }
        // The playlist counts as changed when its last segment number moved or its end tag
        // appeared or vanished. A live reload from 100–105 to 101–106 counts as a change; a repeat
        // of the same window does not.
        mPlaylistChanged = mPlaylist == null || lastSequence(mPlaylist) != lastSequence(playlist)
                || mPlaylist.isEndList() != playlist.isEndList();
        // Must come before startSequence, which reads isEndList from mPlaylist and so needs the
        // new playlist.
        mPlaylist = playlist;
        // Only the first usable load picks a start. An empty playlist with no start sequence keeps
        // -1, so a later reload tries again.
        if (mNextSequence == -1) {
            mNextSequence = startSequence(playlist.items());
        }
        return true;
    }

    /**
     * Tries these in order: continue after the given sequence, then the remembered seek index,
     * then the segment holding the start position, then three segments before a live edge, and
     * finally the first segment.
     */
    private int startSequence(ArrayList<MediaSegmentsInfo> items) {
        if (items.isEmpty()) {
            return mStartSequence >= 0 ? mStartSequence + 1 : -1;
        }
        if (mStartSequence >= 0) {
            return mStartSequence + 1;
        }
        if (mSeekingSegmentIndex >= 0 && mSeekingSegmentIndex < items.size()) {
            return items.get(mSeekingSegmentIndex).getMediaSequence();
        }
        // A start position of 0 or -1 falls through to the defaults; otherwise the chosen
        // segment's start second becomes the temporary start offset.
        if (mStartPosition > 0) {
            MediaSegmentsInfo item = segmentAt(items, mStartPosition);
            if (item != null) {
                mTempStartPositionOffset = item.getPosition();
                return item.getMediaSequence();
            }
        }
        if (!mPlaylist.isEndList()) {
            // With ten segments numbered 100 to 109 this picks 107; with fewer than three segments
            // it picks the first.
            return items.get(Math.max(0, items.size() - LIVE_START_SEGMENTS)).getMediaSequence();
        }
        return items.get(0).getMediaSequence();
    }

    /**
     * Returns the first segment whose end lies past the position. With starts 0, 10 and 20 and
     * 10-second durations, 15 gives the segment at 10 and 30 gives null.
     */
    private static MediaSegmentsInfo segmentAt(ArrayList<MediaSegmentsInfo> items, int position) {
        for (MediaSegmentsInfo item : items) {
            if (position < item.getPosition() + item.getDuration()) {
                return item;
            }
        }
        return null;
    }

    private static int lastSequence(PlayListParser playlist) {
        ArrayList<MediaSegmentsInfo> items = playlist.items();
        return items.isEmpty() ? -1 : items.get(items.size() - 1).getMediaSequence();
    }

    public synchronized boolean hasNextMediaSegment() {
        return findSegment(mNextSequence) != null;
    }

    public synchronized MediaSegmentsInfo getNextMediaSegment() {
        MediaSegmentsInfo item = findSegment(mNextSequence);
        if (item != null) {
            // Counting on from the returned segment, not from the requested number, keeps the walk
            // going after a skip.
            mNextSequence = item.getMediaSequence() + 1;
        }
        return item;
    }

    /** The segment of that sequence, or the first after it when the window has moved past it. */
    private MediaSegmentsInfo findSegment(int sequence) {
        // Items are in ascending sequence order, so with the next sequence at 95 and a window
        // starting at 100, segment 100 is returned.
        if (mPlaylist == null || sequence < 0) {
            return null;
        }
        for (MediaSegmentsInfo item : mPlaylist.items()) {
            if (item.getMediaSequence() >= sequence) {
                return item;
            }
        }
        return null;
    }

    public synchronized int getNumberOfSegmentsInQueue() {
        if (mPlaylist == null) {
            return 0;
        }
        int count = 0;
        for (MediaSegmentsInfo item : mPlaylist.items()) {
            // While mNextSequence is still -1, every segment counts.
            if (item.getMediaSequence() >= mNextSequence) {
                count++;
            }
        }
        return count;
    }

    public synchronized SeekResult seekTo(int position) {
        if (mPlaylist == null) {
            return null;
        }
        MediaSegmentsInfo item = segmentAt(mPlaylist.items(), position);
        if (item == null) {
            return null;
        }
        // The segment holding the position becomes the next one handed out. Its index and start
        // second are remembered, and it is marked as the first segment after a seek.
        mNextSequence = item.getMediaSequence();
        mSeekingSegmentIndex = mPlaylist.items().indexOf(item);
        mTempStartPositionOffset = item.getPosition();
        item.setSegmentAfterSeek(true);
        if (mProcessingThread != null) {
            mProcessingThread.cancelCurrentDownload();
        }
        // Returns the segment's start second and URL key; seeking to 15 with 10-second segments
        // returns 10.
        return new SeekResult(item.getPosition(), item.getUrlKey());
    }

    /**
     * Gives the same result as seekTo(position).
     */
    public SeekResult octoSeekTo(int position, boolean currentBandwidth, int downloadedLength) {
        return seekTo(position);
    }

    public synchronized PositionResult getPosition(String url, int byteOffset) {
        MediaSegmentsInfo item = findByUrl(url);
        // The result is the matching segment's start second whatever byteOffset is, with a null
        // date.
        return item == null ? null : new PositionResult(item.getPosition(), null);
    }

    public synchronized int getMediaSequenceForSegment(String url) {
        MediaSegmentsInfo item = findByUrl(url);
        return item == null ? -1 : item.getMediaSequence();
    }

    private MediaSegmentsInfo findByUrl(String url) {
        if (mPlaylist != null && url != null) {
            for (MediaSegmentsInfo item : mPlaylist.items()) {
                // A segment matches by either its URL key or its URL.
                if (url.equals(item.getUrlKey()) || url.equals(item.getUrl())) {
                    return item;
                }
            }
        }
        return null;
    }

    public synchronized int getStreamDuration() {
        // Durations are summed as floats and truncated once, so three 9.5-second segments give 28,
        // not 27.
        float duration = 0;
        if (mPlaylist != null) {
            for (MediaSegmentsInfo item : mPlaylist.items()) {
                duration += item.getDuration();
            }
        }
        return (int) duration;
    }

    /** The live window behind the edge, in seconds. */
    public int getSegmentsBeforeLiveDuration() {
        // Equals the total duration of the current playlist.
        return getStreamDuration();
    }

    public synchronized int getLastSegmentDuration() {
        if (mPlaylist == null || mPlaylist.items().isEmpty()) {
            return 0;
        }
        // The target duration, when the playlist gives one, is preferred over the last segment's
        // own length.
        if (mPlaylist.getTargetDuration() > 0) {
            return mPlaylist.getTargetDuration();
        }
        return (int) mPlaylist.items().get(mPlaylist.items().size() - 1).getDuration();
    }

    public synchronized boolean isPlaylistComplete() {
        // Complete only once the end tag is present and a start sequence has been picked.
        return mPlaylist != null && mNextSequence != -1 && mPlaylist.isEndList();
    }

    public synchronized boolean isLive() {
        return mPlaylist != null && !mPlaylist.isEndList();
    }

    public boolean isPlaylistChanged() {
        return mPlaylistChanged;
    }

    public String getPlaylistPath() {
        return mPlayingPrimary ? mPrimaryURL : mSecondaryURL;
    }

    public void switchPrimaryBackupStreams() {
        // Without a backup URL the primary stays selected.
        if (mSecondaryURL != null) {
            mPlayingPrimary = !mPlayingPrimary;
        }
    }

    public boolean isFailoverAvailable() {
        return mSecondaryURL != null;
    }

    /** Asks the playlist thread to switch to the other stream. */
    public void reportSegmentDownloadIssues() {
        if (mDownloaderThread != null) {
            mDownloaderThread.forcePrimaryBackupSwitch();
        }
    }

    public boolean isPlayingPrimary() {
        return mPlayingPrimary;
    }

    public Hashtable<String, String> getCookies() {
        return mCookies;
    }

    public MemoryBufferProcessor getBufferProcessor() {
        return mProcessor;
    }

    public PlayListParser getPlaylist() {
        return mPlaylist;
    }

    public int getTempStartPositionOffset() {
        return mTempStartPositionOffset;
    }

    public int getStartPositionOffset() {
        return mStartPositionOffset;
    }

    public int getSeekingSegmentIndex() {
        return mSeekingSegmentIndex;
    }

    public int getClientBandwidth() {
        // Zero until start has created the processing thread.
        return mProcessingThread != null ? mProcessingThread.getClientBandwidth() : 0;
    }

    public long getNumberOfBytesDownloaded() {
        // Adds up the bytes counted by both threads.
        long bytes = 0;
        if (mDownloaderThread != null) {
            bytes += mDownloaderThread.getNumberOfBytesDownloaded();
        }
        if (mProcessingThread != null) {
            bytes += mProcessingThread.getNumberOfBytesDownloaded();
        }
        return bytes;
    }
}
