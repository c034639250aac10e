package lib.media.engine.core.encode.audio;

import app.codec.encoder.BaseEncoder;
import com.alradex.videoeditor.media.encode.audio.AudioRecordTask;

/**
 * Ties an {@link AudioRecordTask} to the encoder its recorded PCM buffers are queued on (and errors reported to).
 */
public class EncoderAudioCallback implements AudioRecordTask.AudioCallback {
    public final BaseEncoder encoder;

    public EncoderAudioCallback(BaseEncoder encoder) {
        this.encoder = encoder;
    }
}
