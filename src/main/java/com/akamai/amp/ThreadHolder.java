package com.akamai.amp;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when called there, posted otherwise.
 */
public class ThreadHolder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
