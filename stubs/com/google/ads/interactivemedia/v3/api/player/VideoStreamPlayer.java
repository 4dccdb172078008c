// Stand-in for the IMA SDK's VideoStreamPlayer (not served here): the app's player of a DAI
// stream, as the SDK drives it.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer extends ContentProgressProvider {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    void pause();

    void resume();

    int getVolume();

    void seek(long time);

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
