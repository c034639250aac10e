package app.media.codec;

import android.media.MediaCodec;

import app.media.text.CommonUtils;

import java.nio.ByteBuffer;

/**
 * A container of ByteBuffer dequeued or enqueued from/to Codec.
 */

public class MediaBuffer {

    /**
     * Notified when this buffer is released.
     */
    public AudioBufferCallback codec;

    /**
     * Index of the track this buffer belongs to.
     */
    public int trackIndex;

    /**
     * The index of buffer dequeued from input/output buffer queue.
     */
    public int bufferIndex;

    /**
     * The buffer data dequeued from buffer queue.
     */
    public ByteBuffer data;

    /**
     * Meta data of buffer.
     */
    public MediaCodec.BufferInfo bufferInfo;

    /**
     * Timestamp in microseconds.
     */
    public long timestampUs;

    /**
     * True while a writer still holds the data of this buffer.
     */
    public boolean inUse;

    public MediaBuffer(AudioBufferCallback codec,
                       int bufferIndex,
                       int trackIndex,
                       MediaCodec.BufferInfo bufferInfo,
                       ByteBuffer data,
                       long timestampUs) {
        this.codec = codec;
        this.bufferIndex = bufferIndex;
        this.trackIndex = trackIndex;
        this.bufferInfo = bufferInfo;
        this.data = data;
        this.timestampUs = timestampUs;
    }

    /**
     * trackIndex stays 0 and bufferInfo stays null when built this way.
     */
    public MediaBuffer(AudioBufferCallback codec,
                       int bufferIndex,
                       ByteBuffer data,
                       long timestampUs) {
        this.codec = codec;
        this.bufferIndex = bufferIndex;
        this.data = data;
        this.timestampUs = timestampUs;
    }

    /**
     * bufferIndex and trackIndex stay 0. Since 0 is also a valid index, these fields alone cannot
     * show whether one was set.
     */
    public MediaBuffer(AudioBufferCallback codec,
                       ByteBuffer data,
                       long timestampUs) {
        this.codec = codec;
        this.data = data;
        this.timestampUs = timestampUs;
    }

    /**
     * timestampUs stays 0; any presentation time is only in bufferInfo.
     */
    public MediaBuffer(AudioBufferCallback codec,
                       ByteBuffer data,
                       MediaCodec.BufferInfo bufferInfo) {
        this.codec = codec;
        this.data = data;
        this.bufferInfo = bufferInfo;
    }

    /**
     * Without a codec, release does nothing.
     */
    public MediaBuffer(ByteBuffer data, long timestampUs) {
        this.data = data;
        this.timestampUs = timestampUs;
    }

    /**
     * The field is read once into a local, so the null check and the call see the same codec.
     * render is passed through unchanged.
     */
    public void release(boolean render) {
        AudioBufferCallback codec = this.codec;
        if (codec != null) {
            codec.onBufferReleased(this, render);
        }
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    @Override
    public String toString() {
        // bufferInfo is null for buffers built without a BufferInfo, and is then printed as null.
        String info = bufferInfo == null ? "null]" : "[offset:" + bufferInfo.offset
                + ", size:" + bufferInfo.size + ", pts:" + bufferInfo.presentationTimeUs
                + ", flags:" + bufferInfo.flags + "]]";
        return CommonUtils.builder("MediaBuffer")
                        .append("[trackIndex:")
                        .append(trackIndex)
                        .append(", bufferIndex:")
                        .append(bufferIndex)
                        .append(", timeStampUs:")
                        .append(timestampUs)
                        .append(", bufferInfo:")
                        .append(info)
                        .toString();
    }
}
