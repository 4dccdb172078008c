/*
 * Turns ExoPlayer's playback exception into this API's own: it keeps the message, reduces the type
 * to source, renderer or unexpected, and keeps a cause that the three typed getters hand back. An
 * HTTP response-code failure becomes this API's InvalidResponseCodeException with the same code.
 */
package com.akamai.amp.exoplayer2;

import com.akamai.amp.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

/**
 * A playback failure of ExoPlayer, sorted by type: 0 source, 1 renderer, 2 unexpected.
 */
public class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(com.google.android.exoplayer2.ExoPlaybackException error) {
        super(error.getMessage(), cause(error));
        switch (error.type) {
            case com.google.android.exoplayer2.ExoPlaybackException.TYPE_SOURCE:
                type = TYPE_SOURCE;
                break;
            case com.google.android.exoplayer2.ExoPlaybackException.TYPE_RENDERER:
                type = TYPE_RENDERER;
                break;
            // Every other ExoPlayer type is reported as unexpected.
            default:
                type = TYPE_UNEXPECTED;
                break;
        }
    }

    /** The failure's cause, an HTTP error code kept as this API's own exception. */
    private static Throwable cause(com.google.android.exoplayer2.ExoPlaybackException error) {
        // With no cause, the ExoPlayer exception itself becomes the cause, so getCause never
        // returns null; e.g. a 404 from the HTTP source becomes InvalidResponseCodeException with
        // responseCode 404 and the original as its cause.
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
            return new HttpDataSource.InvalidResponseCodeException(
                    ((com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) cause).responseCode, cause);
        }
        return cause;
    }

    public IOException getSourceException() {
        // Never null: a cause that is not an IOException is wrapped in a new one.
        return getCause() instanceof IOException ? (IOException) getCause() : new IOException(getCause());
    }

    public Exception getRendererException() {
        return getCause() instanceof Exception ? (Exception) getCause() : this;
    }

    public RuntimeException getUnexpectedException() {
        return getCause() instanceof RuntimeException ? (RuntimeException) getCause() : new RuntimeException(getCause());
    }
}
