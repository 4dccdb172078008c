/*
 * Reads the playlist text line by line, gathering tag attributes into a pending metadata map that
 * goes to the next URI line and is then reset. A URI after #EXT-X-STREAM-INF becomes a variant
 * entry; any other URI becomes a segment numbered from the media sequence and placed at the
 * running sum of earlier durations. Such a segment also carries the current key and any pending
 * discontinuity flag. Each load resets all state, so one instance can be reused, and isValid turns
 * true only when the whole text was read.
 */
package com.akamai.amp.media.hls;

import com.akamai.amp.media.hls.httpdownloaders.ByteArrayHttpDownloader;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Parses an HLS playlist. A master playlist gives its variants and audio renditions; a media
 * playlist gives its segments, with their byte ranges, AES-128 keys and discontinuities.
 * Attribute names are kept in lower case.
 */
public class PlayListParser {
    private static final String TAG = "PlayListParser";

    private final ArrayList<MediaSegmentsInfo> mItems = new ArrayList<MediaSegmentsInfo>();
    private final ArrayList<AudioGroupInfo> mAudioItems = new ArrayList<AudioGroupInfo>();
    private boolean mValid;
    private boolean mMasterPlaylist;
    private boolean mEndList;
    private int mMediaSequence;
    private int mTargetDuration;
    private int mLastHTTPErrorCode;

    /**
     * Every field is reset first so nothing from an earlier load remains; a null body leaves the
     * parser invalid and empty.
     */
    public void load(String url, String data, Hashtable<String, String> cookies) {
        mItems.clear();
        mAudioItems.clear();
        mValid = false;
        mMasterPlaylist = false;
        mEndList = false;
        mMediaSequence = 0;
        mTargetDuration = 0;
        mLastHTTPErrorCode = 0;
        if (data == null) {
            return;
        }
        String[] lines = data.split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
            LogManager.error(TAG, "Not an M3U8 playlist: " + url);
            return;
        }

