/*
 * Wraps one playlist entry, which is either a variant of a master playlist or a media segment. For
 * a variant, resolution, codecs and bandwidth are decoded from the attribute map; for a segment,
 * duration is read from it. All decoding happens once in the constructor. Later calls only read
 * stored values or the map, except that callers set the offset, forced discontinuity and
 * after-seek flags. For byte-range segments the class derives both a distinct key and an HTTP
 * Range header from rangeStart and rangeSize.
 */
package com.akamai.amp.media.hls;

import android.util.Log;

import com.akamai.amp.utils.LogManager;

import java.util.Map;

public class MediaSegmentsInfo {


    private static final String TAG = "MediaSegmentsInfo";
    private Map<String, Object> mMeta;
    private String mUrl;
    private int mMediaSequence;
    private int mPosition;
    private float mDuration;
    private int mBandwidth;
    private int mOffset;
    private KeyInfo mKeyInfo;
    private boolean mSegmentAfterSeek;
    private String mVideoCodec;
    private String mAudioCodec;
    private int mResolutionWidth;
    private int mResolutionHeight;
    private String mLevel;
    private String mProfile;
    private boolean mForceDiscontinuity;

    /**
     * Fields not filled by the chosen branch keep their defaults: duration stays -1 for variants,
     * and bandwidth stays -1 with empty codec strings for segments.
     */
    MediaSegmentsInfo(Map<String, Object> meta, String url, int mediaSequence, int position, KeyInfo keyInfo, boolean isPlaylist) {
        mMeta = meta;
        mUrl = url;
        mMediaSequence = mediaSequence;
        mPosition = position;
        mDuration = -1;
        mBandwidth = -1;
        mOffset = 0;
        mKeyInfo = keyInfo;
        mSegmentAfterSeek = false;
        mResolutionWidth = 0;
        mResolutionHeight = 0;
        mProfile = "";
        mLevel = "";
        mVideoCodec = "";
        mAudioCodec = "";

        if (isPlaylist) {
            parseResolutionTag();
            parseCodecTag();
            parseBandwidth();
        } else {
            parseDuration();
        }
    }

    public void printInfo() {
        LogManager.log(TAG, "Video Codec: " + mVideoCodec);
        LogManager.log(TAG, "Video Profile: " + mProfile + ". Level: " + mLevel);
        LogManager.log(TAG, "Resolution: " + mResolutionWidth + "x" + mResolutionHeight);
        LogManager.log(TAG, "Audio Codec: " + mAudioCodec);
    }

    /**
     * Splits on x, so 1280x720 gives width 1280 and height 720. A non-numeric part is caught and
     * logged, but a value parsed before it stays: 1280xabc keeps width 1280 and height 0.
     */
    private void parseResolutionTag() {
        try {
            String resolution = (String) mMeta.get("resolution");
            if (resolution != null) {
                String[] resolutionTmp = resolution.split("x");
                if (resolutionTmp != null && resolutionTmp.length >= 2) {
                    mResolutionWidth = Integer.parseInt(resolutionTmp[0]);
                    mResolutionHeight = Integer.parseInt(resolutionTmp[1]);
                }
            }
        } catch (Exception e) {
            LogManager.error(TAG, "Resolution value in m3u8 is invalid");
        }
    }

    /**
     * Each comma-separated entry is trimmed and decoded in order, so avc1.4d001f, mp4a.40.2 gives
     * Main 3.1 and AAC-LC. A later entry of the same kind overwrites an earlier one.
     */
    private void parseCodecTag() {
        try {
            String codec = (String) mMeta.get("codecs");
            if (codec != null) {
                String[] codecList = codec.split(",");
                if (codecList != null) {
                    for (int i = 0; i < codecList.length; i++) {
                        parseCodecInformation(codecList[i].trim());
                    }
                }
            }
        } catch (Exception e) {
            LogManager.error(TAG, "codec value in m3u8 is invalid");
        }
    }

    private void parseCodecInformation(String codecString) {
        // An avc1 string not listed below still sets the codec name but leaves profile and level
        // empty.
        if (codecString.startsWith("avc1.")) {
            mVideoCodec = "AVC-H.264";
            if (codecString.equals("avc1.42001e") || codecString.equals("avc1.66.30")) {
                mProfile = "Baseline";
                mLevel = "3.0";
            } else if (codecString.equals("avc1.42001f")) {
                mProfile = "Baseline";
                mLevel = "3.1";
            } else if (codecString.equals("avc1.4d001e") || codecString.equals("avc1.77.30")) {
                mProfile = "Main";
                mLevel = "3.0";
            } else if (codecString.equals("avc1.4d001f")) {
                mProfile = "Main";
                mLevel = "3.1";
            }
        } else if (codecString.startsWith("mp4a.")) {
            // 40.29 must be tested before 40.2, because contains("40.2") would also match
            // mp4a.40.29 and label it AAC-LC.
            if (codecString.contains("40.29")) {
                mAudioCodec = "HE-AAC";
            } else if (codecString.contains("40.2")) {
                mAudioCodec = "AAC-LC";
            } else if (codecString.contains("40.5")) {
                mAudioCodec = "HE-AAC";
            } else if (codecString.contains("40.34")) {
                mAudioCodec = "MP3";
            }

        }
    }

