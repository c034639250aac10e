/*
 * Turns one audio source into PCM in a target format, applying channel conversion, resampling for
 * speed changes, volume scaling and optional background mixing, then hands the result to an
 * AudioSource or to PCM delivery. prepare() picks one of three paths: AudioFileReader passes file
 * frames straight through when nothing needs changing; MediaCodecAudioDecoder decodes the file and
 * its buffers run through processBuffer; or AudioProducer generates audio when the file cannot be
 * used and fallback is allowed. processBuffer fills buffers taken from a small pool with
 * takeBuffer, and sendBuffer forwards them; recycleBuffer puts them back while running. seekTimeUs
 * is the shared output clock: advanceTime moves it from the byte count, and sendBuffer compares it
 * with durationUs to stop the producer. release stops every source and clears its listener, and
 * finish calls it before the superclass finish.
 */
package app.audio.player;

import app.video.editor.core.process.AudioFileReader;
import app.video.editor.core.process.AudioProcessor;
import app.media.audio.MediaCodecAudioDecoder;
import app.media.bytes.MediaUtils;
import app.media.codec.AudioBufferCallback;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.media.muxer.AudioSource;
import app.media.source.AudioDataSource;
import app.media.text.CommonUtils;
import app.speed.SpeedConfig;
import app.speed.SpeedHelper;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频处理器，提供音频的声道转换、重采样、区间截取、变速、音量调整、混音及循环输出等功能
 */
public class AudioSpeedProcessor extends AudioProcessor {

    /**
     * Source file path; when it is empty or the file does not exist, prepare either fails or falls
     * back to the producer, depending on canFallback.
     */
    public String path;
    /**
     * When true, sendBuffer delivers through deliverPcm, no AudioSource is created, and prepare
     * always takes the processing path.
     */
    public boolean needPcmOutput;

    public AudioSource audioSource;
    public AudioProducer audioProducer;
    public AudioFileReader audioFileReader;      //音频文件读取
    public MediaDecoder audioDecoder;            //音频解码器

    /**
     * Gates the loops in processBuffer and takeBuffer and the returns in recycleBuffer; it is set
     * true only at the end of a successful prepare and false in release.
     */
    public boolean running = false;
    /**
     * Running total of bytes sent; at 44100 Hz stereo 16-bit that is 176400 bytes per second, so
     * 88200 bytes maps to 500000 us.
     */
    public long processedBytes = 0;
    /**
     * Output clock in microseconds; seekTo can change it only while stopped, and the producer's
     * durationUs is offset by it.
     */
    public long seekTimeUs = 0;
    /**
     * -1 means advanceTime has no baseline yet, so its first call records one without moving the
     * clock.
     */
    public long lastInputTimeUs = -1;

    /**
     * Buffer currently being filled; it persists across processBuffer calls, so a partly filled
     * buffer is completed with the next input.
     */
    public MediaBuffer outputBuffer;
    /**
     * Holds up to three reusable buffers; the list object itself is the monitor for takeBuffer and
     * recycleBuffer.
     */
    public final List<MediaBuffer> bufferPool = new ArrayList<>(3);

    public AudioProcessFormat processFormat;
    public MediaFormat mediaFormat;
    /**
     * Seeded from the target format in the constructor, replaced from a MediaFormat by
     * updateFormat, and reset to the target on the producer path.
     */
    public int sampleRate;            //输入音频的采样率
    public int channels;              //输入音频的声道数
    public long durationUs;           //输出结束的时间戳（微秒），循环输出时为-1

    public Resampler resampler;
    /**
     * Collects input bytes until drainBuffer reports it full, the rate changes or the stream ends;
     * it holds 8192 * channels bytes.
     */
    public ByteBuffer pendingInput;   //重采样输入缓冲区
    public ByteBuffer resampledOutput;//重采样输出缓冲区
    /**
     * Reset to -1 in prepare so that the first computeRate call decides whether a resampler is
     * needed.
     */
    public int lastRate;              //上次的目标采样率
    public SpeedHelper speedCurve;   //变速配置

    public BackgroundMixer bgmMixer;  //混音音频混合器
    public boolean canFallback;       //无法处理音频文件时，是否允许回退