        // meta collects the tags seen since the last URI. keyInfo persists across segments until
        // the next #EXT-X-KEY, while discontinuity and variant apply only to the next URI.
        Map<String, Object> meta = new HashMap<String, Object>();
        KeyInfo keyInfo = null;
        boolean discontinuity = false;
        boolean variant = false;
        float position = 0;
        long nextRangeStart = 0;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                mMasterPlaylist = true;
                variant = true;
                // Attribute values stay Strings, so bandwidth and similar numbers are stored as
                // text.
                meta.putAll(parseAttributes(line.substring(line.indexOf(':') + 1)));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, Object> attributes = parseAttributes(line.substring(line.indexOf(':') + 1));
                // Only attribute names are lowercased, so the TYPE value must be exactly AUDIO.
                if ("AUDIO".equals(attributes.get("type"))) {
                    mAudioItems.add(new AudioGroupInfo(url, attributes));
                }
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                // A malformed number here throws NumberFormatException out of load, which leaves
                // isValid false.
                mMediaSequence = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                mTargetDuration = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(line.indexOf(':') + 1);
                int comma = value.indexOf(',');
                // The title after the comma is dropped, so "#EXTINF:9.5,intro" stores 9.5f.
                meta.put("duration", Float.valueOf(comma >= 0 ? value.substring(0, comma) : value));
            } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                String[] range = line.substring(line.indexOf(':') + 1).trim().split("@");
                long size = Long.parseLong(range[0]);
                // Without an @offset the range starts where the previous one ended: "1000@0"
                // followed by "500" gives starts 0 and 1000.
                long start = range.length > 1 ? Long.parseLong(range[1]) : nextRangeStart;
                meta.put("rangeSize", size);
                meta.put("rangeStart", start);
                nextRangeStart = start + size;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                keyInfo = loadKey(url, parseAttributes(line.substring(line.indexOf(':') + 1)), cookies);
                // A non-zero HTTP code from the key download ends parsing early, so the playlist
                // stays invalid and the code can be read from getLastHTTPErrorCode.
                if (mLastHTTPErrorCode != 0) {
                    return;
                }
            } else if (line.startsWith("#EXT-X-DISCONTINUITY") && !line.startsWith("#EXT-X-DISCONTINUITY-")) {
                discontinuity = true;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                mEndList = true;
            } else if (!line.startsWith("#")) {
                String itemUrl = Utils.makeAbsoluteUrl(url, line);
                MediaSegmentsInfo item;
                if (variant) {
                    // A variant entry gets no key and passes its list index where a segment passes
                    // its start second.
                    item = new MediaSegmentsInfo(meta, itemUrl, 0, mItems.size(), null, true);
                } else {
                    // With MEDIA-SEQUENCE 100 the third segment gets sequence 102. The running
                    // position is truncated for each segment, so with two 9.5-second segments
                    // before it, the third starts at 19.
                    item = new MediaSegmentsInfo(meta, itemUrl, mMediaSequence + mItems.size(), (int) position, keyInfo, false);
                    item.setForceDiscontinuity(discontinuity);
                    position += item.getDuration();
                }
                mItems.add(item);
                // Per-URI state is reset so that tags apply only to the URI that follows them.
                meta = new HashMap<String, Object>();
                discontinuity = false;
                variant = false;
            }
        }
        mValid = true;
    }

    private KeyInfo loadKey(String url, Map<String, Object> attributes, Hashtable<String, String> cookies) {
        // Any other METHOD, including NONE, yields no key, so the following segments carry a null
        // KeyInfo.
        if (!"AES-128".equals(attributes.get("method"))) {
            return null;
        }
        ByteArrayHttpDownloader downloader = new ByteArrayHttpDownloader();
        downloader.setCookies(cookies);
        // The key URI is resolved against the playlist URL and fetched with the session cookies.
        byte[] key = downloader.loadFile(Utils.makeAbsoluteUrl(url, (String) attributes.get("uri")), null, false);
        if (key == null) {
            mLastHTTPErrorCode = downloader.getLastHttpResponseCode();
            LogManager.error(TAG, "Failed to load key. HTTP code: " + mLastHTTPErrorCode);
            return null;
        }
        byte[] iv = null;
        String ivText = (String) attributes.get("iv");
        if (ivText != null) {
            // Two hex digits fill each byte, up to 16 bytes, and a shorter value leaves the
            // remaining bytes zero. For example "0x0A0B" gives 10, 11 and fourteen zeros, while
            // non-hex digits throw.
            String hex = ivText.startsWith("0x") || ivText.startsWith("0X") ? ivText.substring(2) : ivText;
            iv = new byte[16];
            for (int i = 0; i < 16 && 2 * i + 2 <= hex.length(); i++) {
                iv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return new KeyInfo(key, iv);
    }

    /**
     * Splits NAME=value pairs on commas and lowercases the names. Quoted values lose their quotes
     * and may hold commas, so BANDWIDTH=800000,CODECS="avc1,mp4a" gives bandwidth "800000" and
     * codecs "avc1,mp4a". A quote left open runs to the end of the text.
     */
    private static Map<String, Object> parseAttributes(String list) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        int i = 0;
        while (i < list.length()) {
            int equals = list.indexOf('=', i);
            if (equals < 0) {
                break;
            }
            String name = list.substring(i, equals).trim().toLowerCase();
            int end;
            String value;
            if (equals + 1 < list.length() && list.charAt(equals + 1) == '"') {
                int close = list.indexOf('"', equals + 2);
                if (close < 0) {
                    close = list.length();
                }
                value = list.substring(equals + 2, close);
                end = list.indexOf(',', close);
            } else {
                end = list.indexOf(',', equals);
                value = list.substring(equals + 1, end < 0 ? list.length() : end).trim();
            }
            attributes.put(name, value);
            if (end < 0) {
                break;
            }
            i = end + 1;
        }
        return attributes;
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isMasterPlaylist() {
        return mMasterPlaylist;
    }

    public void clearItems() {
        mItems.clear();
    }

    /** Adds a variant known only by its URL and bandwidth. */
    public void addVariant(String url, int bandwidth) {
        Map<String, Object> meta = new HashMap<String, Object>();
        // Stored as text to match the String values that parseAttributes produces.
        meta.put("bandwidth", String.valueOf(bandwidth));
        mItems.add(new MediaSegmentsInfo(meta, url, 0, mItems.size(), null, true));
    }

    /**
     * Returns the list itself, not a copy, so callers see later loads and clearItems.
     */
    public ArrayList<MediaSegmentsInfo> items() {
        return mItems;
    }

    public ArrayList<AudioGroupInfo> audioItems() {
        return mAudioItems;
    }

    public int getLastHTTPErrorCode() {
        return mLastHTTPErrorCode;
    }

    boolean isEndList() {
        return mEndList;
    }

    int getTargetDuration() {
        return mTargetDuration;
    }
}
