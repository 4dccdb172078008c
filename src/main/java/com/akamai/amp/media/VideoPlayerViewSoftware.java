/*
 * Adapts the VideoPlayerView API to one PlayerRenderer. initialize builds it, installs it with
 * setRenderer and forwards its events to this view's listeners, and almost every later call is
 * delegated to it, with unit changes where the two APIs differ. play and playAudio let the base
 * class run first and then hand the resource to the renderer, unless shouldAllowPlayback refuses.
 * Every delegating method dereferences mRenderer, so initialize must have run before any of them.
 */
package com.akamai.amp.media;

import android.content.Context;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.utils.LicenseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Software engine: the native player library decodes the stream and PlayerRenderer draws it.
 * Android 6 and above get the hardware advanced engine instead.
 */
public class VideoPlayerViewSoftware extends VideoPlayerView {

    private PlayerRenderer mRenderer;

    public VideoPlayerViewSoftware(Context context, LicenseManager licenseManager) {
        super(context, licenseManager);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        mRenderer = new PlayerRenderer(context);
        // The listener returns what fireEvent and fireExtendedEvent return, so an answer from this
        // view's listeners goes back to the renderer as its answer.
        mRenderer.addEventsListener(new IPlayerEventsListener() {
            @Override
            public boolean onPlayerEvent(int eventType) {
                return fireEvent(eventType);
            }

            @Override
            public boolean onPlayerExtendedEvent(int eventType, int param1, int param2) {
                return fireExtendedEvent(eventType, param1, param2);
            }
        });
        setRenderer(mRenderer);
    }

    @Override
    public void play(MediaResource mediaResource, int startTimeMs) {
        // The base class handles the call first, and only then is the renderer started as video;
        // playAudio differs only by passing audioOnly true.
        super.play(mediaResource, startTimeMs);
        playInternal(mediaResource, false, startTimeMs);
    }

    @Override
    public void playAudio(MediaResource mediaResource, int startTimeMs) {
        super.playAudio(mediaResource, startTimeMs);
        playInternal(mediaResource, true, startTimeMs);
    }

    private void playInternal(MediaResource mediaResource, boolean audioOnly, int startPosition) {
        // When shouldAllowPlayback says no, the call ends here and the renderer gets neither the
        // resource nor the URL.
        if (!shouldAllowPlayback()) {
            return;
        }
        // The resource and progress bar are handed over before playUrl, so they are in place when
        // the renderer starts on the URL.
        mRenderer.setMediaResource(mediaResource);
        mRenderer.setProgressBarControl(mProgressBar);
        mRenderer.playUrl(mediaResource.getResourceUrl(), audioOnly, startPosition);
    }

    @Override
    public void stop() {
        super.stop();
        mRenderer.stop();
    }

