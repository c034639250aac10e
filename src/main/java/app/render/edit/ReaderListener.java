/*
 * Relays an AudioFileReader's samples, end and error to a VideoTranscoder, sending the reader's
 * format once just ahead of the first sample.
 */
package app.render.edit;

import app.media.codec.MediaBuffer;
import app.video.editor.core.process.AudioFileReader;

/**
 * Passes the samples a VideoTranscoder copies without re-encoding straight to its listener; the
 * track format goes first.
 */
public class ReaderListener implements AudioFileReader.AudioFileReaderListener {

    public final VideoTranscoder transcoder;
    /**
     * Never reset, so a listener serves one read; if the reader ends with no samples, no format is
     * delivered at all.
     */
    public boolean formatSent;

    public ReaderListener(VideoTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onSample(AudioFileReader reader, MediaBuffer sample) {
        if (!formatSent) {
            formatSent = true;
            transcoder.deliverFormat(reader.mediaFormat, false);
        }
        transcoder.deliverPcm(sample, false);
    }

    @Override
    public void onEnd(AudioFileReader reader) {
        transcoder.finish();
    }

    @Override
    public void onError(AudioFileReader reader, Exception e) {
        transcoder.onError(e);
    }
}
