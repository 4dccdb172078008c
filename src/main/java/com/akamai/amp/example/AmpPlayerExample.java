package com.akamai.amp.example;

import android.view.ViewGroup;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.utils.LogManager;

/**
 * Example of the player library: a container added to a parent view plays a stream with the Exo
 * engine under the app's licence once the container has made its engine and the resource.
 */
public final class AmpPlayerExample {

    private AmpPlayerExample() {
    }

    public static VideoPlayerContainer play(ViewGroup parent, String url, final String license) {
        final VideoPlayerContainer container = new VideoPlayerContainer(parent.getContext());
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
                container.getVideoPlayer().setLicense(license);
            }

            @Override
            public void onResourceReady(MediaResource mediaResource) {
                container.getVideoPlayer().play(mediaResource);
            }

            @Override
            public void onResourceError(ErrorType error, Exception exception) {
                LogManager.error("AmpPlayerExample", error + ": " + exception);
            }
        });
        container.setDefaultMode(VideoPlayerContainer.MODE_EXO);
        container.prepareResource(url);
        return container;
    }
}
