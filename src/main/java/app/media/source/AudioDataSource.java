package app.media.source;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.codec.encoder.BaseEncoder;
import app.media.codec.CodecWrapper;
import app.util.Logger;

/**
 * AAC encoder of PCM handed in with {@link #writeBuffer}: 16-bit PCM at the given rate and channel count in,
 * AAC-LC frames out to the listener. Unless it waits for {@link #start(long)}, it starts recording as soon as it
 * is prepared, counting timestamps from 0.
 */
public class AudioDataSource extends BaseEncoder {

    public static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;

    public final int sampleRate;
    public final int channelCount;
    public final boolean waitForStart;
    public int bitrate = 128000;

    public AudioDataSource(int sampleRate, int channelCount, boolean waitForStart) {
        super();
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.waitForStart = waitForStart;
    }

    @Override
    public boolean isAudio() {
        return true;
    }

    @Override
    public boolean prepareCodec() {
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384 * channelCount);
        CodecWrapper wrapper = null;
        try {
            wrapper = CodecWrapper.createEncoder(MIME);
            wrapper.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            wrapper.codec.start();
            codec = wrapper;
            return true;
        } catch (Exception e) {
            Logger.error("AudioDataSource", "cannot create AAC encoder", e);
            if (wrapper != null) {
                wrapper.release();
            }
            return false;
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        if (!waitForStart) {
            startRecording(0L);
        }
    }

    @Override
    public void createThreads() {
        // PCM arrives through writeBuffer; the base class's input and output threads are all it needs
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }
}
