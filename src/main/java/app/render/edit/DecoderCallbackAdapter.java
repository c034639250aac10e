package app.render.edit;

import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.util.Logger;

import android.media.MediaFormat;

/**
 * Passes the decoded frames of a VideoTranscoder's decoder to its handler thread: each frame as a
 * frame message, the end of the stream as an end message.
 */
public class DecoderCallbackAdapter implements MediaDecoder.DecoderCallback {

    public final VideoTranscoder transcoder;

    public DecoderCallbackAdapter(VideoTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onStart(MediaDecoder dec, boolean isAudio) {
        Logger.debug("vpsr", "decoder started");
    }

    @Override
    public void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        Logger.debug("vpsr", "decoder input format " + format);
    }

    @Override
    public void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
        Logger.debug("vpsr", "decoder output format " + format);
    }

    @Override
    public void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer buffer) {
        // The last frame carries the end-of-stream flag itself; the end message follows from
        // onOutputEnd.
        transcoder.postMessage(0, 0, buffer);
    }

    @Override
    public void onError(MediaDecoder dec, boolean isAudio, Exception e) {
        transcoder.onError(e);
    }

    @Override
    public void onOutputEnd(MediaDecoder dec, boolean isAudio) {
        transcoder.postMessage(1, 0, null);
    }

    @Override
    public void onEnd(MediaDecoder dec, boolean isAudio) {
        Logger.debug("vpsr", "decoder ended");
    }
}