    /**
     * A null format is rejected; input rate and channels start equal to the target, so no
     * conversion is assumed until a format update says otherwise.
     */
    public AudioSpeedProcessor(String path, AudioProcessFormat processFormat, BackgroundMixer bgmMixer, boolean canFallback){
        if(processFormat == null){
            throw new IllegalArgumentException("The format is null!");
        }
        this.path = path;
        this.processFormat = processFormat;
        this.bgmMixer = bgmMixer;
        this.canFallback = canFallback;
        this.sampleRate = this.processFormat.sampleRate;
        this.channels = this.processFormat.channels;
    }

    /**
     * Limits the input to its valid region, then loops: computeRate picks the target rate. Without
     * a resampler the whole input is channel-converted at once; otherwise input accumulates in
     * pendingInput and is resampled when that buffer fills, when the rate changes or at end of
     * stream. Converted data is copied into pool buffers, and each completed buffer gets volume,
     * mixing and a timestamp before sendBuffer. The input is always released in finally.
     */
    public final void processBuffer(MediaBuffer input) {
        ByteBuffer inputData = input.data;
        // clear() resets position and limit so the window below can be set to exactly
        // offset..offset+size of the codec output.
        inputData.clear();
        inputData.position(input.bufferInfo.offset);
        inputData.limit(input.bufferInfo.offset + input.bufferInfo.size);

        //非循环输出时，带结束标识的缓冲区为最后一个缓冲区
        boolean lastRemainBgfReading = !processFormat.loop && ((input.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
        // An empty end-of-stream buffer with data still pending is widened to channels*2 bytes,
        // one 16-bit sample per channel (4 bytes for stereo), so the loop runs once more and
        // flushes the leftovers.
        if(lastRemainBgfReading && ((pendingInput != null && pendingInput.position() > 0) || outputBuffer != null) && inputData.remaining() <= 0){
            //仍有残留数据时，保留一帧数据使循环继续，以输出残留数据
            inputData.position(0);
            inputData.limit(channels * 2);
        }

        try {
            while (running && inputData.remaining() > 0) {
                ByteBuffer resampledData = null;
                // The speed curve is evaluated at the input buffer's presentation time.
                int targetRate = computeRate(input.bufferInfo.presentationTimeUs);

                int inputOffset = 0;
                if(resampler == null){
                    resampledData = MediaUtils.convertChannels(inputData, channels, processFormat.channels);
                }else {
                    // computeRate changes lastRate only while pendingInput is empty, so newRate
                    // here means buffered data must first be flushed through the old resampler;
                    // the next iteration then rebuilds it.
                    boolean newRate = targetRate != lastRate;
                    if (newRate || MediaUtils.drainBuffer(inputData, pendingInput) || lastRemainBgfReading) {
                        if(newRate || lastRemainBgfReading){
                            if(pendingInput.position() <= 0){
                                //重采样缓冲区中没有数据
                                continue;
                            }
                            pendingInput.flip();
                        }
                        //第四个参数，表示读取的是否为最后一帧
                        resampler.resample(pendingInput, resampledOutput, pendingInput.remaining(), newRate || lastRemainBgfReading && inputData.remaining() <= 0);
                        resampledData = MediaUtils.convertChannels(resampledOutput, channels, processFormat.channels);
                        pendingInput.clear();
                    }
                    // Bytes left in the input after this step; zero at end of stream marks the
                    // final output buffer.
                    inputOffset = inputData.remaining();
                }

                if(resampledData != null){
                    // Makes the final, partly filled output buffer go out instead of waiting to
                    // fill.
                    boolean lastBufferEnd = lastRemainBgfReading && inputOffset <= 0 ;
                    //获取重采样数据后，写入到目标缓冲区
                    while (running && resampledData.remaining() > 0) {
                        if(outputBuffer == null){
                            outputBuffer = takeBuffer();
                        }
                        // takeBuffer returns null only after stopping; the method then returns,
                        // and finally still releases the input.
                        if(outputBuffer == null){
                            return;
                        }

                        boolean full = MediaUtils.drainBuffer(resampledData, outputBuffer.data);
                        if(full || lastBufferEnd){
                            // The final partial buffer is flipped so that remaining() covers only
                            // the bytes written.
                            if(lastBufferEnd && outputBuffer.data.position() > 0){
                                outputBuffer.data.flip();
                                outputBuffer.bufferInfo.size = outputBuffer.data.remaining();
                            }else {
                                outputBuffer.bufferInfo.size = outputBuffer.data.capacity();
                            }

                            //调整目标缓冲区音频音量
                            if(processFormat.volume != 1.0f) {
                                // Scales 16-bit samples in place; unity volume skips the pass.
                                MediaUtils.scalePcmVolume(outputBuffer.data, outputBuffer.data, processFormat.volume, 0, outputBuffer.data.remaining(), 16);
                            }

                            //存在混音数据时，进行混音
                            int writeSize = outputBuffer.data.remaining(); //更新当前缓冲区的有效数据大小
                            if(bgmMixer != null){
                                //设置混音的时间属性信息
                                outputBuffer.bufferInfo.presentationTimeUs = seekTimeUs;
                                outputBuffer.timestampUs = seekTimeUs;
                                //返回混音后的有效数据大小
                                writeSize = bgmMixer.mix(outputBuffer, outputBuffer);
                                // A negative mix result keeps this track alone, halved in volume.
                                if(writeSize < 0){
                                    //混音结果无效时，使用原数据并将音量减半
                                    writeSize = outputBuffer.data.remaining(); //更新当前缓冲区的有效数据大小
                                    MediaUtils.scalePcmVolume(outputBuffer.data, outputBuffer.data, 0.5f, 0, outputBuffer.data.remaining(), 16);
                                }
                            }


                            if(writeSize > 0){
                                //填充bufferInfo
                                outputBuffer.bufferInfo.offset = 0;
                                outputBuffer.bufferInfo.size = writeSize;
                                processedBytes += writeSize;
                                // Cumulative bytes are converted to cumulative microseconds (bytes
                                // / (rate * channels * 2)); advanceTime adds only the difference
                                // since the previous call to seekTimeUs.
                                advanceTime(processedBytes * 1000000L / (processFormat.sampleRate * processFormat.channels * 2L));
                                // The input's flags are copied, so an end-of-stream flag travels
                                // with the last output buffer.
                                outputBuffer.bufferInfo.set(0, writeSize, seekTimeUs, input.bufferInfo.flags);
                                outputBuffer.timestampUs = seekTimeUs;
                                sendBuffer(outputBuffer);
                            }
                            // The sent buffer is no longer owned here; the next write takes a
                            // fresh one from the pool.
                            outputBuffer = null;
                        }
                    }
                }


            }
        } catch (Exception ex) {
            // Errors are printed and swallowed; the finally block still releases the input buffer.
            ex.printStackTrace();
        } finally {
            input.release(false);
        }
    }

    /**
     * With a producer the target rate is fixed. Otherwise it is output rate / speed: at 44100 Hz
     * and speed 2.0 it is 22050, so 48000 Hz input resampled to 22050 and played at 44100 runs
     * twice as fast. A matching input rate removes the resampler, leaving plain channel
     * conversion.
     */
    public final int computeRate(long timeUs) {
        if(audioProducer != null) {
            return processFormat.sampleRate;
        }
        float speed = speedCurve.speedAt(timeUs);
        final int targetRate = (int) (processFormat.sampleRate / speed);
        if (lastRate != targetRate && (pendingInput == null || pendingInput.position() == 0)) {
            if (sampleRate != targetRate) {
                int bufferSize = 8192 * channels;
                resampler = new Resampler(sampleRate, targetRate, channels, bufferSize);
                pendingInput = ByteBuffer.allocate(bufferSize);
                resampledOutput = ByteBuffer.allocate(resampler.getOutputSize(bufferSize));
            } else {
                resampler = null;
            }
            lastRate = targetRate;
        }
        return targetRate;
    }

    /**
     * Adds three direct buffers to the pool; a non-positive capacity becomes 2048 bytes.
     */
    public final void allocateBuffers(int capacity){
        if(capacity <= 0){
            capacity = 2048;
        }
        for(int i = 0; i < 3; i++) {
            MediaBuffer buffer = new MediaBuffer(bufferCallback, ByteBuffer.allocateDirect(capacity), new MediaCodec.BufferInfo());
            bufferPool.add(buffer);
        }
    }

    @Override
    public boolean isActive(){
        return true;
    }

    /**
     * Sets the starting clock; the call is ignored while running.
     */
    public synchronized void seekTo(long timeUs) {
        if (running) {
            return;
        }
        seekTimeUs = timeUs;
    }

    /**
     * Missing keys yield 0 for rate or channels.
     */
    public final void updateFormat(MediaFormat format) {
        mediaFormat = format;
        sampleRate = MediaUtils.getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, 0);
        channels = MediaUtils.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, 0);
    }

