// Stand-in for the IMA SDK's AdsManager (com.google.ads.interactivemedia.v3, not served here).
// It walks through the ads the loader read as one preroll break, with no media played: init
// announces the first ad (LOADED); start pauses the content and, for each ad, reports it loaded,
// started, its quartiles and completion (once, however often start is called), then resumes the content and reports all ads done.
// Events reach the listeners one by one on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager implements BaseManager {
    private final List<LinearAd> mAds;
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;
    private boolean mDestroyed;

    AdsManager(List<LinearAd> ads) {
        mAds = ads;
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).mPosition = i + 1;
            ads.get(i).mTotal = ads.size();
        }
    }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    @Override
    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    @Override
    public void init(AdsRenderingSettings settings) {
        post(AdEvent.AdEventType.LOADED, mAds.get(0));
    }

    /** Plays the break once; later calls, as on each ad's LOADED, change nothing. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, null);
        for (int i = 0; i < mAds.size(); i++) {
            LinearAd ad = mAds.get(i);
            if (i > 0) {
                post(AdEvent.AdEventType.LOADED, ad);
            }
            post(AdEvent.AdEventType.STARTED, ad);
            post(AdEvent.AdEventType.FIRST_QUARTILE, ad);
            post(AdEvent.AdEventType.MIDPOINT, ad);
            post(AdEvent.AdEventType.THIRD_QUARTILE, ad);
            post(AdEvent.AdEventType.COMPLETED, ad);
        }
        post(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null);
        post(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void post(final AdEvent.AdEventType type, final Ad ad) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                AdEvent event = new AdEvent() {
                    @Override
                    public AdEventType getType() {
                        return type;
                    }

                    @Override
                    public Ad getAd() {
                        return ad;
                    }

                    @Override
                    public Map<String, String> getAdData() {
                        return null;
                    }
                };
                for (AdEvent.AdEventListener listener : new ArrayList<>(mEventListeners)) {
                    listener.onAdEvent(event);
                }
            }
        });
    }

    /** A linear ad of the VAST response, in a preroll break. */
    static final class LinearAd implements Ad, AdPodInfo {
        private final String mId;
        private final String mTitle;
        private final String mDescription;
        private final double mDuration;
        private int mPosition;
        private int mTotal;

        LinearAd(String id, String title, String description, double duration) {
            mId = id;
            mTitle = title;
            mDescription = description;
            mDuration = duration;
        }

        @Override
        public String getAdId() {
            return mId;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }

        @Override
        public String getContentType() {
            return "video/mp4";
        }

        @Override
        public String getSurveyUrl() {
            return null;
        }

        @Override
        public double getDuration() {
            return mDuration;
        }

        @Override
        public AdPodInfo getAdPodInfo() {
            return this;
        }

        @Override
        public int getAdPosition() {
            return mPosition;
        }

        @Override
        public int getTotalAds() {
            return mTotal;
        }

        @Override
        public int getPodIndex() {
            return 0;
        }

        @Override
        public double getMaxDuration() {
            return -1;
        }
    }
}
