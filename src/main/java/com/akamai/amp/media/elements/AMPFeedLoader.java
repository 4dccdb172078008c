package com.akamai.amp.media.elements;

import android.os.Handler;
import android.os.Looper;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.parser.feed.FeedParser;

/**
 * Downloads a Media RSS feed and hands its first item to the listener on the main thread; null
 * when the feed can't be had or names no media.
 */
public class AMPFeedLoader {

    public interface AMPFeedLoaderListener {
        void feedLoaded(MediaResource media);
    }

    private final AMPFeedLoaderListener mListener;

    public AMPFeedLoader(AMPFeedLoaderListener listener) {
        mListener = listener;
    }

    public void execute(final String feedUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String feed = new StringHttpDownloader().loadFile(feedUrl, null, false);
                MediaResource media = new MediaResource();
                new FeedParser().loadFeedFromString(feed, media);
                final MediaResource result = media.getUrl() != null ? media : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.feedLoaded(result);
                    }
                });
            }
        }, "AMPFeedLoader").start();
    }
}