    /**
     * Takes cumulative decoded time and adds its delta to seekTimeUs. Calls 500000 then 1000000
     * set the baseline first, then add 500000; smaller values are ignored.
     */
    public final synchronized long advanceTime(long decodedUs) {
        if(decodedUs < lastInputTimeUs){
            //时间戳回退时不更新
            return seekTimeUs;
        }
        if(lastInputTimeUs >= 0) {
            seekTimeUs += (decodedUs - lastInputTimeUs);
        }
        lastInputTimeUs = decodedUs;
        return seekTimeUs;
    }

    /**
     * After release, buffers are not returned; otherwise the buffer is reset, pooled, and any
     * waiter in takeBuffer is woken.
     */
    public final void recycleBuffer(MediaBuffer buffer) {
        synchronized (bufferPool){
            if(!running) {
                return;
            }
            buffer.data.clear();
            buffer.bufferInfo.flags = 0;
            buffer.bufferInfo.size = 0;
            bufferPool.add(buffer);
            bufferPool.notifyAll();
        }
    }

    /**
     * On the producer path with a finite durationUs, reaching it stops the producer and either
     * finishes directly (PCM output) or signals end of stream to the AudioSource.
     */
    public final void sendBuffer(MediaBuffer outputBuffer) {
        if(needPcmOutput) {
            //输出PCM数据时去掉结束标识
            outputBuffer.bufferInfo.flags &= ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            deliverPcm(outputBuffer, true);
        }else {
            if(audioSource != null) {
                audioSource.enqueueFrame(outputBuffer);
            }
        }
        if(audioProducer != null && durationUs >= 0 && seekTimeUs >= durationUs) {
            audioProducer.stop();
            if(needPcmOutput) {
                //输出PCM数据时直接结束处理，否则向AudioSource发送结束标识
                finish();
            }else {
                sendEndOfStream();
            }
        }
    }

