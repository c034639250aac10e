/*
 * Writes MP4 recordings. The constructor opens the output through Mp4Writer and seeds metadata
 * with the OS release and SDK level. Samples arrive in one of two ways: directly through
 * writeSampleData or writeSampleDirect, or as Track/buffer-list batches posted to MuxerHandler.
 * finishMuxing closes the mdat box, writes the moov box and releases everything. Each written
 * sample can also be logged as a line in an optional sample table. The handler and the caller
 * share the blocked flag and the pendingBuffers queue: every handled buffer list goes back onto
 * the queue, and one failed batch makes later batches skip writing. finishMuxing and release call
 * each other, and needsFlush is cleared before either re-enters the other.
 */
package app.media.mp4.writer;

import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.muxer.Muxer;
import app.media.mp4.writer.table.SampleTableWriter;
import app.media.text.CommonUtils;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.xml.sax.SAXException;

public class Mp4Muxer implements Muxer {
    public final List<Track> tracks = new ArrayList<>(2);
    /**
     * Set by MuxerHandler when a batch could not be fully written; while set, later batches are
     * passed back without being written.
     */
    public boolean blocked;
    /**
     * Receives every buffer list MuxerHandler has handled, written or not, so the caller can reuse
     * them.
     */
    public ConcurrentLinkedQueue<List<MediaBuffer>> pendingBuffers;
    public String outputPath;
    public Mp4Writer outputFile;
    public HandlerThread handlerThread;
    public MuxerHandler handler;
    /**
     * Earliest start time seen by setStartTimestampUs; -1 means none has been set yet.
     */
    public long startTimestampUs;
    public boolean started = false;
    public boolean released = false;
    /**
     * When true, finishMuxing does the full finalization; release checks it to finish the file
     * before closing.
     */
    public boolean needsFlush;
    public long headerBytes;
    public long bytesWritten;
    public long lastSampleTime;
    public boolean firstSample;
    public SampleTableWriter sampleTableWriter;
    public final Map<String, String> metadata = new HashMap<>(10);
    /** Largest file the recording may grow to (0: no limit). */
    public long maxFileSize;
    /** Chunk offsets are written as 32-bit values (stco) unless the file may pass 4 GiB. */
    public boolean use32BitOffset = true;

    public Mp4Muxer(String path) throws FileNotFoundException {
        blocked = false;
        startTimestampUs = -1L;
        pendingBuffers = new ConcurrentLinkedQueue<>();
        outputPath = path;
        outputFile = new Mp4Writer(path, "rw");
        started = true;
        needsFlush = false;
        headerBytes = 0L;
        bytesWritten = 0L;
        lastSampleTime = 0L;
        firstSample = true;

        // Fixed part of the header size estimate; each metadata entry then adds key length plus
        // value length plus 32.
        headerBytes += 66L;

        String key = "ro.build.version.release";
        final String os = Build.VERSION.RELEASE;
        metadata.put(key, os);

        // 24 is the length of the key string above; a release string of "14" adds 24 + 2 + 32 = 58
        // bytes.
        headerBytes += (24 + os.length() + 32);

        key = "ro.build.version.sdk";
        String sdk = CommonUtils.builder("").append(Build.VERSION.SDK_INT).toString();
        metadata.put(key, sdk);

        // 20 is the length of the sdk key; an SDK level of 34 adds 20 + 2 + 32 = 54 bytes.
        headerBytes += (20 + sdk.length() + 32);
    }

    /**
     * Appends one line per sample to the sample table when one is attached. The line holds the
     * audio flag (1 or 0), the byte size, the time since the previous sample recorded through the
     * same branch, and ",1" for key frames, ended by ";". For example, a non-key audio sample of
     * 512 bytes at 1,023,000 µs whose predecessor was at 1,000,000 µs gives "1,512,23000;".
     */
    public final void recordSampleInfo(boolean audio, MediaCodec.BufferInfo info) {
        if (sampleTableWriter != null) {
            // The table element is opened on the first recorded sample; closeSampleTable closes it
            // while tableStarted is still set.
            if (!sampleTableWriter.tableStarted) {
                sampleTableWriter.tableStarted = true;
                sampleTableWriter.openTable("sample_table");
            }

            // Flushes the table output once more than 5,000,000 µs of presentation time have
            // passed since the last flush; a failed flush is ignored and the flush time still
            // advances.
            if (info.presentationTimeUs - sampleTableWriter.lastFlushTime > 5000000L) {
                try {
                    if (sampleTableWriter.output != null) {
                        sampleTableWriter.output.flush();
                    }
                } catch (IOException e) {
                    // let is go
                }
                sampleTableWriter.lastFlushTime = info.presentationTimeUs;
            }

            long delta;
            if (audio) {
                delta = info.presentationTimeUs - sampleTableWriter.lastVideoTime;
                sampleTableWriter.lastVideoTime = info.presentationTimeUs;
            } else {
                delta = info.presentationTimeUs - sampleTableWriter.lastAudioTime;
                sampleTableWriter.lastAudioTime = info.presentationTimeUs;
            }

            boolean isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

            sampleTableWriter.writeLine(new StringBuilder().append(audio ? 1 : 0)
                    .append(",").append(info.size).append(",").append(delta)
                    .append(isKeyFrame ? ",1" : "").append(";").toString());
        }
    }

