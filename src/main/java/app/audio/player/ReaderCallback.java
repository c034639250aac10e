package app.audio.player;

import app.media.codec.MediaBuffer;
import app.video.editor.core.process.AudioFileReader;

/**
 * Pass-through of an {@link AudioSpeedProcessor} whose file needs no processing: the compressed audio samples
 * read from the file go to the processor's listener as they are, after the track format.
 */
public class ReaderCallback implements AudioFileReader.AudioFileReaderListener {
    public final AudioSpeedProcessor processor;
    public boolean formatSent;

    public ReaderCallback(AudioSpeedProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onSample(AudioFileReader reader, MediaBuffer sample) {
        if (!formatSent) {
            formatSent = true;
            processor.deliverFormat(processor.mediaFormat, true);
        }
        processor.deliverPcm(sample, true);
    }

    @Override
    public void onEnd(AudioFileReader reader) {
        processor.finish();
    }

    @Override
    public void onError(AudioFileReader reader, Exception e) {
        processor.onError(e);
    }
}
