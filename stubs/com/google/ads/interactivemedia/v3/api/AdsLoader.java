// Stand-in for the IMA SDK's AdsLoader (com.google.ads.interactivemedia.v3, not served here).
// requestAds fetches the ad tag and reads the linear in-line ads of its VAST response (id, title,
// description, duration); the listeners then get, on the main thread, an ads manager over those
// ads, or an error when the tag can't be had or holds no ad. Nothing else of VAST is read.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {
    private final BaseDisplayContainer mContainer;
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    AdsLoader(BaseDisplayContainer container) {
        mContainer = container;
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AdsManager.LinearAd> ads = null;
                String error;
                try {
                    ads = readVast(download(request.getAdTagUrl(), (int) request.getVastLoadTimeout()));
                    error = ads.isEmpty() ? "VAST response has no ads" : null;
                } catch (Exception e) {
                    error = "Ad tag not loaded: " + e;
                }
                final List<AdsManager.LinearAd> loaded = ads;
                final String failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                                listener.onAdError(new AdErrorEvent(new AdError(failure)));
                            }
                        } else {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(loaded));
                            for (AdsLoadedListener listener : mLoadedListeners) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    }
                });
            }
        }, "AdsLoader").start();
    }

    private static String download(String url, int timeoutMs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (timeoutMs > 0) {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static List<AdsManager.LinearAd> readVast(String vast) throws Exception {
        List<AdsManager.LinearAd> ads = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vast));
        String id = null;
        String title = null;
        String description = null;
        double duration = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Every Ad element becomes an ad here, a Wrapper too, and its VASTAdTagURI is
                // never fetched, unlike IMA, which follows the wrapper to the response it points
                // to.
                if ("Ad".equals(name)) {
                    id = parser.getAttributeValue(null, "id");
                    title = null;
                    description = null;
                    duration = 0;
                } else if ("AdTitle".equals(name)) {
                    title = parser.nextText().trim();
                } else if ("Description".equals(name)) {
                    description = parser.nextText().trim();
                } else if ("Duration".equals(name)) {
                    duration = seconds(parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                ads.add(new AdsManager.LinearAd(id, title, description, duration));
            }
        }
        return ads;
    }

    /** "hh:mm:ss" or "hh:mm:ss.mmm" in seconds. */
    private static double seconds(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }
}
