// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Reads data over HTTP; the stand-in holds only the errors such a read throws. */
public interface HttpDataSource {

    class HttpDataSourceException extends IOException {

        public final DataSpec dataSpec;

        public HttpDataSourceException(IOException cause, DataSpec dataSpec) {
            super(cause);
            this.dataSpec = dataSpec;
        }

        public HttpDataSourceException(String message, DataSpec dataSpec) {
            super(message);
            this.dataSpec = dataSpec;
        }
    }

    /** The server answered with a status code outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        /**
         * The code survives only in the message, while the library also keeps it in a public
         * responseCode field.
         */
        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec);
        }
    }
}