    @Override
    public void onDestroy() {
        // The renderer is torn down before the base class, the reverse of stop, which runs the
        // base class first.
        mRenderer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void resume() {
        mRenderer.resume();
    }

    @Override
    public void pause() {
        mRenderer.pause();
    }

    @Override
    public void mute() {
        mRenderer.mute();
    }

    @Override
    public void unmute() {
        mRenderer.unmute();
    }

    @Override
    public double getRebufferingTime() {
        return mRenderer.getRebufferingTime();
    }

    @Override
    public int getRebuffers() {
        return mRenderer.getRebuffers();
    }

    @Override
    public int getBitratesSwitchesDown() {
        return mRenderer.getBitratesSwitchesDown();
    }

    @Override
    public int getBitratesSwitchesUp() {
        return mRenderer.getBitratesSwitchesUp();
    }

    @Override
    public long getBytesLoaded() {
        return mRenderer.getBytesLoaded();
    }

    @Override
    public boolean isSeeking() {
        return mRenderer.isSeeking();
    }

    @Override
    public int getStreamDuration() {
        return mRenderer.getDuration();
    }

    @Override
    public String getStreamsInfo() {
        return mRenderer.getStreamsInfo();
    }

    @Override
    public int getBufferingPercentage() {
        // The cast narrows the renderer's value to int, dropping rather than rounding any
        // fraction.
        return (int) mRenderer.getBufferingPercentage();
    }

    @Override
    public boolean isPaused() {
        return mRenderer.isPaused();
    }

    @Override
    public boolean isLive() {
        return mRenderer.isLive();
    }

    @Override
    public void setFullScreen(boolean enable) {
        setFullScreenMode(enable ? FULLSCREEN_MODE_TOTAL : FULLSCREEN_MODE_NONE);
    }

    @Override
    public void setFullScreenMode(int mode) {
        // Any mode other than FULLSCREEN_MODE_NONE counts as full screen, so the renderer toggles
        // only when on/off really changes; going from one non-none mode to another only records
        // the new mode.
        if ((mode != FULLSCREEN_MODE_NONE) != mRenderer.isFullScreen()) {
            mRenderer.toggleFullscreen();
        }
        mFullscreenMode = mode;
        // Event 12 is fired on every call, even when the renderer was not toggled.
        fireEvent(12);
    }

    @Override
    public boolean isPlaying() {
        return mRenderer.isPlaying();
    }

    @Override
    public int getCurrentStreamPosition() {
        return (int) mRenderer.getTimePosition();
    }

    @Override
    public long getCurrentStreamPositionMS() {
        // Scales the renderer's position, which seek(long) treats as seconds, by 1000: a position
        // of 12 gives 12000 ms.
        return (long) (mRenderer.getTimePosition() * 1000);
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        return mRenderer.getTimePositionAsDate();
    }

    @Override
    public long getCurrentPositionPeriodInMillis() {
        return getCurrentStreamPositionMS();
    }

    @Override
    public void seek(int newVideoPosition) {
        mRenderer.seekInternal(newVideoPosition, 0);
    }

    @Override
    public void seek(long newVideoPosition) {
        // Milliseconds become whole seconds by integer division, so 12999 ms seeks to 12 s.
        mRenderer.seekInternal((int) (newVideoPosition / 1000), 0);
    }

    @Override
    public void seekToLive() {
        mRenderer.seekToLive();
    }

    @Override
    public long getDVRLength() {
        return mRenderer.getDVRLength();
    }

    @Override
    public int getPositionInDVR() {
        return getCurrentStreamPosition();
    }

    @Override
    public long fromUTC(int utcValue) {
        // start is the date of the current position; its epoch seconds minus the current stream
        // position give the UTC second of stream position 0. With a date at 1000100 s and position
        // 100 that origin is 1000000, so fromUTC(1000030) returns 30; without a date the value
        // comes back unchanged.
        Date start = mRenderer.getTimePositionAsDate();
        return start == null ? utcValue : utcValue - (start.getTime() / 1000 - getCurrentStreamPosition());
    }

    @Override
    public long toUTC(int currentDVRValue) {
        Date start = mRenderer.getTimePositionAsDate();
        // The inverse of fromUTC: the origin plus the DVR value, so in the same example toUTC(30)
        // gives 1000030.
        return start == null ? currentDVRValue : start.getTime() / 1000 - getCurrentStreamPosition() + currentDVRValue;
    }

    @Override
    public boolean isError() {
        return mRenderer.isError();
    }

    @Override
    public void setBitrateToPlay(int bitrateToPlay) {
        mRenderer.setBitrateToPlay(bitrateToPlay);
    }

    @Override
    public void setMaxBitrate(int bitrate) {
        mRenderer.setMaxBitrate(bitrate);
    }

    @Override
    public long getCurrentBitrate() {
        return mRenderer.getCurrentBitrate();
    }

    @Override
    public boolean isFinished() {
        return mRenderer.isFinished();
    }

    @Override
    public boolean isAudioOnly() {
        return mRenderer.isAudioOnly();
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        return new ArrayList<QualityLevel>();
    }

    @Override
    public void setQualityLevel(int streamIndex) {
        mRenderer.setVideoQuality(streamIndex);
    }

    @Override
    public void switchAudioTrack(int streamIndex) {
    }

    @Override
    public TrackGroupArray getAvailableAudioTracks() {
        return null;
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return 0;
    }

    @Override
    public void switchBitrateDown() {
        mRenderer.switchBitrateDown();
    }

    @Override
    public void switchBitrateUp() {
        mRenderer.switchBitrateUp();
    }

    @Override
    public int getBitrateByIndex(int streamIndex) {
        return mRenderer.getBitrateByIndex(streamIndex);
    }

    @Override
    public int getBitratesCount() {
        return mRenderer.getBitratesCount();
    }

    @Override
    public int getIndexByBitrate(int bitrate) {
        return mRenderer.getIndexByBitrate(bitrate);
    }

    @Override
    public void setStartingBitrateIndex(int indexBitrate) {
        // The index is turned into a bitrate with getBitrateByIndex and applied through
        // setBitrateToPlay, the same path as a direct bitrate request.
        mRenderer.setBitrateToPlay(mRenderer.getBitrateByIndex(indexBitrate));
    }

    @Override
    public void setManualSwitching(boolean isManualSwitching) {
        mRenderer.setManualSwithing(isManualSwitching);
    }

    @Override
    public void setNetSessionMode(int mode) {
        mRenderer.setNetSessionMode(mode);
    }

    @Override
    public void setVideoBufferSize(int bufferSize) {
        // The buffer size reaches the renderer as its rebuffering size.
        mRenderer.setRebufferingSize(bufferSize);
    }
}
