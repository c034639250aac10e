package app.video.media;

import android.media.MediaFormat;

import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.util.Logger;

/**
 * Decoder callback of a ThumbnailGrabber: the first frame delivered after a seek is rendered to
 * the grab surface, the decoder is paused and the waiting request is told (state 1). The end of
 * the stream fails the request (state 0); a decoder error asks for a rebuilt decoder (state 3).
 */
public class DecoderListener implements MediaDecoder.DecoderCallback {

    public final ThumbnailGrabber grabber;

    public DecoderListener(ThumbnailGrabber grabber) {
        this.grabber = grabber;
    }

    @Override
    public void onStart(MediaDecoder dec, boolean isAudio) {
        Logger.debug("dtgr", "decoder started");
    }

    @Override
    public void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        Logger.debug("dtgr", "input format " + format);
    }

    @Override
    public void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        Logger.debug("dtgr", "output format " + format);
    }

    @Override
    public void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer buffer) {
        grabber.lastFrameTime = buffer.timestampUs;
        dec.pause();
        dec.onBufferReleased(buffer, true);
        grabber.setState(1);
    }

    @Override
    public void onError(MediaDecoder dec, boolean isAudio, Exception e) {
        Logger.error("dtgr", "decoder error " + e);
        grabber.setState(3);
    }

    @Override
    public void onOutputEnd(MediaDecoder dec, boolean isAudio) {
        grabber.setState(0);
    }

    @Override
    public void onEnd(MediaDecoder dec, boolean isAudio) {
        Logger.debug("dtgr", "decoder ended");
    }
}
