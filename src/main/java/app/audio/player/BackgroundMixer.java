/*
 * Decodes each background track whole into memory, then mixes it into outgoing PCM buffers by
 * timestamp. The constructor runs decode for each spec, which drives MediaExtractor and a
 * MediaCodec decoder to collect samples. convert then reshapes them to the mixer's rate and
 * channel count. Specs that throw, have no audio track or yield no samples are left out. mix and
 * release synchronize on the mixer, so release cannot clear the tracks while a mix is reading
 * them, and after release mix returns -1.
 */
package app.audio.player;

import app.media.codec.MediaBuffer;
import app.util.Logger;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Mixes the background music tracks of an export into the video's 16-bit PCM. Each track is
 * decoded once (its musicRangeUs part) and converted to the output sample rate and channel
 * count; it plays during its videoRangeUs on the output timeline (the whole output when null),
 * from the start again when loop is set, at the volume given as its speed.
 */
public class BackgroundMixer {

    /**
     * The PCM layout the mixer works in.
     */
    public static class PcmFormat {
        public final int sampleRate;
        public final int channels;

        public PcmFormat(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    /**
     * One decoded track: interleaved samples in the output format.
     */
    public static class Track {
        public final TrackSpec spec;
        public final short[] samples;

        public Track(TrackSpec spec, short[] samples) {
            this.spec = spec;
            this.samples = samples;
        }
    }

    /**
     * The wait in µs for each dequeue of a decoder input or output buffer.
     */
    public static final long TIMEOUT_US = 10000;

    public final PcmFormat format;
    public final List<Track> tracks = new ArrayList<>();
    public boolean ready;
    public boolean released;

    public BackgroundMixer(List<TrackSpec> specs, int sampleRate, int channels) {
        format = new PcmFormat(sampleRate, channels);
        for (TrackSpec spec : specs) {
            try {
                short[] samples = decode(spec);
                if (samples != null && samples.length > 0) {
                    tracks.add(new Track(spec, samples));
                }
            } catch (Exception e) {
                Logger.error("BackgroundMixer", "cannot decode " + spec + " " + e);
            }
        }
    }

    /**
     * Mixes the music playing at input's time into input's PCM and writes the result to output
     * (which may be the same buffer). Returns the bytes written, or -1 when no track plays then.
     */
    public synchronized int mix(MediaBuffer input, MediaBuffer output) {
        if (released || tracks.isEmpty()) {
            return -1;
        }
        // A little-endian duplicate, so reading the samples leaves input's own position and byte
        // order unchanged. An odd trailing byte is dropped by count.
        ByteBuffer in = input.data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int bytes = in.remaining();
        int count = bytes / 2;
        // Every sample is mixed into this array before output is touched. This is why output may
        // be the same buffer as input.
        short[] mixed = new short[count];
        in.asShortBuffer().get(mixed);
        long timeUs = input.timestampUs;
        boolean any = false;
        for (Track track : tracks) {
            Pair<Long, Long> range = track.spec.videoRangeUs;
            long startUs = range != null ? range.first : 0;
            // A negative range end lets the track play to the end of the output. Outside its range
            // a track adds nothing.
            if (timeUs < startUs || (range != null && range.second >= 0 && timeUs >= range.second)) {
                continue;
            }
            // Offset into the track's interleaved samples. At 1,500,000 µs, with a range starting
            // at 1,000,000, 44100 Hz and 2 channels, this gives frame 22050 and position 44100.
            long frame = (timeUs - startUs) * format.sampleRate / 1000000L;
            long position = frame * format.channels;
            float volume = track.spec.speed;
            int length = track.samples.length;
            for (int i = 0; i < count; i++) {
                long index = position + i;
                // Past the track's end, a looping track wraps to its start. A non-looping track
                // adds nothing for the rest of this buffer.
                if (index >= length) {
                    if (!track.spec.loop) {
                        break;
                    }
                    index %= length;
                }
                // speed scales the track's sample. The sum is clamped to 16 bits, so 30000 + 5000
                // becomes 32767 instead of wrapping.
                int value = mixed[i] + (int) (track.samples[(int) index] * volume);
                mixed[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                any = true;
            }
        }
        // Also returns -1 when tracks exist but none reaches this timestamp, and output is then
        // left unwritten.
        if (!any) {
            return -1;
        }
        ByteBuffer out = output.data;
        out.clear();
        out.order(ByteOrder.LITTLE_ENDIAN);
        // The short view writes without moving out's position, so position and limit are set by
        // hand to expose count * 2 bytes.
        out.asShortBuffer().put(mixed);
        out.position(0).limit(count * 2);
        return count * 2;
    }

    public synchronized void release() {
        released = true;
        ready = false;
        tracks.clear();
    }

    // region decoding

    /**
     * Decodes the spec's music range to PCM in the mixer's format.
     */
    public final short[] decode(TrackSpec spec) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(spec.uri);
            MediaFormat trackFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is decoded. Without one the method returns null and
                // the constructor skips the spec.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    trackFormat = f;
                    break;
                }
            }
            if (trackFormat == null) {
                return null;
            }
            // Without musicRangeUs the whole file is decoded. An end of -1 lets input run until
            // the extractor is exhausted.
            long startUs = spec.musicRangeUs != null ? Math.max(0, spec.musicRangeUs.first) : 0;
            long endUs = spec.musicRangeUs != null ? spec.musicRangeUs.second : -1;
            // The seek lands on a sync sample at or before startUs, so decoding starts early. The
            // output check below drops what comes before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(trackFormat, null, null, 0);
            codec.start();
            // The initial source layout, replaced when the decoder reports its output format.
            // convert applies the last values seen to all collected PCM.
            int sourceRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int sourceChannels = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            ShortList pcm = new ShortList();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // End of stream is queued when the file runs out or the next sample lies
                        // past endUs.
                        if (size < 0 || (endUs >= 0 && time > endUs)) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat out = codec.getOutputFormat();
                    sourceRate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    sourceChannels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    // Empty buffers and samples before startUs are dropped. Output is read as
                    // 16-bit little-endian PCM.
                    if (info.size > 0 && info.presentationTimeUs >= startUs) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        buffer.position(info.offset).limit(info.offset + info.size);
                        ShortBuffer shorts = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        while (shorts.hasRemaining()) {
                            pcm.add(shorts.get());
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only on the output flagged as end of stream.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            return convert(pcm.toArray(), sourceRate, sourceChannels);
        } finally {
            if (codec != null) {
                // An exception from stop is swallowed, so the release of the codec and the
                // extractor still runs.
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Converts interleaved PCM to the mixer's rate (linear interpolation) and channel count (the
     * first channels, or mono copied to all).
     */
    public final short[] convert(short[] source, int sourceRate, int sourceChannels) {
        int frames = source.length / sourceChannels;
        // Scales the frame count by the rate ratio in long arithmetic. For example, 48000 frames
        // at 48000 Hz become 44100 frames at 44100 Hz.
        int outFrames = (int) ((long) frames * format.sampleRate / sourceRate);
        short[] out = new short[outFrames * format.channels];
        for (int f = 0; f < outFrames; f++) {
            // The source position of output frame f. From 48000 to 44100, f = 1 maps to 1.088, so
            // frames 1 and 2 blend with weight 0.088 on frame 2.
            double position = (double) f * sourceRate / format.sampleRate;
            // Both neighbours are clamped to the last frame, so the tail repeats it instead of
            // reading past the end.
            int i0 = Math.min(frames - 1, (int) position);
            int i1 = Math.min(frames - 1, i0 + 1);
            double weight = position - i0;
            for (int c = 0; c < format.channels; c++) {
                // A mono source fills every output channel from channel 0. Source channels beyond
                // the output count are dropped.
                int sc = Math.min(c, sourceChannels - 1);
                double value = source[i0 * sourceChannels + sc] * (1 - weight)
                        + source[i1 * sourceChannels + sc] * weight;
                out[f * format.channels + c] = (short) value;
            }
        }
        return out;
    }

    /**
     * A growable short array.
     */
    public static class ShortList {
        /**
         * Starts at 8192 shorts and doubles when full.
         */
        public short[] data = new short[8192];
        public int size;

        public void add(short value) {
            if (size == data.length) {
                short[] bigger = new short[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, size);
                data = bigger;
            }
            data[size++] = value;
        }

        public short[] toArray() {
            short[] out = new short[size];
            System.arraycopy(data, 0, out, 0, size);
            return out;
        }
    }

    // endregion
}
