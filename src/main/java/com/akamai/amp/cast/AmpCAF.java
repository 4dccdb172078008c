/*
 * Assembles an AmpCastManager: the Builder creates a CastHandler from the given Context as soon as
 * it is constructed. Each with... method then passes one listener, container or setting either to
 * that handler or to the shared CastSettings singleton, and returns the builder for chaining. No
 * listener is registered with the Cast framework here; the handler does that later, in
 * onForeground.
 */
package com.akamai.amp.cast;

import android.app.Activity;
import android.content.Context;

import com.akamai.amp.cast.queue.AmpQueueManager;
import com.akamai.amp.cast.queue.QueueProvider;
import com.akamai.amp.cast.utils.CastSettings;
import com.akamai.amp.media.VideoPlayerContainer;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class AmpCAF {

    public static class Builder {
        Context context;
        AmpCastManager ampCastManager;
        AmpQueueManager ampQueueManager;

        public Builder(Context context) {
            this.context = context;
            this.ampCastManager = new CastHandler(context);
        }

        public Builder withSessionManagerListener(SessionManagerListener sessionManagerListener){
            ampCastManager.setSessionManagerListener(sessionManagerListener);
            return this;
        }

        public Builder withRemoteMediaClientCallback(RemoteMediaClient.Callback remoteMediaClientCallback) {
            ampCastManager.setRemoteMediaClientCallback(remoteMediaClientCallback);
            return this;
        }

        public Builder withCastStateListener(CastStateListener castStateListener) {
            ampCastManager.setCastStateListener(castStateListener);
            return this;
        }

        /**
         * The app id and target activity are stored in CastSettings rather than on the handler, so
         * any code that reads CastSettings sees them, not only this builder's handler.
         */
        public Builder withAppId(String appId) {
            CastSettings.get().setAppId(appId);
            return this;
        }

        public Builder withVideoPlayerContainer(VideoPlayerContainer videoplayerContainer){
            ampCastManager.setVideoplayerContainer(videoplayerContainer);
            return this;
        }

        public Builder withOTTDeviceEventsListener(OTTDeviceEventsListener OTTDeviceEventsListener){
            ampCastManager.setOTTDeviceEventsListener(OTTDeviceEventsListener);
            return this;
        }

        public Builder withTargetActivity(Class<? extends Activity> activity) {
            CastSettings.get().setTargetActivity(activity);
            return this;
        }

        /**
         * The queue manager comes from QueueProvider.getInstance. Passing false, or using a
         * builder made with a null context, leaves the handler without one, so its getQueueManager
         * returns null.
         */
        public Builder withQueue(boolean queueEnabled) {
            if(context != null && queueEnabled) {
                ampQueueManager = QueueProvider.getInstance(context);
                ampCastManager.setQueueManager(ampQueueManager);
            }
            return this;
        }

        /**
         * Returns the handler created in the constructor, so repeated calls return the same
         * instance, and with... calls made after build still change it.
         */
        public AmpCastManager build(){
            return ampCastManager;
        }
    }
}
