/*
 * An ImageView that downloads a poster on a new background thread, decodes it into a bitmap and
 * sets it on the main thread.
 */
package com.akamai.amp.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.akamai.amp.media.hls.httpdownloaders.ByteArrayHttpDownloader;

/**
 * The still image shown over the player until the video is ready.
 */
public class Poster extends ImageView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Poster(Context context) {
        super(context);
        // FIT_CENTER keeps the whole image visible at its own aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void loadPoster(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] image = new ByteArrayHttpDownloader().loadFile(url, null, false);
                // A failed download or bytes that do not decode leave the current image unchanged.
                final Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
                if (bitmap != null) {
                    // Views may only be changed on the main thread, so the bitmap is handed over
                    // through the main-looper handler.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "Poster").start();
    }
}
