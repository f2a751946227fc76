// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Media that a player prepares. */
public interface MediaSource {

    /**
     * Loads the media and returns its duration in ms. The player calls this on a loading thread.
     *
     * @throws IOException if the media cannot be loaded or parsed; the player reports it as a
     *     source error.
     */
    long load() throws IOException;
}
