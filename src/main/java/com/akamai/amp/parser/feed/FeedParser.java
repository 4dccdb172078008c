/*
 * Fills a MediaResource from the first item of an RSS feed string by walking XML pull events, and
 * resolves dotted paths such as media.title against a MediaResource. Parsing stops when the first
 * item closes. Any parse error is logged and leaves the resource as far as it had been filled.
 */
package com.akamai.amp.parser.feed;

import android.util.Xml;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.utils.LogManager;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a Media RSS feed: the first item's title, its media:content (or enclosure) URL, type and
 * duration, and its media:thumbnail as poster.
 */
public class FeedParser {

    private static final String TAG = "FeedParser";

    /**
     * A null feed does nothing; fields are written as they are met, so a feed that fails midway
     * keeps the fields read before the failure.
     */
    public void loadFeedFromString(String feed, MediaResource resource) {
        if (feed == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(feed));
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Closing the first item ends the parse, so later items never overwrite its
                // fields.
                if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    return;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("item".equals(name)) {
                    inItem = true;
                } else if (!inItem) {
                    continue;
                } else if ("title".equals(name)) {
                    resource.setTitle(parser.nextText().trim());
                } else if (("media:content".equals(name) || "enclosure".equals(name)) && resource.getUrl() == null) {
                    resource.setUrl(parser.getAttributeValue(null, "url"));
                    resource.setMimeType(parser.getAttributeValue(null, "type"));
                    String duration = parser.getAttributeValue(null, "duration");
                    if (duration != null) {
                        // Fractional seconds are cut off, so "12.7" gives 12; a value that is not
                        // a number throws and ends the parse through the catch.
                        resource.setDuration((int) Double.parseDouble(duration));
                    }
                } else if ("media:thumbnail".equals(name) && resource.getPoster() == null) {
                    resource.setPoster(parser.getAttributeValue(null, "url"));
                }
            }
        } catch (Exception e) {
            LogManager.error(TAG, "Feed not read", e);
        }
    }

    /**
     * A property of the media named by a path: media.title, media.url, media.poster,
     * media.duration or media.metadata.NAME; null when there is none.
     */
    public static String getStringPropertyByPath(String path, MediaResource media) {
        // Null arguments or a path without the media. prefix give null.
        if (media == null || path == null || !path.startsWith("media.")) {
            return null;
        }
        String property = path.substring("media.".length());
        if (property.equals("title")) {
            return media.getTitle();
        } else if (property.equals("url")) {
            return media.getUrl();
        } else if (property.equals("poster")) {
            return media.getPoster();
        } else if (property.equals("duration")) {
            // Duration always yields its decimal text, even when the resource holds no real
            // duration.
            return String.valueOf(media.getDuration());
        } else if (property.startsWith("metadata.") && media.getMetadata() != null) {
            Object value = media.getMetadata().opt(property.substring("metadata.".length()));
            // Absent keys and JSON null give null; any other value becomes its text, so the number
            // 5 gives "5".
            return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
        }
        return null;
    }
}
