/*
 * Finds an AudioRecord configuration the device will accept and returns it inside an
 * AudioRecordWrapper, or null. createAudioRecord builds one recorder for a single source, rate,
 * channel and encoding, and sizes its buffer from the platform minimum. It keeps the recorder only
 * when it reports STATE_INITIALIZED, and releases it otherwise. getAvailableAudioRecord first
 * tries the caller's rate and channel with each source, then falls back to every other combination
 * in the static arrays. It then test-starts the recorder and leaves it running or stopped as
 * asked. Every wrapper rejected along the way is released here; the returned one is not.
 */
package app.media.codec;

import app.util.Logger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.media.text.CommonUtils;

public class AudioRecords {

    /**
     * Sources are tried in this order, and the first one that yields an initialized recorder wins.
     */
    public static final int[] audioSources = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Index 0 (44100) is the default when a caller gives channels but no rate. The fallback search
     * tries the rates in this order, so 48000 and 47250 come last.
     */
    public static final int[] sampleRates = { 44100, 32000, 16000, 22050, 11025, 8000, 48000, 47250 };

    /**
     * Only 16-bit PCM is ever tried, so each encoding loop runs once.
     */
    public static final int[] encodings = { AudioFormat.ENCODING_PCM_16BIT };

    /**
     * Index 0 (mono) is the default when a caller asks for fewer than one channel.
     */
    public static final int[] channelConfigs = { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO };

    /**
     * A positive bufferSize smaller than the minimum is raised to twice the next multiple of
     * bufferSize above the minimum. For example, with a minimum of 3528 and bufferSize 1024:
     * 3528/1024 = 3, plus 1 is 4, times 1024 is 4096, times 2 is 8192. A bufferSize at or above
     * the minimum is used as is, and a bufferSize of 0 or less uses the minimum.
     */
    public static AudioRecordWrapper createAudioRecord(int audioSource, int sampleRateInHz,
                                                 int channelConfig, int audioFormat, int bufferSize) {
        // Starts as the caller's size so the catch log still shows a value if getMinBufferSize
        // throws.
        int size = bufferSize;
        AudioRecordWrapper recordWrapper = null;
        try {
            size = AudioRecordWrapper.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            // A negative minimum is treated as an unsupported configuration; zero passes this
            // check.
            if (size >= 0) {
                if (bufferSize > 0) {
                    size = (bufferSize < size) ?
                            (size / bufferSize + 1) * bufferSize * 2 : bufferSize;
                }

                recordWrapper = new AudioRecordWrapper(audioSource,
                        sampleRateInHz,
                        channelConfig,
                        audioFormat,
                        size);
            }
            else {
                Logger.info("arut", "Get AudioRecord min buffer size failed! <source:" + audioSource +
                        " sr:" + sampleRateInHz + " af:" + audioFormat + " channel:" + channelConfig + " bufSize:" + bufferSize +">");
                return null;
            }
        }
        catch(Exception e) {
            // If either call throws, recordWrapper stays null, and the method falls through to
            // return null.
            Logger.info("arut", CommonUtils.builder("Construct AudioRecord failed! err:")
                                            .append(e.getMessage())
                                            .append(" <source:")
                                            .append(audioSource)
                                            .append(" sr:")
                                            .append(sampleRateInHz)
                                            .append(" af:")
                                            .append(audioFormat)
                                            .append(" channel:")
                                            .append(channelConfig)
                                            .append(" bufSize:")
                                            .append(size)
                                            .append(">").toString());
        }

        if (recordWrapper != null) {
            AudioRecord audioRecord = recordWrapper.audioRecord;
            // A wrapper holding no AudioRecord counts as uninitialized and is rejected below.
            if ((audioRecord != null ? audioRecord.getState() : AudioRecord.STATE_UNINITIALIZED)
                    == AudioRecord.STATE_INITIALIZED) {
                Logger.info("arut",
                        CommonUtils.builder("Construct AudioRecord successfully! <source:",
                                audioSource,
                                " sr:",
                                sampleRateInHz,
                                " af:")
                                .append(audioFormat)
                                .append(" channel:")
                                .append(channelConfig)
                                .append(" bufSize:")
                                .append(size)
                                .append(">")
                                .toString());
            }
            else {
                Logger.info("arut",
                        CommonUtils.builder("Construct AudioRecord failed! <source:",
                                audioSource,
                                " sr:",
                                sampleRateInHz,
                                " af:")
                                .append(audioFormat)
                                .append(" channel:")
                                .append(channelConfig)
                                .append(" bufSize:")
                                .append(size)
                                .append(">")
                                .toString());
                // Releases the rejected wrapper before dropping the reference, so no half-built
                // recorder is held.
                recordWrapper.release();
                recordWrapper = null;
            }
        }

        return recordWrapper;
    }

