/*
 * Opens the source last given to setSource, either a path or a file descriptor, with
 * MediaExtractor and builds one MediaInfo per track in container order. For each track, parseTrack
 * selects it alone and reads every sample from the start, collecting presentation times,
 * sync-sample times and total bytes. It then takes duration, bitrate, frame rate and rotation from
 * the format, or derives any missing value from those samples or from MediaMetadataRetriever.
 * parse(String) sets the path first and turns a missing video track or an IOException into
 * ParseException.
 */
package app.media.parser;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import app.media.parser.info.MediaInfo;
import app.player.TrackFormat;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a media file's tracks with {@link MediaExtractor}: for each track its type, duration, format (size,
 * bitrate, frame rate, rotation) and the times of its samples and sync samples.
 */
public class MediaFileParser {

    /**
     * Only one of path and fileDescriptor is set at a time; parse() and readRotation use path when
     * it is non-null, otherwise the descriptor.
     */
    public String path;
    public FileDescriptor fileDescriptor;

    /** Every track of the last parse, in container order. */
    public MediaInfo[] tracks;

    /** The first video track of the last parse, or null. */
    public MediaInfo info;

    public void setSource(String path) {
        this.path = path;
        this.fileDescriptor = null;
    }

    public void setSource(FileDescriptor fd) {
        this.fileDescriptor = fd;
        this.path = null;
    }

    /** Parses the given file; throws when it cannot be read or holds no video track. */
    public void parse(String path) throws ParseException {
        setSource(path);
        try {
            if (parse() == null) {
                throw new ParseException("No video track in " + path);
            }
        } catch (IOException e) {
            throw new ParseException("Cannot parse " + path + ": " + e.getMessage());
        }
    }

    public MediaInfo getMediaInfo() {
        return info;
    }

    public MediaInfo getInfo() {
        return info;
    }

    /** Reads the source set by setSource; returns the first video track (null when there is none). */
    public MediaInfo parse() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path != null) {
                extractor.setDataSource(path);
            } else {
                extractor.setDataSource(fileDescriptor);
            }
            int count = extractor.getTrackCount();
            // Both fields are replaced on every parse, so for a file without video info is left
            // null rather than holding the previous file's track.
            tracks = new MediaInfo[count];
            info = null;
            for (int i = 0; i < count; i++) {
                tracks[i] = parseTrack(extractor, i);
                if (info == null && tracks[i].trackType == MediaInfo.VIDEO_TRACK) {
                    info = tracks[i];
                }
            }
            return info;
        } finally {
            // Released in finally, so the extractor is freed even when setDataSource or a track
            // scan throws.
            extractor.release();
        }
    }

    private MediaInfo parseTrack(MediaExtractor extractor, int index) {
        MediaFormat format = extractor.getTrackFormat(index);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // The track type follows only the mime prefix: video/ or audio/. Anything else, or a
        // missing mime, counts as OTHER_TRACK.
        int type = mime == null ? MediaInfo.OTHER_TRACK
                : mime.startsWith("video/") ? MediaInfo.VIDEO_TRACK
                : mime.startsWith("audio/") ? MediaInfo.AUDIO_TRACK : MediaInfo.OTHER_TRACK;

        // walk the samples of this track: their times, sync flags and total size
        List<Long> frames = new ArrayList<>();
        List<Long> syncs = new ArrayList<>();
        long dataSize = 0;
        // The read buffer starts at the format's max input size (at least 1 byte) or 1 MiB, and it
        // is replaced below whenever a sample is bigger.
        ByteBuffer sample = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 1) : 1024 * 1024);
        extractor.selectTrack(index);
        // Once only this track is selected, seeking to 0 starts the scan at its first sample. The
        // loop ends when the sample track index stops matching or advance fails.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (extractor.getSampleTrackIndex() == index) {
            long time = extractor.getSampleTime();
            frames.add(time);
            if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                syncs.add(time);
            }
            long expected = extractor.getSampleSize();
            if (expected > sample.capacity()) {
                sample = ByteBuffer.allocate((int) expected);
            }
            // Resets the position so readSampleData fills the buffer from the start; a negative
            // size is not counted.
            sample.clear();
            int size = extractor.readSampleData(sample, 0);
            if (size > 0) {
                dataSize += size;
            }
            if (!extractor.advance()) {
                break;
            }
        }
        // Unselecting keeps the next track's scan from seeing this track's samples.
        extractor.unselectTrack(index);

        long[] frameTimes = toArray(frames);
        long[] syncTimes = toArray(syncs);
        // Only the sync times are sorted; the frame times stay in the order they were read, which
        // is decode order.
        Arrays.sort(syncTimes);

        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L;
        // Without a duration key, the latest sample time is used instead. For example, samples at
        // 0, 33333 and 66666 give 66666 us, which is the start of the last sample rather than its
        // end.
        if (durationUs <= 0 && frameTimes.length > 0) {
            long last = 0;
            for (long t : frameTimes) {
                last = Math.max(last, t);
            }
            durationUs = last;
        }

        int bitrate = getInt(format, MediaFormat.KEY_BIT_RATE, -1);
        if (bitrate <= 0 && durationUs > 0) {
            // Average bitrate from the bytes read: 1,000,000 bytes over 2,000,000 us gives
            // 1,000,000 * 8 * 1,000,000 / 2,000,000 = 4,000,000 bits per second.
            bitrate = (int) (dataSize * 8L * 1000000L / durationUs);
        }
        float frameRate = getInt(format, MediaFormat.KEY_FRAME_RATE, -1);
        if (type == MediaInfo.VIDEO_TRACK && frameRate <= 0 && durationUs > 0) {
            // Average frame rate, for video only; for example, 60 samples over 2,000,000 us give
            // 30.
            frameRate = frameTimes.length * 1000000f / durationUs;
        }
        int rotation = getInt(format, MediaFormat.KEY_ROTATION, -1);
        // A value of -1 means the format has no rotation key. For video it is then read from the
        // file's metadata; for other tracks it is clamped to 0 below.
        if (type == MediaInfo.VIDEO_TRACK && rotation < 0) {
            rotation = readRotation();
        }
        // Absent width, height, channel count and sample rate are passed as -1, and an empty or
        // missing mime is passed as "unknown".
        TrackFormat trackFormat = new TrackFormat(String.valueOf(index), TextUtils.isEmpty(mime) ? "unknown" : mime,
                bitrate, getInt(format, MediaFormat.KEY_WIDTH, -1), 0L, getInt(format, MediaFormat.KEY_HEIGHT, -1),
                Math.max(rotation, 0), getInt(format, MediaFormat.KEY_CHANNEL_COUNT, -1), frameRate,
                getInt(format, MediaFormat.KEY_SAMPLE_RATE, -1), -1, null, 0L, null, false, 0, 0);
        trackFormat.mediaFormat = format;
        return new MediaInfo(type, durationUs, trackFormat, new MediaInfo.SampleIndex(syncTimes, frameTimes, dataSize));
    }

    private int readRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(fileDescriptor);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Missing metadata gives 0. A non-numeric value throws NumberFormatException, which is
            // caught below as a RuntimeException and also gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static int getInt(MediaFormat format, String key, int def) {
        return format.containsKey(key) ? format.getInteger(key) : def;
    }

    private static long[] toArray(List<Long> list) {
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /** The file cannot be parsed or has no video track. */
    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }
}
