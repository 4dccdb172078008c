/*
 * Drives HLS playback. loadMainPlaylist fetches and parses the top playlist into variants, then
 * start picks a variant by bandwidth and hands it to a new SegmentsDownloader, which the remaining
 * methods query or steer. The parser, cookies and current downloader persist between calls, so
 * start returns true only after a load has left the parser valid. On each switch the previous
 * downloader is stopped, and its playlist, offsets and seek index are passed to the replacement.
 * Failures are reported through the MemoryBufferProcessor error code, and the methods return null
 * or false.
 */
package com.akamai.amp.media.hls;

import android.util.Log;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class HlsClient {
    private static final String TAG = "Android SDK - HlsClient";
    public static int MAX_MEDIABUFFERS_IN_QUEUE = 4;

    private PlayListParser mParser;
    private SegmentsDownloader mSegmentsDownloader;
    private MemoryBufferProcessor mProcessor;
    /**
     * Cookies captured from the main playlist download are handed to the parser and to each new
     * downloader. stop(true) clears them.
     */
    private Hashtable<String, String> mCookies;


    public HlsClient(MemoryBufferProcessor processor) {
        mSegmentsDownloader = null;
        mCookies = null;
        mProcessor = processor;
        mParser = new PlayListParser();
    }

    /**
     * Returns one VariantItem per parsed variant. It returns null after a failed download, an
     * invalid playlist or a null item list.
     */
    public VariantItem[] loadMainPlaylist(String url) {
        String mainPlaylist;

        LogManager.log(TAG, "loadMainPlaylist. URL: " + url);

        StringHttpDownloader httpC = new StringHttpDownloader();
        mainPlaylist = httpC.loadFile(url, null, true);
        if (mainPlaylist == null) {
            Log.e(TAG, "Failed to load " + url);
            // A failed download is reported with code 0 plus the downloader's last HTTP response
            // code.
            mProcessor.setLastErrorCode(0, httpC.getLastHttpResponseCode());
            return null;
        } else {
            LogManager.log(TAG, "Main play list downloaded, String of length " + mainPlaylist.length());
        }

        mCookies = httpC.getCookies();
        String processedUrl = httpC.getProcessedURL();
        if (processedUrl != null) {
            // If the downloader reports a URL whose scheme differs from the requested one (HTTPS
            // on one side only), the whole load is repeated against that URL. With the same
            // scheme, that URL simply becomes the base passed to the parser.
            if (Utils.isHTTPS(processedUrl) && !Utils.isHTTPS(url) || !Utils.isHTTPS(processedUrl) && Utils.isHTTPS(url)) {
                return loadMainPlaylist(processedUrl);
            } else {
                url = processedUrl;
            }
        }
        mParser.load(url, mainPlaylist, mCookies);
        if (mParser.isValid()) {
            // A media playlist is turned into a single variant pointing at its own URL, so the
            // caller still gets an entry that start can select.
            if (!mParser.isMasterPlaylist()) {
                mParser.clearItems();
                mParser.addVariant(url, 1);
            }

            ArrayList<MediaSegmentsInfo> items = mParser.items();
            if (items != null) {
                VariantItem[] tmp = new VariantItem[items.size()];
                for (int i = 0; i < items.size(); i++) {

                    tmp[i] = new VariantItem(items.get(i).getBandwidth(),
                            items.get(i).getVideoResolutionWidth(),
                            items.get(i).getVideoResolutionHeight(),
                            items.get(i).getVideoCodec(),
                            items.get(i).getVideoCodecProfile(),
                            items.get(i).getAudioCodec());

                    items.get(i).printInfo();
                }

                return tmp;
            }
        } else {
            // An invalid playlist is reported with code -1 plus the parser's last HTTP error code.
            mProcessor.setLastErrorCode(-1, mParser.getLastHTTPErrorCode());
        }

        return null;
    }

    /**
     * Returns false, leaving any running downloader untouched, when no variant has exactly the
     * requested bandwidth or nothing valid has been loaded.
     */
    public boolean start(int bandwidth, int currentBandwidth, int averageBandwidth, int downloadedLength, boolean isRandomMode) {
        LogManager.log(TAG, "start. Bandwidth: " + bandwidth);

        if (mParser.isValid()) {
            ArrayList<MediaSegmentsInfo> items = mParser.items();
            if (items != null) {
                PlayListParser info = null;
                String primaryURL = null;
                String secondaryURL = null;
                // The first matching variant becomes primary, and the second becomes secondary;
                // later matches are ignored. For example, bandwidths 800, 1200, 800 and 800, with
                // bandwidth 800, pick items 0 and 2.
                for (int i = 0; i < items.size(); i++) {
                    MediaSegmentsInfo itemInfo = items.get(i);
                    if (items.get(i).getBandwidth() == bandwidth) {
                        if (primaryURL != null) {
                            secondaryURL = itemInfo.getUrl();
                            break;
                        } else {
                            primaryURL = itemInfo.getUrl();
                        }
                    }
                }

                if (primaryURL != null) {
                    stopDownloader();
                    int segTempStartPosOffset = 0;
                    int segStartPosOffset = 0;
                    int segSeekingSegmentIndex = -1;
                    // Carrying the old downloader's playlist, offsets and seek index lets a switch
                    // continue from the same place. On the first start, or after stop(true), these
                    // stay null, 0, 0 and -1.
                    if (mSegmentsDownloader != null) {
                        info = mSegmentsDownloader.getPlaylist();
                        segTempStartPosOffset = mSegmentsDownloader.getTempStartPositionOffset();
                        segStartPosOffset = mSegmentsDownloader.getStartPositionOffset();
                        segSeekingSegmentIndex = mSegmentsDownloader.getSeekingSegmentIndex();
                    }

                    mSegmentsDownloader = new SegmentsDownloader(mProcessor, primaryURL, secondaryURL, mCookies, info,
                            segTempStartPosOffset, segStartPosOffset, mParser.audioItems(), segSeekingSegmentIndex);
                    mSegmentsDownloader.start(currentBandwidth, averageBandwidth, downloadedLength, isRandomMode);
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * stop(false) keeps the stopped downloader, so a later start can reuse its state. stop(true)
     * discards the downloader and the cookies.
     */
    public void stop(boolean clearState) {
        LogManager.log(TAG, "stop");
        stopDownloader();
        if (clearState) {
            mSegmentsDownloader = null;
            mCookies = null;
        }
    }

    public SeekResult seekTo(int position) {
        if (mSegmentsDownloader != null) {
            LogManager.log(TAG, "seekTo:" + position);
            return mSegmentsDownloader.seekTo(position);
        }

        return null;
    }

    public SeekResult octoshapeSeekTo(int position, boolean currentBandwidth, int downloadedLength) {
        if (mSegmentsDownloader != null) {
            LogManager.log(TAG, "seekTo:" + position);
            return mSegmentsDownloader.octoSeekTo(position, currentBandwidth, downloadedLength);
        }

        return null;
    }

    /**
     * Stopping does not clear mSegmentsDownloader, so the getters below keep answering from the
     * stopped instance.
     */
    private synchronized void stopDownloader() {
        LogManager.log(TAG, "stopDownloaderThread");
        if (mSegmentsDownloader != null) {
            mSegmentsDownloader.stop();
        }
    }

    /**
     * This and the following accessors delegate to the current downloader. With none, they return
     * a neutral value: 0, null, -1 or, for isPlayingPrimary, true.
     */
    public int getDuration() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getStreamDuration();
        }

        return 0;
    }

    public int getDVRLength() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getSegmentsBeforeLiveDuration();
        }

        return 0;
    }

    public int getNumberOfSegmentsInQueue() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getNumberOfSegmentsInQueue();
        }
        return 0;
    }

    public long getNumberOfBytesDownloaded() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getNumberOfBytesDownloaded();
        }
        return 0;
    }

    public boolean isPlayingPrimary() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.isPlayingPrimary();
        }
        return true;
    }


    public boolean isLive() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.isLive();
        }

        return false;
    }

    public int getClientBandwidth() {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getClientBandwidth();
        }

        return 0;
    }

    public PositionResult getPosition(String url, int byteOffset) {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getPosition(url, byteOffset);
        }

        return null;
    }

    public int getMediaSequenceForSegment (String url) {
        if (mSegmentsDownloader != null) {
            return mSegmentsDownloader.getMediaSequenceForSegment(url);
        }

        return -1;
    }

    public int getTempStartPositionOffset() {
        if(mSegmentsDownloader != null) {
            return mSegmentsDownloader.getTempStartPositionOffset();
        }

        return 0;
    }

    public int getStartPositionOffset() {
        if(mSegmentsDownloader != null) {
            return mSegmentsDownloader.getStartPositionOffset();
        }

        return 0;
    }
}
