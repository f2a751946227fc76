// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): the app uses it only as a type.
package com.google.android.exoplayer2.source;

/** The track groups of the prepared media, handed to onTracksChanged. */
public final class TrackGroupArray {
}
