package app.gif.encode2;

import android.media.MediaFormat;

import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.util.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Takes the decoder's output for the GIF: keeps one frame every {@link EditGifEncoder#sampleDelay} ms and
 * queues it for the encode thread (which renders it to its surface), drops the others, and ends the input at
 * the end of the stream or on error.
 */
public class FrameCallback implements MediaDecoder.DecoderCallback {

    public final EditGifEncoder owner;
    public long lastSampleMs = -1;

    public FrameCallback(EditGifEncoder owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(MediaDecoder dec, boolean isAudio) {
    }

    @Override
    public void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
    }

    @Override
    public void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
    }

    @Override
    public void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer buffer) {
        long timeMs = buffer.timestampUs / 1000;
        if (owner.stopRequested.get() || (lastSampleMs >= 0 && timeMs - lastSampleMs < owner.sampleDelay)) {
            buffer.release(false);
            return;
        }
        try {
            // wait while the encode thread is busy, so the decoder does not run ahead of it
            while (!owner.frameQueue.offer(buffer, 100, TimeUnit.MILLISECONDS)) {
                if (owner.stopRequested.get()) {
                    buffer.release(false);
                    return;
                }
            }
            lastSampleMs = timeMs;
        } catch (InterruptedException e) {
            buffer.release(false);
        }
    }

    @Override
    public void onError(MediaDecoder dec, boolean isAudio, Exception e) {
        Logger.error("EditGIFEncoder", "decode error", e);
        endInput();
    }

    @Override
    public void onOutputEnd(MediaDecoder dec, boolean isAudio) {
        endInput();
    }

    @Override
    public void onEnd(MediaDecoder dec, boolean isAudio) {
        endInput();
    }

    private void endInput() {
        EditGifEncoder.EncodeTask task = owner.encodeTask;
        if (task != null) {
            task.inputEnded = true;
        }
    }
}
