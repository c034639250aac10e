/*
 * Sets up a video encoder that takes its frames from an input Surface. The constructor rounds the
 * size up to multiples of 16 and defaults a missing frame rate. configureSurface asks the backend
 * registry for a matching encoder and copies back the format it chose. It then returns the codec's
 * input surface, or null when no encoder matches or the surface cannot be created.
 */
package media.encode.surface;

import app.codec.encoder.BaseEncoder;
import app.media.bytes.MediaUtils;
import app.media.codec.BackendRegistry;
import app.media.codec.CodecInfo;
import app.media.codec.EncoderSelector;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.util.Map;

/**
 * 支持使用 Surface 输入的 MediaCodec 编码器
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class SurfaceEncoder extends BaseEncoder {

    protected static final int COLOR_FormatSurface = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    public int width;

    public int height;

    public int frameRate = -1;

    public int bitrate = -1;

    public SurfaceEncoder(int width, int height, int bitrate, int frameRate) {
        // Example: 1080 + 15 = 1095, and clearing the low four bits gives 1088; 720 is already a
        // multiple of 16 and stays 720.
        this.width = (width + 15) & ~15;
        this.height = (height + 15) & ~15;

        log("resize from [" + width + ", " + height + "] to ["
                + this.width + ", " + this.height + "]");

        this.bitrate = bitrate;

        // A zero or negative frame rate falls back to 20.
        this.frameRate = frameRate <= 0 ? 20 : frameRate;
    }

    public Surface configureSurface(String mime, int profile, int level) {

        // End-of-stream flags are cleared so a reconfigured encoder starts fresh.
        inputEos = false;
        outputEos = false;

        // Set some properties
        BackendRegistry registry = BackendRegistry.INSTANCE;
        Map<String, Object> frameFormat = MediaUtils.
                createVideoFormat(mime, width, height, frameRate, bitrate, 3,
                        COLOR_FormatSurface, profile, level);

        // find the best `MediaCodecInfo` via these properties
        CodecInfo codecInfo = ((EncoderSelector) registry).findEncoder(frameFormat, true);
        // With no matching encoder, codec and format keep their earlier values.
        if (codecInfo == null) {
            return null;
        }

        this.codec = codecInfo.codecInfo;
        // `format` is what we want
        this.format = codecInfo.format;

        // These fields now hold what the chosen format reports, so the getters return the
        // encoder's real values rather than the rounded request.
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);

        log("format: " + format);

        // Any exception from createInputSurface ends in a null return, so callers must check for
        // null.
        try {
            Surface surface = codec.mediaCodec.createInputSurface();
            return surface;
        } catch (Exception ignore) {
        }

        return null;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public boolean isSwapped() {
        return false;
    }
}
