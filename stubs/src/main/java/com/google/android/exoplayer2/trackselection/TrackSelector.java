// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Chooses the tracks the player renders; the player calls it once the media is prepared. */
public abstract class TrackSelector {

    /**
     * The library's version also takes the renderers' capabilities.
     */
    public abstract TrackSelectionArray selectTracks(TrackGroupArray trackGroups);
}