    /**
     * Listener objects created at construction that route buffer returns and source, decoder,
     * producer and reader events back to this processor.
     */
    public AudioBufferCallback bufferCallback = new BufferRecycleCallback(this);
    public MediaDecoder.DecoderCallback decoderCallback = new DecoderCallback(this);
    public AudioSource.AudioSourceListener sourceCallback = new SourceCallback(this);
    public AudioProducer.AudioProducerListener producerCallback = new ProducerCallback(this);
    public AudioFileReader.AudioFileReaderListener readerCallback = new ReaderCallback(this);

    /**
     * Returns true once a path has started; returns false when the file is unusable and fallback
     * is not allowed, or when the AudioSource fails to prepare.
     */
    public boolean prepare() throws IOException {
        boolean fallback;
        if(!TextUtils.isEmpty(path) && new File(path).exists()) {
            // Zero or negative volume skips decoding and uses the producer instead.
            if(processFormat.volume <= 0) {
                fallback = true;
            }else {
                audioFileReader = new AudioFileReader(path, true);
                MediaFormat inputFormat = audioFileReader.getMediaFormat();
                if(inputFormat == null) {
                    fallback = true;
                }else if(audioFileReader.setRange(processFormat.rangeStartUs, processFormat.rangeEndUs, 2) < 0) {
                    //当前音频在指定区间内没有有效数据
                    fallback = true;
                }else {
                    int inputSampleRate = MediaUtils.getIntOrDefault(inputFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
                    int inputChannel = MediaUtils.getIntOrDefault(inputFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);
                    String mine = inputFormat.getString(MediaFormat.KEY_MIME);

                    Logger.info("apor", "needToProcess:<" + inputChannel + " " + processFormat.channels +
                            ">, <" + inputSampleRate + " " + processFormat.sampleRate + ">, <" +
                            "volume:" + processFormat.volume + ">, <has bgm:" + (bgmMixer != null) + ">,"
                            + " <" + mine + ">, <speed size:" + (processFormat.speeds != null ? processFormat.speeds.size() : null)
                            + ">, <need pcm output:" + needPcmOutput + ">");

                    //声道数不同、采样率不同、带播放音量处理、带混音数据、特殊编码格式、变速、输出PCM数据 都需要单帧数据处理
                    boolean needToProcess = inputChannel != processFormat.channels
                            || inputSampleRate != processFormat.sampleRate
                            || processFormat.volume != 1.0F
                            || bgmMixer != null
                            || !TextUtils.equals(mine, MediaFormat.MIMETYPE_AUDIO_AAC)
                            || processFormat.speeds != null && !processFormat.speeds.isEmpty()
                            || needPcmOutput;

                    // Pass-through: the reader delivers frames itself through readerCallback, and
                    // no pool or AudioSource is set up.
                    if(!needToProcess) {
                        //无需处理时，直接读取文件中的音频帧
                        updateFormat(inputFormat);
                        audioFileReader.listener = readerCallback;
                        audioFileReader.start();
                        running = true;
                        return true;
                    }
                    // Here the reader was only used to inspect the format and check the range.
                    audioFileReader.release();
                    fallback = false;
                }
            }
        }else if(!canFallback) {
            //无法获取音频文件，且不允许回退
            return false;
        }else {
            fallback = true;
        }

        boolean useProducer = false;
        if(fallback) {
            if(!canFallback) {
                return false;
            }
            useProducer = true;
        }

        // Forces computeRate to rebuild or drop the resampler on its first call.
        this.lastRate = -1;
        this.resampler = null;

        //不需要输出PCM数据时，创建AudioSource作为输出
        if (!needPcmOutput) {
            audioSource = new AudioDataSource(processFormat.sampleRate, processFormat.channels, false);
            audioSource.setListener(sourceCallback, null);
            if(!audioSource.prepare()) {
                return false;
            }
            audioSource.setStartTimeUs(0L);
            // The encoder hands each buffer back once fed, so the same pool serves this path too.
            allocateBuffers(0);
        }else {
            allocateBuffers(position != null ? position.getBufferSize() : 0);
        }

        speedCurve = new SpeedHelper(processFormat.speeds);

        if(!useProducer) {
            //需要处理时，通过解码器解码音频文件
            this.audioDecoder = new MediaCodecAudioDecoder();
            audioDecoder.setDataSource(path);
            if (audioDecoder.prepareCodec()) {
                audioDecoder.setCallback(decoderCallback);
                // The decoder starts at the range start and stops at the range end.
                audioDecoder.seek(processFormat.rangeStartUs, processFormat.rangeEndUs, false);
                audioDecoder.start();
            } else if (!canFallback) {
                return false;
            } else {
                // A decoder that fails to prepare falls back to the producer when allowed.
                useProducer = true;
            }
        }

        //无法处理音频文件时，通过AudioProducer生成音频数据
        if(useProducer) {
            // Producer audio is already in the target format, so computeRate returns the target
            // rate and no resampler is used.
            sampleRate = processFormat.sampleRate;
            channels = processFormat.channels;
            if(processFormat.loop){
                // -1 disables the duration check in sendBuffer, so output only stops on release.
                durationUs = -1L;
            }else {
                long durationSource = 0L;
                boolean notAudioFile = TextUtils.isEmpty(path) || !new File(path).exists();
                if(notAudioFile) {
                    // Without a file, the output length is the requested range length.
                    durationSource = processFormat.rangeEndUs - processFormat.rangeStartUs;
                }else {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        // The metadata duration is in milliseconds and is converted to
                        // microseconds.
                        long fileDurationUs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
                        long startUs = Math.max(processFormat.rangeStartUs, 0L);
                        //结束时间超出文件时长或早于开始时间时，使用文件时长
                        if(processFormat.rangeEndUs > fileDurationUs
                                || (processFormat.rangeEndUs >= 0 && processFormat.rangeEndUs < processFormat.rangeStartUs)) {
                            // Writes back into the shared format object.
                            processFormat.rangeEndUs = fileDurationUs;
                        }
                        // A negative end means the end of the file, e.g. 10000000 us for a 10 s
                        // file.
                        long endUs = processFormat.rangeEndUs >= 0 ? processFormat.rangeEndUs : fileDurationUs;
                        durationSource = speedCurve.computeScaledDuration(startUs, endUs);
                    } catch (RuntimeException ignored) {
                    } finally {
                        try {
                            retriever.release();
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
                // The clock starts at seekTimeUs, so the stop point is offset by it; if metadata
                // reading threw, durationSource stays 0 and durationUs equals seekTimeUs.
                durationUs = durationSource + seekTimeUs;
            }
            audioProducer = new AudioProducer(this.processFormat.sampleRate, this.processFormat.channels);
            audioProducer.setListener(producerCallback);
            AudioProducer.ProduceTask produceTask = audioProducer.produceTask;
            // Any earlier task is flagged to stop before a new one starts on its own thread.
            if(produceTask != null) {
                produceTask.running = false;
            }
            audioProducer.produceTask = audioProducer.new ProduceTask(null);
            new Thread(audioProducer.produceTask, "ProduceTask").start();
        }

        running = true;
        return true;
    }

    @Override
    public void release() {
        // Cleared first so that processing loops and waits end and returned buffers are no longer
        // pooled; listeners are cleared before each stop so no callbacks arrive afterwards.
        running = false;
        if(audioDecoder != null) {
            audioDecoder.setCallback(null);
            audioDecoder.stop();
        }
        if(audioProducer != null) {
            audioProducer.setListener(null);
            audioProducer.stop();
        }

        if(audioSource != null){
            audioSource.setListener(null, null);
            audioSource.releaseCodec();
        }

        if(audioFileReader != null){
            audioFileReader.listener = null;
            audioFileReader.release();
        }
    }

    @Override
    public boolean finish() {
        release();
        return super.finish();
    }

    /**
     * Waits in 10 ms slices while running and the pool is empty; it returns null when stopped with
     * an empty pool or when the wait throws.
     */
    public final MediaBuffer takeBuffer() {
        try {
            synchronized (bufferPool) {
                while (running && bufferPool.isEmpty()) {
                    bufferPool.wait(10);
                }
                if(!bufferPool.isEmpty()) {
                    return bufferPool.remove(0);
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /***
     * 发送结束标识，使AudioSource知道数据已经结束
     */
    public final void sendEndOfStream(){
        // Sends an empty buffer carrying only the end-of-stream flag; in PCM mode there is no
        // AudioSource and nothing is sent.
        if(audioSource != null){
            MediaBuffer bufferInfo = new MediaBuffer(null, 0L);
            bufferInfo.bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            audioSource.enqueueFrame(bufferInfo);
        }
    }

    //配置包含最终需要媒体格式
    public static class AudioProcessFormat {

        public AudioProcessFormat(){

        }

        public AudioProcessFormat(int sampleRate, int channels, long rangeStartUs, long rangeEndUs, float volume) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.rangeStartUs = rangeStartUs;
            this.rangeEndUs = rangeEndUs;
            this.volume = volume;
            this.loop = false;
        }

        public int sampleRate;
        public int channels;
        public long rangeStartUs;
        public long rangeEndUs;
        public float volume;
        public List<SpeedConfig> speeds;
        public boolean loop; //循环输出

        /**
         * Includes hashCode so separate instances with equal values can be told apart in logs.
         */
        @Override
        public String toString() {
            return CommonUtils.builder("AudioProcessFormat:")
                    .append(hashCode())
                    .append(" <sampleRate:").append(sampleRate)
                    .append(" channels:").append(channels)
                    .append(" range:").append(rangeStartUs)
                    .append("~").append(rangeEndUs)
                    .append(" volume:").append(volume)
                    .append(" speeds:").append(speeds)
                    .append(" loop:").append(loop)
                    .append(">")
                    .toString();
        }
    }
}
