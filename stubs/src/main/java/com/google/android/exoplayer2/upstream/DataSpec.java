// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** The location of data that a data source reads. */
public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
