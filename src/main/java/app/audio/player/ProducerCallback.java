package app.audio.player;

import app.media.codec.MediaBuffer;

/**
 * Processes the silent PCM an {@link AudioProducer} makes for an {@link AudioSpeedProcessor} without usable audio.
 */
public class ProducerCallback implements AudioProducer.AudioProducerListener {
    public final AudioSpeedProcessor processor;

    public ProducerCallback(AudioSpeedProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onAudioProduced(MediaBuffer buffer) {
        processor.processBuffer(buffer);
    }
}
