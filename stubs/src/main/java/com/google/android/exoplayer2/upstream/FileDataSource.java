// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Reads local files; the stand-in plays only HTTP streams, so it holds just the error type. */
public final class FileDataSource {

    public static class FileDataSourceException extends IOException {
    }

    private FileDataSource() {
    }
}
