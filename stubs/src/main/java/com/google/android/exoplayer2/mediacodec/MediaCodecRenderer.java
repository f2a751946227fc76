// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.mediacodec;

/** Renders through a platform decoder; the stand-in decodes nothing, so it holds just the error. */
public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** Null when no decoder was found for the format. */
        public final String decoderName;

        /**
         * Takes the MIME type directly, while the library's constructors take the Format and read
         * its sampleMimeType.
         */
        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }

    private MediaCodecRenderer() {
    }
}
