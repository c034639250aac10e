package app.audio.player;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts 16-bit interleaved PCM from one sample rate to another by linear interpolation between neighbouring
 * frames. The position between frames is carried from one call to the next, so consecutive chunks join without
 * clicks; the call flagged as last emits what is left and starts afresh.
 */
public class Resampler {

    public final int inputRate;
    public final int outputRate;
    public final int channels;
    public final int bufferSize;

    /** Input frames advanced per output frame. */
    private final double step;
    /** Position of the next output frame, in input frames relative to the next chunk's first frame. */
    private double position;
    /** Last frame of the previous chunk (index -1 of the next one). */
    private final short[] previous;
    private boolean hasPrevious;

    public Resampler(int inputRate, int outputRate, int channels, int bufferSize) {
        if (inputRate <= 0 || outputRate <= 0 || channels <= 0) {
            throw new IllegalArgumentException("rate " + inputRate + " -> " + outputRate + ", channels " + channels);
        }
        this.inputRate = inputRate;
        this.outputRate = outputRate;
        this.channels = channels;
        this.bufferSize = bufferSize;
        this.step = (double) inputRate / outputRate;
        this.previous = new short[channels];
    }

    /** Bytes of output that {@code inputBytes} of input can give at most. */
    public int getOutputSize(int inputBytes) {
        int frameBytes = 2 * channels;
        long frames = (long) (inputBytes / frameBytes) * outputRate / inputRate + 2;
        return (int) (frames * frameBytes);
    }

    /**
     * Reads {@code size} bytes from {@code input} (from its position) and writes the resampled frames to
     * {@code output}, which is cleared first and flipped for reading afterwards.
     */
    public void resample(ByteBuffer input, ByteBuffer output, int size, boolean last) {
        int frames = size / (2 * channels);
        short[] samples = new short[frames * channels];
        ByteBuffer in = input.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        in.asShortBuffer().get(samples, 0, samples.length);
        input.position(input.position() + size);

        output.clear();
        output.order(ByteOrder.LITTLE_ENDIAN);
        int frameBytes = 2 * channels;
        double t = hasPrevious ? position : Math.max(position, 0);
        while (output.remaining() >= frameBytes) {
            int i0 = (int) Math.floor(t);
            if (i0 + 1 > frames - 1) {
                break;
            }
            double frac = t - i0;
            for (int c = 0; c < channels; c++) {
                int s0 = sampleAt(samples, i0, c);
                int s1 = samples[(i0 + 1) * channels + c];
                output.putShort((short) Math.round(s0 + (s1 - s0) * frac));
            }
            t += step;
        }
        if (last) {
            // what is left up to the last frame, then a fresh start
            while (output.remaining() >= frameBytes && frames > 0 && t <= frames - 1) {
                int i0 = Math.max((int) Math.floor(t), hasPrevious ? -1 : 0);
                for (int c = 0; c < channels; c++) {
                    output.putShort((short) sampleAt(samples, i0, c));
                }
                t += step;
            }
            position = 0;
            hasPrevious = false;
        } else if (frames > 0) {
            position = t - frames;
            System.arraycopy(samples, (frames - 1) * channels, previous, 0, channels);
            hasPrevious = true;
        }
        output.flip();
    }

    private int sampleAt(short[] samples, int frame, int channel) {
        return frame < 0 ? previous[channel] : samples[frame * channels + channel];
    }
}
