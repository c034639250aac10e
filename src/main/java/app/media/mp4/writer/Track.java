package app.media.mp4.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * One track of an MP4 being written by {@link Mp4Muxer}/{@link Mp4Writer}: its format (mime, size or sample
 * rate and channels, codec specific data) and its sample tables — sample sizes (stsz), sync samples (stss),
 * time-to-sample runs (stts), sample-to-chunk runs (stsc) and chunk offsets (stco/co64).
 */
public class Track implements Mp4Writer.Sample {

    public int trackId;
    public String mimeType;
    public boolean audio;
    public int width;
    public int height;
    public int sampleRate;
    public int channelCount;
    /** Units per second of the track's times. */
    public int timescale;
    /** Codec specific data (avcC / esds payload) and its length. */
    public byte[] csd;
    public int csdSize;
    /** Samples are AVC length-prefixed NAL units to be written one by one. */
    public boolean splitNalUnits;
    public boolean useLongOffsets;

    /** Presentation time of the first sample (us), -1 before it. */
    public long startTimeUs = -1;
    /** Duration of the last sample, in timescale units. */
    public long lastDuration;
    public int sampleCount;
    public int runIndex;
    public boolean pendingFlush;

    public final List<Integer> sampleSizes = new ArrayList<>();
    /** 1-based numbers of the sync samples. */
    public final List<Integer> syncSamples = new ArrayList<>();
    /** stts entries {sample count, delta}. */
    public final List<int[]> timeToSample = new ArrayList<>();
    /** stsc entries {first chunk, samples per chunk}. */
    public final List<int[]> sampleToChunk = new ArrayList<>();
    public final List<Integer> chunkOffsets32 = new ArrayList<>();
    public final List<Long> chunkOffsets64 = new ArrayList<>();
    /** Sizes of the samples written since the last chunk was closed. */
    public final List<Integer> pendingSamples = new ArrayList<>();
    /** Sample counts of the chunks closed so far. */
    public final SampleRuns sampleRuns = new SampleRuns();

    /** Adds an stts run of {@code count} samples lasting {@code delta} each. */
    public void addChunkRun(int count, int delta) {
        if (!timeToSample.isEmpty()) {
            int[] last = timeToSample.get(timeToSample.size() - 1);
            if (last[1] == delta) {
                last[0] += count;
                return;
            }
        }
        timeToSample.add(new int[]{count, delta});
    }

    /** Adds an stsc run: from chunk {@code firstChunk} on, {@code samplesPerChunk} samples a chunk. */
    public void addSampleRun(int firstChunk, int samplesPerChunk) {
        if (!sampleToChunk.isEmpty() && sampleToChunk.get(sampleToChunk.size() - 1)[1] == samplesPerChunk) {
            return;
        }
        sampleToChunk.add(new int[]{firstChunk, samplesPerChunk});
    }

    /** Records where a chunk starts in the file. */
    public void addChunkOffset(long position) {
        if (useLongOffsets || position > 0xFFFFFFFFL) {
            useLongOffsets = true;
            chunkOffsets64.add(position);
        } else {
            chunkOffsets32.add((int) position);
        }
    }

    /** Closes the current chunk: its samples are counted as one run. */
    public void flushPending() {
        if (!pendingSamples.isEmpty()) {
            sampleRuns.entries.add(pendingSamples.size());
            pendingSamples.clear();
        }
    }

    /** Duration of the track measured from {@code startTimestampUs}, the earliest start of all tracks. */
    public long getDurationUs(long startTimestampUs) {
        long units = 0;
        for (int[] run : timeToSample) {
            units += (long) run[0] * run[1];
        }
        long durationUs = timescale > 0 ? units * 1000000L / timescale : 0L;
        if (startTimeUs >= 0 && startTimestampUs >= 0 && startTimeUs > startTimestampUs) {
            durationUs += startTimeUs - startTimestampUs;
        }
        return durationUs;
    }

    /** Sample counts of the closed chunks. */
    public static class SampleRuns {
        public final List<Integer> entries = new ArrayList<>();
    }
}
