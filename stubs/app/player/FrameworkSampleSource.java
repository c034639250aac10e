/*
 * Replacement for ExoPlayer 1.5.5's FrameworkSampleSource (the app's modified fork, which no
 * registry serves; new FrameworkSampleSource(path) is fork-only): names the media, which ExoPlayerImplInternal hands to
 * android.media.MediaPlayer, and reads its track formats with android.media.MediaExtractor.
 */
package app.player;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens the named path, or the URI with its headers, for MediaPlayer and for format reads. Unlike
 * ExoPlayer 1.x's FrameworkSampleSource it reads no samples and keeps no extractor: each
 * readFormats call opens and releases a new MediaExtractor.
 */
public final class FrameworkSampleSource {

    public final Context context;
    public final Uri uri;
    public final Map<String, String> headers;
    public final String path;

    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        this.path = null;
    }

    public FrameworkSampleSource(String path) {
        this.context = null;
        this.uri = null;
        this.headers = null;
        this.path = path;
    }

    /** True when the media comes over the network, so its buffered position is reported by the player. */
    public boolean isNetwork() {
        String scheme = path != null ? Uri.parse(path).getScheme() : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void setDataSource(MediaPlayer mediaPlayer) throws IOException {
        if (path != null) {
            mediaPlayer.setDataSource(path);
        } else {
            mediaPlayer.setDataSource(context, uri, headers);
        }
    }

    /** The formats of the tracks whose mime type starts with typePrefix ("video/", "audio/", "text/"). */
    public TrackFormat[] readFormats(String typePrefix) {
        List<TrackFormat> formats = new ArrayList<>();
        if (typePrefix == null) {
            return new TrackFormat[0];
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path != null) {
                extractor.setDataSource(path);
            } else {
                extractor.setDataSource(context, uri, headers);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith(typePrefix)) {
                    continue;
                }
                List<byte[]> initializationData = new ArrayList<>();
                for (int j = 0; format.containsKey("csd-" + j); j++) {
                    ByteBuffer csd = format.getByteBuffer("csd-" + j);
                    byte[] data = new byte[csd.remaining()];
                    csd.duplicate().get(data);
                    initializationData.add(data);
                }
                TrackFormat trackFormat = new TrackFormat(Integer.toString(i), mime,
                        intOf(format, MediaFormat.KEY_BIT_RATE), intOf(format, MediaFormat.KEY_WIDTH), Long.MAX_VALUE,
                        intOf(format, MediaFormat.KEY_HEIGHT), intOf(format, MediaFormat.KEY_ROTATION),
                        intOf(format, MediaFormat.KEY_CHANNEL_COUNT),
                        format.getNumber(MediaFormat.KEY_FRAME_RATE, -1).floatValue(),
                        intOf(format, MediaFormat.KEY_SAMPLE_RATE), intOf(format, MediaFormat.KEY_PCM_ENCODING),
                        format.getString(MediaFormat.KEY_LANGUAGE, null), 0L, initializationData, false,
                        intOf(format, MediaFormat.KEY_ENCODER_DELAY), intOf(format, MediaFormat.KEY_ENCODER_PADDING));
                trackFormat.mediaFormat = format;
                formats.add(trackFormat);
            }
        } catch (IOException e) {
            // An unreadable source has no known tracks; MediaPlayer reports its own error.
        } finally {
            extractor.release();
        }
        return formats.toArray(new TrackFormat[0]);
    }

    private static int intOf(MediaFormat format, String key) {
        return format.getNumber(key, -1).intValue();
    }
}
