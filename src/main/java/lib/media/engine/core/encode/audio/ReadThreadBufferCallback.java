package lib.media.engine.core.encode.audio;

import app.media.codec.AudioBufferCallback;
import app.media.codec.MediaBuffer;
import com.alradex.videoeditor.media.encode.audio.AudioRecordTask;

/**
 * Takes back the PCM buffers of an audio read thread once the encoder has consumed them, so the thread reuses
 * them for its next reads.
 */
public class ReadThreadBufferCallback implements AudioBufferCallback {
    public final AudioRecordTask.AudioReadThread readThread;

    public ReadThreadBufferCallback(AudioRecordTask.AudioReadThread readThread) {
        this.readThread = readThread;
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        buffer.data.clear();
        readThread.packetQueue.offer(buffer);
    }
}
