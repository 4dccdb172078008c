package com.akamai.amp.exoplayer2.upstream;

import java.io.IOException;

/**
 * HTTP data source failures.
 */
public interface HttpDataSource {

    /** The server answered with an error code. */
    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, Throwable cause) {
            super("Response code: " + responseCode, cause);
            this.responseCode = responseCode;
        }
    }
}
