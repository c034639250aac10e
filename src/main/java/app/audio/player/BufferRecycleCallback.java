package app.audio.player;

import app.media.codec.AudioBufferCallback;
import app.media.codec.MediaBuffer;

/**
 * Returns an output buffer of an {@link AudioSpeedProcessor} to its pool once the consumer released it.
 */
public class BufferRecycleCallback implements AudioBufferCallback {
    public final AudioSpeedProcessor processor;

    public BufferRecycleCallback(AudioSpeedProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        processor.recycleBuffer(buffer);
    }
}