    /**
     * 根据设备的硬件情况获取可用的AudioRecord
     * @param startRecord 是否立即启动recorder
     * @return AudioRecord
     */
    public static AudioRecordWrapper getAvailableAudioRecord(int samplingRate, int channels, int sampleNumEachRead, boolean startRecord) {
        // Runs in three phases: the requested configuration, then a full fallback search, then a
        // trial start. Any failure in the trial start returns null without searching further.
        Logger.info("arut", CommonUtils.builder("getAvailableAudioRecord sr:",
                                        samplingRate,
                                            " channel:",
                                            channels,
                                            " bufSize:")
                                        .append(sampleNumEachRead)
                                        .append(" startRecord:")
                                        .append(startRecord)
                                        .toString());

        AudioRecordWrapper recordWrapper = null;
        int sampleRate = samplingRate;
        // -1 matches no real channel mask. So when neither rate nor channels is given, the filter
        // in the fallback search skips no combination.
        int channelConfig = -1;

        // The requested phase runs when either value is given. For example, samplingRate 0 with
        // channels 2 tries 44100 Hz stereo with each source.
        if (samplingRate > 0 || channels > 0) {
            sampleRate = samplingRate > 0 ? samplingRate : sampleRates[0];
            if (channels < 1) {
                channelConfig = channelConfigs[0];
            }
            else {
                // One channel maps to mono, and any value of 2 or more maps to stereo.
                channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            }

            requestedLoop : for (int audioSource : audioSources) {
                for (int af : encodings) {
                    recordWrapper = createAudioRecord(audioSource, sampleRate, channelConfig, af, sampleNumEachRead);
                    if (recordWrapper != null) {
                        break requestedLoop;
                    }
                }
            }
        }

        // The source is the outermost loop, so one source is tried with every rate and channel
        // before the next source.
        if (recordWrapper == null) {
            Logger.info("arut", "Construct requested AudioRecord failed, try other configurations.");
            outerLoop : for (int audioSource : audioSources) {
                for (int af : encodings) {
                    for (int sr : sampleRates) {
                        for (int channel: channelConfigs) {
                            // Skips the exact rate and channel pair the requested phase already
                            // tried with every source.
                            if (sr != sampleRate || channel != channelConfig) {
                                recordWrapper = createAudioRecord(audioSource, sr, channel, af, sampleNumEachRead);
                                if (recordWrapper != null) {
                                    break outerLoop;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (recordWrapper != null) {
            boolean success = false;
            try {
                AudioRecord audioRecord = recordWrapper.audioRecord;
                if (audioRecord != null) {
                    // Starting the recorder is the only way to learn whether this configuration
                    // can really capture. An initialized state alone is not enough.
                    audioRecord.startRecording();
                }
                audioRecord = recordWrapper.audioRecord;
                if ((audioRecord != null ? audioRecord.getRecordingState() : AudioRecord.RECORDSTATE_STOPPED)
                        == AudioRecord.RECORDSTATE_RECORDING) {
                    // When the caller did not ask to start, the recorder is stopped after the
                    // check, so it comes back initialized but idle.
                    if (!startRecord) {
                        audioRecord = recordWrapper.audioRecord;
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    }
                    Logger.info("arut", "Start AudioRecord successfully!");
                    success = true;
                }
            }
            catch (Exception e) {
                Logger.info("arut", CommonUtils.builder("Start AudioRecord failed! error:")
                                                .append(e.getMessage())
                                                .toString());
            }

            // Reached on an exception or on a state other than RECORDING, so the wrapper is
            // released and null is returned.
            if (!success) {
                recordWrapper.release();
                recordWrapper = null;
                Logger.info("arut", "Start AudioRecord failed!");
            }
        }

        return recordWrapper;
    }
}
