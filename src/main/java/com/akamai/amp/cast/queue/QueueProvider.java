/*
 * Hands out one AmpQueueManager, made on the first call and kept for the process; the context of
 * any later call is ignored.
 */
package com.akamai.amp.cast.queue;

import android.content.Context;

/**
 * The one queue manager of the process.
 */
public class QueueProvider {

    private static AmpQueueManager sInstance;

    public static synchronized AmpQueueManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AmpQueueManager(context);
        }
        return sInstance;
    }
}
