/*
 * Lists the events a MediastreamPlayer sends to its listeners. The player calls them on a copy of
 * its callback list, so a callback may add or remove callbacks while one is being dispatched.
 */
package am.mediastre.mediastreamplatformsdkandroid;

import androidx.media3.ui.PlayerView;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import org.json.JSONObject;

/**
 * Events a {@link MediastreamPlayer} reports to its listeners. A Java interface, so that
 * implementers may declare the parameters nullable or not.
 */
public interface MediastreamPlayerCallback {
    void onPlay();

    void onPause();

    /**
     * Sent once per preparePlayer: the flag reset there lets only the first ready state through.
     */
    void onReady();

    void onEnd();

    /**
     * Sent each time buffering starts, including the first load, though the collector times only
     * the later ones as buffering.
     */
    void onBuffering();

    /**
     * Receives player errors, setup failures and any error held until a callback registered; the
     * message may be null.
     */
    void onError(String error);

    void onNext();

    void onPrevious();

    /**
     * Called on every addPlayerCallback, even for a callback that is already in the list.
     */
    void playerViewReady(PlayerView msplayerView);

    void onPlayerClosed();

    void onDismissButton();

    void onPlayerReload();

    void onFullscreen(boolean enteredForPip);

    void offFullscreen();

    void onNewSourceAdded(MediastreamPlayerConfig config);

    void onLocalSourceAdded();

    void onAdEvents(AdEvent.AdEventType type);

    void onAdErrorEvent(AdError error);

    void onConfigChange(MediastreamMiniPlayerConfig config);

    void onCastAvailable(Boolean state);

    void onCastSessionStarting();

    void onCastSessionStarted();

    void onCastSessionStartFailed();

    void onCastSessionEnding();

    void onCastSessionEnded();

    void onCastSessionResuming();

    void onCastSessionResumed();

    void onCastSessionResumeFailed();

    /**
     * This is the only method with a default body, so implementers may leave it out.
     */
    default void onCastSessionSuspended() {
    }

    void onPlaybackErrors(JSONObject error);

    void onEmbedErrors(JSONObject error);

    void onLiveAudioCurrentSongChanged(JSONObject data);
}
