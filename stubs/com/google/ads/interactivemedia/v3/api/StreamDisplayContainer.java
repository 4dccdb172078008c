// Stand-in for the IMA SDK's StreamDisplayContainer (not served here): a DAI stream's container
// and the player that plays the stitched stream.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public class StreamDisplayContainer extends BaseDisplayContainer {
    private final VideoStreamPlayer mVideoStreamPlayer;

    StreamDisplayContainer(ViewGroup adContainer, VideoStreamPlayer videoStreamPlayer) {
        super(adContainer);
        mVideoStreamPlayer = videoStreamPlayer;
    }

    public VideoStreamPlayer getVideoStreamPlayer() {
        return mVideoStreamPlayer;
    }
}
