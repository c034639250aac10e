/*
 * Transcoder.encodePcm creates one PcmEncoder on the first mixed PCM buffer and calls encode for
 * each buffer after that. encode copies the PCM into codec input buffers in chunks, polling for
 * output without blocking after each chunk. finish queues an end-of-stream buffer and drains,
 * waiting until the codec flags the end. Each encoded frame goes to the Transcoder's listener as a
 * MediaBuffer whose release comes back to onBufferReleased, which returns the output buffer to the
 * codec. The codec and the ended flag are shared by the synchronized methods.
 */
package app.video.media.core.process;

import app.media.codec.AudioBufferCallback;
import app.media.codec.MediaBuffer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * AAC encoder of the stitch's mixed audio: it lives as long as the stitch (the background music
 * runs across sources), takes 16-bit PCM and hands the encoded frames and the format to the
 * Transcoder's listener as audio.
 */
public class PcmEncoder implements AudioBufferCallback {

    /**
     * Wait, in microseconds (10 ms), for a free input buffer or, when draining to the end, for an
     * output buffer.
     */
    public static final long TIMEOUT_US = 10000;
    public static final int BITRATE = 128000;

    public final Transcoder transcoder;
    public final MediaCodec codec;
    public boolean formatSent;
    public boolean ended;

    public PcmEncoder(Transcoder transcoder, int sampleRate, int channels) throws Exception {
        this.transcoder = transcoder;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        // The input cap is 64 KiB; encode still splits PCM into pieces no larger than each input
        // buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Encodes the PCM of a buffer (which is released here) and passes on what is ready.
     */
    public synchronized void encode(MediaBuffer pcm) {
        // A duplicate has its own position and limit, so advancing it leaves the caller's buffer
        // position alone.
        ByteBuffer data = pcm.data.duplicate();
        long timeUs = pcm.timestampUs;
        // Once ended is set, the rest of the PCM is dropped, but the buffer is still released
        // below.
        while (data.hasRemaining() && !ended) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            // With no free input buffer, pending output is drained to free the codec before trying
            // again; this retry has no upper bound.
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // Example: 20000 bytes of PCM and 8192-byte input buffers give chunks of 8192, 8192
            // and 3616, each queued with the same timeUs.
            int size = Math.min(input.remaining(), data.remaining());
            ByteBuffer part = data.duplicate();
            part.limit(part.position() + size);
            input.put(part);
            data.position(data.position() + size);
            codec.queueInputBuffer(index, 0, size, timeUs, 0);
            drain(false);
        }
        pcm.release(false);
    }

    public synchronized void finish() {
        if (ended) {
            return;
        }
        int index;
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        // An empty buffer carrying only the end-of-stream flag.
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
    }

    public final void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // A zero timeout returns at once when nothing is ready; only a full drain waits.
            int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format is reported as audio; TranscoderCallback keeps the first one
                // as the audio track's format.
                formatSent = true;
                Transcoder.Listener l = transcoder.listener;
                if (l != null) {
                    l.onFormat(transcoder, true, codec.getOutputFormat());
                }
                continue;
            }
            if (index < 0) {
                continue;
            }
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            Transcoder.Listener l = transcoder.listener;
            // Codec-config and empty buffers are not passed on and go back to the codec at once.
            // frameInfo is a copy because info is reused by the next dequeue.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && l != null) {
                ByteBuffer data = codec.getOutputBuffer(index);
                data.position(info.offset).limit(info.offset + info.size);
                MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                frameInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                l.onSample(transcoder, true, new MediaBuffer(this, index, 0, frameInfo, data, info.presentationTimeUs));
            } else {
                codec.releaseOutputBuffer(index, false);
            }
            if (eos) {
                // After end of stream, later encode and finish calls do nothing.
                ended = true;
                return;
            }
        }
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        try {
            codec.releaseOutputBuffer(buffer.bufferIndex, false);
        } catch (IllegalStateException ignored) {
            // the encoder is already released
        }
    }

    public synchronized void release() {
        try {
            // stop may throw when the codec is not running; that is ignored so release still runs.
            codec.stop();
        } catch (Exception ignored) {
        }
        codec.release();
    }
}
