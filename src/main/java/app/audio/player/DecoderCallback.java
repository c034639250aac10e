/*
 * Adapts decoder events to the owning AudioSpeedProcessor. Each decoded buffer goes to
 * processBuffer and errors go to onError. Both input and output formats go to updateFormat, so a
 * format reported on either side reaches the processor. Start and release are only logged.
 */
package app.audio.player;

import android.media.MediaFormat;

import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.util.Logger;

/**
 * Feeds the PCM an {@link AudioSpeedProcessor}'s decoder outputs into its processing, and ends the processing
 * when the decoder reaches the end of its range (or fails).
 */
public class DecoderCallback implements MediaDecoder.DecoderCallback {
    public final AudioSpeedProcessor processor;

    public DecoderCallback(AudioSpeedProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onStart(MediaDecoder dec, boolean isAudio) {
        Logger.debug("apor", "decoder started");
    }

    @Override
    public void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        processor.updateFormat(format);
    }

    @Override
    public void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        processor.updateFormat(format);
    }

    @Override
    public void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer buffer) {
        processor.processBuffer(buffer);
    }

    @Override
    public void onError(MediaDecoder dec, boolean isAudio, Exception e) {
        processor.onError(e);
    }

    @Override
    public void onOutputEnd(MediaDecoder dec, boolean isAudio) {
        // With PCM output the processor finishes as soon as decoding ends. Otherwise the method
        // calls sendEndOfStream and does not call finish here.
        if (processor.needPcmOutput) {
            processor.finish();
        } else {
            processor.sendEndOfStream();
        }
    }

    @Override
    public void onEnd(MediaDecoder dec, boolean isAudio) {
        Logger.debug("apor", "decoder released");
    }
}
