// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Maps the prepared tracks to the player's renderers. The stand-in's renderers decode nothing, so
 * they accept the video and audio of any format.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private MappedTrackInfo() {
        }

        public int getTrackTypeRendererSupport(int trackType) {
            // Video and audio report playable even when the media holds no such track, while the
            // library reports NO_TRACKS then.
            return trackType == C.TRACK_TYPE_VIDEO || trackType == C.TRACK_TYPE_AUDIO
                    ? RENDERER_SUPPORT_PLAYABLE_TRACKS : RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    @Override
    public TrackSelectionArray selectTracks(TrackGroupArray trackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo();
        return new TrackSelectionArray();
    }

    /** Null until the player has prepared its media. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }
}