    private void parseBandwidth()
    {
    	// Bandwidth falls back to 1 when the attribute is missing. An unparsable value such as 12k
    	// becomes 0.
    	String bandwidthStr = "1";

        if (mMeta.get("bandwidth") != null) {
            bandwidthStr = (String)mMeta.get("bandwidth");
        }
        
        if(bandwidthStr != null) {
            try {
                mBandwidth = Integer.valueOf(bandwidthStr);
            } 
            catch (Exception ex) {
            	Log.e(TAG, "Bandwidth value is invalid: " + bandwidthStr);
                mBandwidth = 0;
            }
        }
        else {
        	Log.e(TAG, "Bandwidth value is missing");
        	mBandwidth=0;
        }
    }
    
    /**
     * Expects a Float under duration, so a value of another type throws ClassCastException. A
     * missing value becomes 0.
     */
    private void parseDuration() {
        Float duration;
        duration = (Float) mMeta.get("duration");
        if (duration != null)
        {
        	mDuration = duration.floatValue();
        }
        else {
        	Log.e(TAG, "Duration value is missing");
        	mDuration=0;
        }
    }

    public KeyInfo getKeyInfo() {
        return mKeyInfo;
    }

    public int getMediaSequence() {
        return mMediaSequence;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Byte-range segments that share one URL get distinct keys by appending akSDKRange=size-start.
     * For example, a.ts with rangeSize 1000 and rangeStart 500 gives a.ts?akSDKRange=1000-500.
     * When a ? appears after the first character, & is used instead.
     */
    public String getUrlKey() {
        Long rangeSize = (Long)mMeta.get("rangeSize");
        Long rangeStart = (Long)mMeta.get("rangeStart");
        String url = mUrl;
        if(rangeSize != null && rangeStart != null) {
            if(url.indexOf("?") > 0) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            url = url + "akSDKRange=" + rangeSize + "-" + rangeStart;
        }

        return url;
    }

    /**
     * Builds an inclusive byte range, so rangeStart 500 and rangeSize 1000 give bytes=500-1499.
     * Returns null unless both values are present, and both must be stored as Long.
     */
    public String getRangeHeader() {
        Long rangeSize = (Long)mMeta.get("rangeSize");
        Long rangeStart = (Long)mMeta.get("rangeStart");
        if(rangeSize != null && rangeStart != null) {
            return String.format("bytes=%d-%d", rangeStart, rangeStart+rangeSize-1);
        }

        return null;
    }

    public int getBandwidth() {
        return mBandwidth;
    }

    public float getDuration() {
        return mDuration;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public String getVideoCodec() {
        return mVideoCodec;
    }

    public String getAudioCodec() {
        return mAudioCodec;
    }

    public String getVideoCodecProfile() {
        return mProfile;
    }

    public String getVideoCodecLevel() {
        return mLevel;
    }
    
    public int getVideoResolutionWidth() {
        return mResolutionWidth;
    }

    public int getVideoResolutionHeight() {
        return mResolutionHeight;
    }

    /**
     * Stays false until set, because the constructor never assigns it.
     */
    public boolean forceDiscontinuity() {
        return mForceDiscontinuity;
    }

    public void setForceDiscontinuity(boolean forceDiscontinuity) {
        mForceDiscontinuity = forceDiscontinuity;
    }

    public boolean isSegmentAfterSeek() {
        return mSegmentAfterSeek;
    }

    public void setSegmentAfterSeek(boolean segmentAfterSeek) {
        mSegmentAfterSeek = segmentAfterSeek;
    }

    /**
     * Returns the group id that links this variant to its subtitle renditions, or null when the
     * attribute is absent.
     */
    public String getSubtitleGroupId() {
        if(mMeta.containsKey("subtitles")) {
            return (String)mMeta.get("subtitles");
        }

        return null;
    }

    /**
     * Returns the matching audio group id, compared against AudioGroupInfo.getId, or null when
     * absent.
     */
    public String getAudioGroupId() {
        if(mMeta.containsKey("audio")) {
            return (String)mMeta.get("audio");
        }

        return null;
    }
}