    /**
     * Copies the buffer's remaining bytes unchanged into the file and returns the file position
     * before the write, or -1 on an I/O error. When no mdat box is open nothing is written and the
     * recorded size is 0. The buffer must be array-backed, since array() is used.
     */
    public long writeSampleDirect(boolean audio, MediaBuffer buffer) {
        try {
            long result = outputFile.getFilePointer();
            ByteBuffer data = buffer.data;
            long bytes;
            if (!outputFile.mdatOpen) {
                bytes = 0L;
            } else {
                long start = outputFile.getFilePointer();
                int size = data.remaining();
                byte[] array = data.array();
                int arrayOffset = data.arrayOffset();
                outputFile.write(array, data.position() + arrayOffset, size);
                bytes = outputFile.getFilePointer() - start;
            }
            // The sample's size becomes the byte count actually written, so the sample table
            // matches the file.
            buffer.bufferInfo.size = (int) bytes;
            recordSampleInfo(audio, buffer.bufferInfo);
            return result;
        } catch (IOException e) {
            return -1L;
        }
    }

    /**
     * Ends the table element and the document, closes the output and drops the writer. SAX errors
     * at the end are ignored, and a second call does nothing because the reference is then null.
     */
    public final void closeSampleTable() {
        if (sampleTableWriter != null) {
            if (sampleTableWriter.tableStarted) {
                sampleTableWriter.tableStarted = false;
                sampleTableWriter.closeTable("sample_table");
            }
            try {
                if (sampleTableWriter.transformer != null) {
                    sampleTableWriter.transformer.endDocument();
                }
            } catch (SAXException e) {
                // just ignore exception
            }
            if (sampleTableWriter.output != null) {
                sampleTableWriter.output.close();
            }
            sampleTableWriter = null;
        }
    }


    /**
     * Returns true when nothing was started, when nothing needs flushing, or when there is nothing
     * to write; it returns false only when closing mdat or writing moov throws. needsFlush is
     * cleared first so the release calls made here do not re-enter this method.
     */
    @Override
    public boolean finishMuxing() {
        if (!started) {
            return true;
        }

        if (!needsFlush) {
            release();
            return true;
        }

        needsFlush = false;

        boolean noTracks = tracks.isEmpty();
        Iterator<Track> iterator = tracks.iterator();

        while (iterator.hasNext()) {
            Track track = iterator.next();
            // Each track's trailing sample run and chunk run are added once, from the counters the
            // track kept while samples were written.
            if (track.pendingFlush) {
                track.pendingFlush = false;
                if (track.sampleRuns.entries.size() == 1) {
                    track.addSampleRun(1, track.sampleSizes.size());
                } else if (!track.pendingSamples.isEmpty()) {
                    track.addSampleRun(++track.runIndex, track.pendingSamples.size());
                    track.flushPending();
                }

                // A single sample gets a duration of 0; otherwise the sample count is incremented
                // before the chunk runs are built.
                if (track.sampleSizes.size() == 1) {
                    track.lastDuration = 0;
                } else {
                    ++track.sampleCount;
                }

                // With two or fewer samples the first entry gets its own run of 1, followed by a
                // run for the rest when sampleCount - 1 is positive; larger tracks get a single
                // run of sampleCount.
                if (track.sampleSizes.size() <= 2) {
                    track.addChunkRun(1, (int) track.lastDuration);
                    if (track.sampleCount - 1 > 0) {
                        track.addChunkRun(track.sampleCount - 1, (int) track.lastDuration);
                    }
                } else {
                    track.addChunkRun(track.sampleCount, (int) track.lastDuration);
                }

                // Moves offsets collected as 32-bit values to the front of the 64-bit list,
                // keeping their order; clearing the 32-bit list is what makes Mp4Writer emit co64
                // instead of stco for this track.
                if (track.useLongOffsets && !track.chunkOffsets32.isEmpty()) {
                    List<Long> chunkOffsets = new ArrayList<>(track.chunkOffsets32.size());
                    for (Integer offset : track.chunkOffsets32) {
                        chunkOffsets.add((long) (int) offset);
                    }

                    track.chunkOffsets32.clear();
                    track.chunkOffsets64.addAll(0, chunkOffsets);
                }
            }

            // Once any track is found without sample sizes, noTracks stays true for the rest of
            // the loop; it also starts true for an empty list, so the file is only finalized when
            // every track has samples.
            if (!noTracks) {
                if (!track.sampleSizes.isEmpty()) {
                    noTracks = false;
                } else {
                    noTracks = true;
                }
            }
        }

        if (noTracks) {
            release();
            return true;
        }

        // quitSafely lets already queued messages be handled and join waits for the thread, so
        // every posted batch is in the file before the mdat size is patched.
        if (handlerThread != null) {
            handlerThread.quitSafely();

            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                // let it go
            }
        }

