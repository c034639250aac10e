package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Thin holder of one {@link MediaCodec}: made by name or by mime type, the codec is reachable as {@link #codec}
 * (also {@link #mediaCodec}) and the buffer calls the engine makes are handed on to it.
 */
public class CodecWrapper {

    public final MediaCodec codec;
    public final MediaCodec mediaCodec;

    public CodecWrapper(MediaCodec codec) {
        this.codec = codec;
        this.mediaCodec = codec;
    }

    public static CodecWrapper create(String codecName) throws IOException {
        return new CodecWrapper(MediaCodec.createByCodecName(codecName));
    }

    public static CodecWrapper createByName(String codecName) throws IOException {
        return create(codecName);
    }

    public static CodecWrapper createDecoder(String mime) throws IOException {
        return new CodecWrapper(MediaCodec.createDecoderByType(mime));
    }

    public static CodecWrapper createEncoder(String mime) throws IOException {
        return new CodecWrapper(MediaCodec.createEncoderByType(mime));
    }

    public int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    public MediaFormat getInputFormat() {
        return codec.getInputFormat();
    }

    /** The format the codec takes in (its input format). */
    public MediaFormat getFormat() {
        return codec.getInputFormat();
    }

    public MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public void release() {
        codec.release();
    }
}
