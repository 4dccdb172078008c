package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.networking.IAutoRecoveryCallback;
import com.akamai.amp.utils.LogManager;

/**
 * An ads plugin of the player: it is attached to the container and its player, reports to ads
 * listeners and follows the activity's life cycle.
 */
public interface IMAAdsPlugin {

    String getExternalLibVersion();

    IAutoRecoveryCallback getAutoRecoveryCallback();

    void setLog(LogManager.Logs logs);

    void log(String message);

    boolean canPreparePlayback();

    void setVideoPlayerContainer(VideoPlayerContainer container);

    void setVideoPlayerView(VideoPlayerView videoPlayerView);

    void addEventsListener(IAdsComponentListener listener);

    void clearEventsListener();

    void setAdsEnabled(boolean adsEnabled);

    boolean isPluginActive();

    boolean isPluginPlaying();

    void pausePluginContent();

    void resumePluginContent();

    boolean getPlayButtonVisibilityOnAds();

    void onResume(boolean pluginGoingToBePlayed);

    void onPause();

    void onDestroy();

    /** A plugin whose ads are videos played beside or in the content. */
    interface IMAVideoBasedPlugin extends IMAAdsPlugin {

        /** Ads played by the plugin's own player, around the content. */
        boolean isClientSideAds();

        /** Ads stitched into the stream (DAI). */
        boolean isServerSideAds();

        void pauseAd();

        void resumeAd();
    }
}
