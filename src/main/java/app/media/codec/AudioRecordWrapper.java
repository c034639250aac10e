/*
 * Creates the AudioRecord at construction from the given source, rate, channel mask, format and
 * buffer size, and frees it on release.
 */
package app.media.codec;

import android.media.AudioRecord;

/**
 * Holds the {@link AudioRecord} made for one capture configuration.
 */
public class AudioRecordWrapper {

    public AudioRecord audioRecord;

    public AudioRecordWrapper(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            // Clearing the field makes a second release do nothing.
            audioRecord = null;
        }
    }
}
