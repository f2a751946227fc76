// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HLS stream. Loading fetches its playlist over HTTP: a master playlist leads to its first
 * variant, and the duration is the sum of the media playlist's #EXTINF segment durations. The
 * segments themselves are not fetched, since nothing is decoded.
 */
public final class HlsMediaSource implements MediaSource {

    private static final int TIMEOUT_MS = 8000;

    private final Uri uri;

    /**
     * Takes only the URI, while the library's constructor also takes a DataSource.Factory to read
     * through, plus an event handler and listener.
     */
    public HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        String[] lines = fetch(uri.toString()).split("\r?\n");
        boolean variantFollows = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantFollows = true;
            } else if (variantFollows && !line.trim().isEmpty() && !line.startsWith("#")) {
                // A master playlist: its first variant's URI is relative to the master's.
                lines = fetch(new URL(new URL(uri.toString()), line.trim()).toString()).split("\r?\n");
                break;
            }
        }
        double durationSec = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    durationSec += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } catch (NumberFormatException e) {
                    throw new ParserException(e);
                }
            }
        }
        return (long) (durationSec * 1000);
    }

    private static String fetch(String url) throws IOException {
        DataSpec dataSpec = new DataSpec(Uri.parse(url));
        HttpURLConnection connection = null;
        String body;
        try {
            // The playlist is read through HttpURLConnection here, not through a DataSource as in
            // the library.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new HttpDataSource.InvalidResponseCodeException(responseCode, dataSpec);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            body = out.toString("UTF-8");
        } catch (HttpDataSource.HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!body.startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header.");
        }
        return body;
    }
}