        try {
            // endMdat must come first: it pops the mdat start and writes its size, and the moov
            // box is then appended after it.
            outputFile.endMdat();
            outputFile.writeMoov(tracks, metadata);
        } catch (IOException e) {
            return false;
        } finally {
            // Runs even when writing fails; the result is false when writing fails.
            release();

        }
        return true;
    }

    /**
     * Keeps the earliest timestamp passed in. Because -1 means unset, the first call always sets
     * it and later calls can only lower it; calls with 500, then 300, then 400 leave 300.
     */
    @Override
    public void setStartTimestampUs(long timestampUs) {
        Logger.debug("mpw", "setStartTimestampUs: " + timestampUs);
        if (startTimestampUs < 0 || startTimestampUs > timestampUs) {
            startTimestampUs = timestampUs;
            StringBuilder message = CommonUtils.builder("Earliest track starting time: ");
            message.append(startTimestampUs);
            Logger.debug("mpw", message.toString());
        }
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Works like writeSampleDirect but goes through Mp4Writer.writeSample, which adds 4-byte
     * length prefixes, so the recorded size includes them; returns the start position or -1 on an
     * I/O error.
     */
    @Override
    public long writeSampleData(boolean audio, MediaBuffer buffer) {
        try {
            long startPos = outputFile.getFilePointer();
            long bytesWritten = outputFile.writeSample(buffer.data);
            buffer.bufferInfo.size = (int) bytesWritten;
            recordSampleInfo(audio, buffer.bufferInfo);
            return startPos;
        } catch (IOException e1) {
            e1.printStackTrace();
            return -1L;
        }
    }

    /**
     * Does nothing once a release has completed, because started is cleared at the end. A pending
     * flush is finished first; finishMuxing calls back into release only after clearing
     * needsFlush, so the nesting stops there. Close errors are ignored.
     */
    public void release() {
        if (!started) {
            return;
        }
        if (needsFlush) {
            finishMuxing();
        }
        try {
            if (outputFile != null) {
                outputFile.close();
            }
        } catch (IOException e) {
            // let it go
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        tracks.clear();
        closeSampleTable();
        started = false;
        needsFlush = false;
    }

    /**
     * Handles one batch per message on the handler thread's looper: message.obj is a Pair of a
     * Track and its list of MediaBuffers, which are written in order.
     */
    public class MuxerHandler extends Handler {
        public MuxerHandler(Looper looper, MuxerLooper looperTask) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Pair pair = (Pair) message.obj;
            Track track = (Track) pair.first;
            List buffers = (List) pair.second;
            Mp4Muxer muxer = Mp4Muxer.this;
            boolean completed = false;
            // Once a batch has failed, blocked stays set and later batches are skipped, though
            // their lists are still handed back.
            if (!muxer.blocked) {
                Iterator iterator = buffers.iterator();
                boolean firstBuffer = true;
                while (true) {
                    if (!iterator.hasNext()) {
                        completed = true;
                        break;
                    }
                    MediaBuffer buffer = (MediaBuffer) iterator.next();
                    long position;
                    // Tracks marked splitNalUnits get start codes converted to length prefixes;
                    // others are copied unchanged.
                    if (track.splitNalUnits) {
                        position = muxer.writeSampleData(track.audio, buffer);
                    } else {
                        position = muxer.writeSampleDirect(track.audio, buffer);
                    }
                    // A negative position means the write failed: the loop stops, this and later
                    // buffers stay marked in use, and the batch counts as not completed.
                    if (position < 0L) {
                        break;
                    }
                    // the first written buffer marks where this chunk starts
                    if (firstBuffer) {
                        track.addChunkOffset(position);
                        firstBuffer = false;
                    }
                    // A buffer is released only after a successful write, so it can be reused.
                    buffer.setInUse(false);
                }
            }
            muxer.blocked = !completed;
            // The list is returned to the queue whether or not it was written.
            Mp4Muxer.this.pendingBuffers.add(buffers);
        }
    }
}
