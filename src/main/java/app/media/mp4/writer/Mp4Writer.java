/*
 * Writes MP4 box structure into a random-access file. beginBox opens a box by pushing its start
 * onto boxStarts and writing a zero size; endBox closes it by popping that start and patching the
 * 32-bit size, so every begin must be matched by an end in nesting order. startMdat opens the
 * media data box with a 32-bit or 64-bit size, writeSample appends sample payloads inside it,
 * endMdat patches its size, and writeMoov then appends the movie box with one trak per track.
 * startMdat also rewrites chunk-offset tables at the file positions registered in
 * tracksByPosition, adding the payload start to each stored offset.
 */
package app.media.mp4.writer;

import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.media.text.CommonUtils;

import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class Mp4Writer extends RandomAccessFile {
    /**
     * Decides whether writeSample searches for start codes and converts them (API 24 and later) or
     * writes the whole buffer as one length-prefixed unit.
     */
    public static final boolean SDK_24_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /**
     * Rotation in degrees used for every tkhd matrix; writeMatrix accepts only 0, 90, 180 and 270.
     */
    public int rotation = 0;
    /**
     * File position just after the mdat header, where payload starts; -1 until startMdat runs.
     */
    public long mdatStart = -1;
    public boolean mdatOpen = false;
    /**
     * Set by startMdat; endMdat uses it to decide where to write the mdat size and how wide it is.
     */
    public boolean use32BitSize = true;
    /**
     * Keys are file positions of chunk-offset tables that startMdat rewrites; the values are cast
     * to Track there, and the array is cleared after the rewrite.
     */
    public LongSparseArray<Sample> tracksByPosition = new LongSparseArray<>(2);
    /**
     * Start positions of open boxes, innermost on top; the mdat start is pushed here too and is
     * popped by endMdat.
     */
    public Stack<Long> boxStarts = new Stack<>();

    /**
     * Appends a sample inside an open mdat box and returns the number of bytes written, length
     * prefixes included; returns 0 without writing when no mdat is open. The buffer must be
     * array-backed, and on the API 24 path its position ends at its limit.
     */
    public long writeSample(ByteBuffer data) throws IOException {
        if (!mdatOpen) {
            return 0L;
        }

        long offset = getFilePointer();

        if (SDK_24_OR_LATER) {
            // each start code is replaced by a 4-byte length of the data in front of it
            int start = data.position();

            // Each pass finds the next 00 00 01 start code at or after the position, counting
            // extra leading zeros into it, and writes the bytes before it behind a 4-byte length.
            // Traced on AA BB 00 00 01 CC: the first pass finds the code at index 2 with length 3
            // and writes length 2, then AA BB; the second pass finds none, so end reaches the
            // limit and it writes length 1, then CC.
            while (data.remaining() > 0) {
                int end = data.position();
                int limit = data.limit();
                int startCodeLength = 0;
                while (end < limit) {
                    int index = end;
                    startCodeLength = 0;
                    // Scans only a run of zero pairs starting at end: for 00 00 00 01 it steps
                    // once and gives a startCodeLength of 4. A non-zero byte ends the scan with 0,
                    // and the outer loop then moves end forward by one.
                    while (index + 2 < data.limit() && data.get(index) == 0 && data.get(index + 1) == 0) {
                        if (data.get(index + 2) == 1) {
                            startCodeLength = index + 3 - end;
                            break;
                        }
                        ++index;
                    }
                    if (startCodeLength > 0) {
                        break;
                    }
                    ++end;
                }

                ((Buffer) data).position(end + startCodeLength);
                int position = data.position();
                int size = position - start - startCodeLength;
                byte[] array = data.array();
                int dataOffset = data.arrayOffset() + start;
                writeInt(size);
                write(array, dataOffset, size);
                start = position;
            }

        } else {
            // Without the search, the remaining bytes are written as one unit behind a single
            // length prefix, and the buffer position is left unchanged.
            byte[] array = data.array();
            int offset_in_data = data.arrayOffset() + data.position();
            int size = data.remaining();
            writeInt(size);
            write(array, offset_in_data, size);
        }

        long dataLength = getFilePointer() - offset;

        return dataLength;
    }

    /**
     * Opens the mdat box once; a second call while it is open is ignored. With a 32-bit size the
     * header is 8 bytes. Otherwise a size of 1 is followed by the type and an 8-byte largesize
     * placeholder, 16 bytes in all, which endMdat fills.
     */
    public void startMdat(boolean use32BitSize) throws IOException {
        if (mdatOpen) {
            return;
        }

        mdatOpen = true;
        this.use32BitSize = use32BitSize;

        // Pushed so that endMdat can pop it; any box begun after this must be ended before
        // endMdat.
        boxStarts.push(getFilePointer());

        // size placeholders, patched in endMdat
        String mdat;
        if (use32BitSize) {
            mdat = "????mdat";
        } else {
            writeInt(1);
            mdat = "mdat????????";
        }

        writeBytes(mdat);
        mdatStart = getFilePointer();
        // Rewrites each registered offset table in place, adding mdatStart to every stored offset,
        // then returns to the payload start. For example, a stored offset of 0 with an 8-byte
        // header at file position 40 becomes 48.
        if (tracksByPosition.size() != 0 && mdatStart >= 0) {
            long pos = getFilePointer();

            byte[] buffer = null;

            for (int i = 0; i < tracksByPosition.size(); ++i) {
                seek(tracksByPosition.keyAt(i));

                Track track = (Track) tracksByPosition.valueAt(i);
                // The 32-bit list is used unless it is empty; in that case the 64-bit list is
                // written with 8-byte entries.
                List offsets = track.chunkOffsets32;
                int offsetSize = 4;
                if (offsets.isEmpty()) {
                    offsetSize = 8;
                    offsets = track.chunkOffsets64;
                }

                // The scratch buffer is shared across tracks and only reallocated when it is too
                // small; only the needed prefix is written.
                if (buffer == null || buffer.length < offsets.size() * offsetSize) {
                    buffer = new byte[offsets.size() * offsetSize];
                }

                int index;
                if (offsetSize == 4) {
                    for (index = 0; index < offsets.size(); ++index) {
                        int offset = (int) (((Integer) offsets.get(index)).intValue() + mdatStart);
                        MediaUtils.writeInt32(offset, buffer, index * offsetSize);
                    }
                } else {
                    for (index = 0; index < offsets.size(); ++index) {
                        long offset = ((Long) offsets.get(index)).longValue() + mdatStart;
                        MediaUtils.writeInt64(offset, buffer, index * offsetSize);
                    }
                }

                write(buffer, 0, offsets.size() * offsetSize);
            }

            seek(pos);
            // Cleared so the offsets are adjusted only once.
            tracksByPosition.clear();
        }
    }

    /**
     * Builds the moov box after the media data. It holds optional metadata and the movie header,
     * then for each track a tkhd, media header, handler, sample description and the sample tables.
     * Track times are measured from the earliest startTimeUs over all tracks. The start shift is
     * added into each track's own first time-to-sample entry, so the track lists are changed by
     * this call.
     */
    public void writeMoov(List<? extends Sample> tracks, Map<String, String> metadata) throws IOException {
        long startTimestampUs = -1;
        for (Sample item : tracks) {
            Track track = (Track) item;
            if (startTimestampUs < 0 || startTimestampUs > track.startTimeUs) {
                startTimestampUs = track.startTimeUs;
            }
        }

        long maxDuration = 0;
        long minDuration = Long.MAX_VALUE;

        for (Sample item : tracks) {
            Track track = (Track) item;
            long duration = track.getDurationUs(startTimestampUs);
            if (duration > maxDuration) {
                maxDuration = duration;
            }
            if (duration < minDuration) {
                minDuration = duration;
            }
        }

        if (tracks.size() > 1) {
            StringBuilder message = CommonUtils.builder(
                    "Duration from tracks range is [", minDuration, ", ");
            message.append(maxDuration);
            message.append("] us");
            Logger.debug("mpf", message.toString());
        }

        beginBox("moov");
        // Metadata uses the mdta key/item layout: an hdlr with handler type mdta, a keys box
        // listing each key in its own mdta box, and an ilst whose items are numbered from 1. For
        // standard maps such as the HashMap Mp4Muxer passes, keySet and values of the same
        // unchanged map iterate in matching order, so item n holds the value of key n.
        if (metadata != null && !metadata.isEmpty()) {
            beginBox("meta");
            beginBox("hdlr");
            writeInt(0);
            writeInt(0);
            writeBytes("mdta");
            writeInt(0);
            writeInt(0);
            writeInt(0);
            write(0);
            endBox();

            Set<String> keySet = metadata.keySet();
            beginBox("keys");
            writeInt(0);
            writeInt(keySet.size());

            for (String key : keySet) {
                beginBox("mdta");
                writeBytes(key);
                endBox();
            }
            endBox();

            Collection<String> values = metadata.values();
            beginBox("ilst");
            int itemNum = 0;
            for (String value : values) {
                ++itemNum;
                // Each item box is opened by hand: its type field is the 1-based item number
                // rather than a four-character code, and the second endBox below closes it.
                boxStarts.push(getFilePointer());
                writeInt(0);
                writeInt(itemNum);
                // A data box with type 1 (UTF-8 text) and locale 0, followed by the value's UTF-8
                // bytes.
                beginBox("data");
                writeInt(1);
                writeInt(0);
                write(value.getBytes("UTF-8"));
                endBox();
                endBox();
            }
            endBox();
            endBox();
        }

        int trackCount = tracks.size();
        // Times are whole seconds from System.currentTimeMillis, cast to 32 bits.
        int creationTime = (int) (System.currentTimeMillis() / 1000);
        beginBox("mvhd");
        writeInt(0);
        writeInt(creationTime);
        writeInt(creationTime);
        writeInt(1000);
        // The movie timescale is 1000, so the duration is rounded to milliseconds: 2,345,678 µs
        // gives (2,345,678,000 + 500,000) / 1,000,000 = 2346.178, stored as 2346.
        int mvhdDuration = (int) ((maxDuration * 1000 + 500000.0) / 1000000.0);
        writeInt(mvhdDuration);
        // Rate 1.0 in 16.16 and volume 1.0 in 8.8, followed by reserved fields, the matrix and six
        // zero pre-defined words.
        writeInt(0x10000);
        writeShort(0x0100);
        writeShort(0);
        writeInt(0);
        writeInt(0);
        writeMatrix(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        // The next track ID is set to one more than the number of tracks.
        writeInt(trackCount + 1);
        endBox();


        for (Sample item : tracks) {
            creationTime = (int) (System.currentTimeMillis() / 1000);
            Track track = (Track) item;
            beginBox("trak");
            beginBox("tkhd");
            // Version 0 with flags 7: enabled, in movie and in preview.
            writeInt(0x00007);
            writeInt(creationTime);
            writeInt(creationTime);
            writeInt(track.trackId);
            writeInt(0);
            // Track duration in the movie's millisecond timescale, rounded the same way as the
            // mvhd duration.
            writeInt((int) (((track.getDurationUs((startTimestampUs)) * 1000L + 500000.0) / 1000000.0)));
            writeInt(0);
            writeInt(0);
            writeShort(0);
            writeShort(0);
            // Volume is 1.0 for audio tracks and 0 for video.
            writeShort(track.audio ? 0x0100 : 0);
            writeShort(0);
            writeMatrix(rotation);
            if (track.audio) {
                writeInt(0);
                writeInt(0);
            } else {
                // Width and height are stored as 16.16 fixed point.
                writeInt(track.width << 16);
                writeInt(track.height << 16);
            }
            endBox();

            beginBox("mdia");
            long durationUs = track.getDurationUs((startTimestampUs));
            beginBox("mdhd");
            writeInt(0);
            writeInt(creationTime);
            writeInt(creationTime);
            writeInt(track.timescale);
            // Duration in the track's own timescale, rounded: 2,000,000 µs at a timescale of 44100
            // gives 88200.
            writeInt((int) ((track.timescale * durationUs + 500000.0) / 1000000.0));
            writeShort(0);
            writeShort(0);
            endBox();
            beginBox("hdlr");
            writeInt(0);
            writeInt(0);
            writeBytes(track.audio ? "soun" : "vide");
            writeInt(0);
            writeInt(0);
            writeInt(0);
            writeBytes(track.audio ? "SoundHandle\n" : "VideoHandle\n");
            endBox();
            beginBox("minf");
            if (track.audio) {
                beginBox("smhd");
                writeInt(0);
                writeShort(0);
                writeShort(0);
                endBox();
            } else {
                beginBox("vmhd");
                writeInt(1);
                writeShort(0);
                writeShort(0);
                writeShort(0);
                writeShort(0);
                endBox();
            }
            beginBox("dinf");
            beginBox("dref");
            writeInt(0);
            writeInt(1);
            // One self-contained data reference (flag 1), meaning the samples are in this file.
            beginBox("url ");
            writeInt(1);
            endBox();
            endBox();
            endBox();
            beginBox("stbl");
            beginBox("stsd");
            writeInt(0);
            writeInt(1);
            String code = "mp4a";
            if (track.audio) {
                // Audio sample entry: reserved bytes, data reference index 1, reserved fields,
                // channel count, a 16-bit sample size, and the sample rate as 16.16 fixed point.
                beginBox(code);
                writeInt(0);
                writeShort(0);
                writeShort(1);
                writeInt(0);
                writeInt(0);
                writeShort(track.channelCount);
                writeShort(16);
                writeShort(0);
                writeShort(0);
                writeInt(track.sampleRate << 16);
                // An ES descriptor (tag 3) wraps a decoder config (tag 4, object type 64, stream
                // byte 21), the codec-specific data as tag 5, and an SL config (tag 6). The length
                // fields are single bytes, so the sizes are correct only while csdSize + 23 stays
                // below 256.
                beginBox("esds");
                int csdSize = track.csdSize;
                byte[] csd = track.csd;
                writeInt(0);
                writeByte(3);
                writeByte(csdSize + 23);
                writeShort(0);
                writeByte(0);
                writeByte(4);
                writeByte(csdSize + 15);
                writeByte(64);
                writeByte(21);
                // writeShort(3) plus writeByte(0) form the 24-bit buffer size 0x000300; the two
                // ints that follow are the maximum and average bitrate.
                writeShort(3);
                writeByte(0);
                writeInt(96000);
                writeInt(96000);
                writeByte(5);
                writeByte(csdSize);
                write(csd, 0, csdSize);
                csd = new byte[]{6, 1, 2};
                write(csd, 0, 3);
                endBox();
                endBox();
            } else {
                // The sample entry type comes from the MIME type: video/avc gives avc1,
                // audio/mp4a-latm keeps mp4a, and any other or empty type gives null.
                String mime = track.mimeType;
                if (!TextUtils.isEmpty(mime)) {
                    if (mime.startsWith("audio/")) {
                        if (!TextUtils.equals(mime, "audio/mp4a-latm")) {
                            code = null;
                        }
                    } else if (mime.startsWith("video/")) {
                        if (TextUtils.equals(mime, "video/avc")) {
                            code = "avc1";
                        } else {
                            code = null;
                        }
                    } else {
                        Logger.warn("mpf", "Track (" + mime + ") other than video/audio/metadata is not supported");
                        code = null;
                    }
                } else {
                    code = null;
                }
                beginBox(code);
                // Visual sample entry: reserved bytes, data reference index 1, pre-defined and
                // reserved fields, width, height, 72 dpi resolution as 16.16, and frame count 1.
                // Then come a 32-byte compressor name (length byte 0 and 31 spaces), depth 24 and
                // pre-defined -1.
                writeInt(0);
                writeShort(0);
                writeShort(1);
                writeShort(0);
                writeShort(0);
                writeInt(0);
                writeInt(0);
                writeInt(0);
                writeShort(track.width);
                writeShort(track.height);
                writeInt(0x00480000);
                writeInt(0x00480000);
                writeInt(0);
                writeShort(1);
                writeByte(0);
                writeBytes("                               ");
                writeShort(24);
                writeShort(-1);
                if (TextUtils.equals(mime, "video/avc")) {
                    byte[] csd = track.csd;
                    int size = track.csdSize;
                    // Sets the low two bits of the codec data's fifth byte to 3, meaning a NAL
                    // length size of 4, which matches the 4-byte prefixes writeSample writes; this
                    // changes the track's csd array itself.
                    csd[4] = (byte) (csd[4] & 0xfc | 3);
                    beginBox("avcC");
                    write(csd, 0, size);
                    endBox();
                }
                // Pixel aspect ratio 1:1.
                beginBox("pasp");
                writeInt(0x00010000);
                writeInt(0x00010000);
                endBox();
                endBox();
            }
            endBox();

            // A track that starts after the earliest one gets the gap, converted to its timescale,
            // added to its first time-to-sample delta: 100,000 µs at a timescale of 90000 gives
            // (9,000,000,000 + 500,000) / 1,000,000 = 9000.
            long shiftDuration = 0L;
            if (track.startTimeUs != -1 && track.startTimeUs != startTimestampUs) {
                shiftDuration = track.startTimeUs - startTimestampUs;
            }
            shiftDuration = (int) ((shiftDuration * track.timescale + 500000L) / 1000000L);
            List<int[]> items = track.timeToSample;
            if (!items.isEmpty()) {
                int[] ints = items.get(0);
                ints[1] += shiftDuration;
            }
            beginBox("stts");
            writeInt(0);
            writeInt(items.size());
            // Each entry is written as two 4-byte ints through one buffer of 8 bytes per entry.
            byte[] buffer = new byte[items.size() * 4 * 2];
            for (int itemNum = 0; itemNum < items.size(); ++itemNum) {
                int start = itemNum * 8;
                MediaUtils.writeInt32(items.get(itemNum)[0], buffer, start);
                MediaUtils.writeInt32(items.get(itemNum)[1], buffer, start + 4);
            }
            write(buffer);
            endBox();
            // Only video tracks get a sync-sample table; audio tracks leave it out.
            if (!track.audio) {
                beginBox("stss");
                writeInt(0);
                List<Integer> syncSamples = track.syncSamples;
                writeInt(syncSamples.size());
                buffer = new byte[syncSamples.size() * 4];
                for (int itemNum = 0; itemNum < syncSamples.size(); ++itemNum) {
                    MediaUtils.writeInt32(syncSamples.get(itemNum), buffer, 4 * itemNum);
                }
                write(buffer);
                endBox();
            }
            beginBox("stsz");
            // A sample size of 0 tells readers that per-sample sizes follow.
            writeInt(0);
            writeInt(0);
            List<Integer> integers = track.sampleSizes;
            writeInt(integers.size());
            buffer = new byte[integers.size() * 4];
            for (int itemNum = 0; itemNum < integers.size(); ++itemNum) {
                MediaUtils.writeInt32(integers.get(itemNum), buffer, 4 * itemNum);
            }
            write(buffer);

            endBox();
            beginBox("stsc");
            writeInt(0);
            items = track.sampleToChunk;
            // With no entries, one default entry is written: first chunk 1, one sample per chunk,
            // description 1.
            if (items.isEmpty()) {
                writeInt(1);
                writeInt(1);
                writeInt(1);
                writeInt(1);
            } else {
                writeInt(items.size());
                buffer = new byte[items.size() * 4 * 3];
                for (int itemNum = 0; itemNum < items.size(); ++itemNum) {
                    int start = itemNum * 12;
                    MediaUtils.writeInt32(items.get(itemNum)[0], buffer, start);
                    MediaUtils.writeInt32(items.get(itemNum)[1], buffer, start + 4);
                    // Every entry points at sample description 1, the only one written in stsd.
                    MediaUtils.writeInt32(1, buffer, start + 8);
                }
                write(buffer);
            }
            endBox();

            // The 64-bit co64 table is chosen when the 32-bit list is empty, which finishMuxing
            // arranges for tracks with long offsets; offsets are written as stored, with nothing
            // added.
            List offsets = track.chunkOffsets32;
            int offsetSize = 4;
            if (offsets.isEmpty()) {
                offsetSize = 8;
                offsets = track.chunkOffsets64;
            }
            beginBox(offsetSize == 4 ? "stco" : "co64");
            writeInt(0);
            writeInt(offsets.size());
            buffer = new byte[offsets.size() * offsetSize];
            if (offsetSize == 4) {
                for (int itemNum = 0; itemNum < offsets.size(); ++itemNum) {
                    int offset = (int) (((Integer) offsets.get(itemNum)).intValue() + 0L);
                    MediaUtils.writeInt32(offset, buffer, itemNum * offsetSize);
                }
            } else {
                for (int itemNum = 0; itemNum < offsets.size(); ++itemNum) {
                    long offset = ((Long) offsets.get(itemNum)).longValue() + 0L;
                    MediaUtils.writeInt64(offset, buffer, itemNum * offsetSize);
                }
            }
            write(buffer);
            endBox();
            // Closes stbl, minf, mdia and trak, in that order.
            endBox();
            endBox();
            endBox();
            endBox();
        }
        endBox();
    }

    /**
     * Pops the innermost open box, writes its size (from its start to the current position) into
     * its first 4 bytes, then returns to the end; a box begun at 100 and ended at 132 gets size
     * 32. An empty stack is ignored.
     */
    public final void endBox() throws IOException {
        if (boxStarts.isEmpty()) {
            return;
        }
        long fp = getFilePointer();

        long start = boxStarts.pop();

        seek(start);
        writeInt((int) (fp - start));
        seek(fp);
    }

    /**
     * Writes the 3x3 transformation matrix, with a, b, c and d in 16.16 fixed point and u, v and w
     * in 2.30, where w = 1 << 30 means 1.0. Rotations other than 0, 90, 180 and 270 throw.
     */
    public final void writeMatrix(int rotation) throws IOException {
        int m00 = 0x10000;
        int m01 = 0;
        int m10 = 0;
        int m11 = 0x10000;
        switch (rotation) {
            case 0:
                break;
            case 90:
                m00 = 0;
                m01 = 0x10000;
                m10 = -0x10000;
                m11 = 0;
                break;
            case 180:
                m00 = -0x10000;
                m10 = 0;
                m11 = -0x10000;
                break;
            case 270:
                m00 = 0;
                m01 = -0x10000;
                m10 = 0x10000;
                m11 = 0;
                break;
            default:
                throw new IOException("Should never reach this unknown rotation");
        }
        writeInt(m00);    // a
        writeInt(m01);    // b
        writeInt(0);    // u
        writeInt(m10);    // c
        writeInt(m11);    // d
        writeInt(0);    // v
        writeInt(0);    // x
        writeInt(0);    // y
        writeInt(1 << 30);  // w
    }

    /**
     * Opens a box by remembering its start, then writing a zero size placeholder and the type,
     * which needs four characters for a valid header; endBox later patches the size.
     */
    public final void beginBox(String string) throws IOException {
        boxStarts.push(getFilePointer());
        writeInt(0);
        writeBytes(string);
    }

    /**
     * Closes the mdat box once. Its start is popped from boxStarts, so no other box may be left
     * open above it. A 32-bit size is written at the start; a 64-bit size goes to start + 8, after
     * the size 1 and the type.
     */
    public void endMdat() throws IOException {
        if (!mdatOpen) {
            return;
        }
        mdatOpen = false;

        if (boxStarts.isEmpty()) {
            return;
        }
        long fp = getFilePointer();

        long start = boxStarts.pop();
        if (use32BitSize) {
            seek(start);
            writeInt((int) (fp - start));
        } else {
            seek(start + 8);
            writeLong(fp - start);
        }

        seek(fp);
    }

    /**
     * Opens the file in the given RandomAccessFile mode, such as the "rw" Mp4Muxer passes.
     */
    public Mp4Writer(String s, String s1) throws FileNotFoundException {
        super(s, s1);
    }

    /**
     * Marker type with no members; code here casts its values to Track.
     */
    public interface Sample {
    }
}
