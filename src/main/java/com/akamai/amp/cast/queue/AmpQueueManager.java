package com.akamai.amp.cast.queue;

import android.content.Context;

import com.akamai.amp.cast.utils.CastSettings;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The queue of media on the cast device of the current session.
 */
public class AmpQueueManager {

    private final Context mContext;

    AmpQueueManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The session's queue, or null without a session. */
    public MediaQueue getMediaQueue() {
        RemoteMediaClient client = CastSettings.get().getRemoteMediaClient(mContext);
        return client == null ? null : client.getMediaQueue();
    }
}
