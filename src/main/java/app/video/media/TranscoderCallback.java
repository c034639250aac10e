package app.video.media;

import app.media.codec.MediaBuffer;
import app.media.muxer.MediaMuxerWrapper;
import app.util.Logger;
import app.video.media.core.process.Transcoder;

import android.media.MediaFormat;

import java.io.IOException;

/**
 * Writes what a stitch task's Transcoder produces into the task's output file: the first format
 * opens the file with a video track (and an audio track when the output has audio), every sample
 * gets its stitched timestamp, the end of a source's track wakes the task and the end of the last
 * source closes the file.
 */
public class TranscoderCallback implements Transcoder.Listener {

    public final VideoStitcher.StitchTask task;
    public StitchTrack videoTrack;
    public StitchTrack audioTrack;
    public boolean opened;

    public TranscoderCallback(VideoStitcher.StitchTask task) {
        this.task = task;
    }

    public final synchronized void open() throws IOException {
        if (opened) {
            return;
        }
        opened = true;
        MediaMuxerWrapper muxer = task.audioEncoder;
        videoTrack = new StitchTrack(false);
        muxer.addSource(videoTrack);
        if (task.audioMixed) {
            audioTrack = new StitchTrack(true);
            muxer.addSource(audioTrack);
        }
        if (!muxer.prepare()) {
            throw new IOException("cannot open " + task.destPath);
        }
        muxer.start();
    }

    @Override
    public void onFormat(Transcoder transcoder, boolean audio, MediaFormat format) {
        try {
            open();
        } catch (IOException e) {
            task.handleError(e);
            return;
        }
        StitchTrack track = audio ? audioTrack : videoTrack;
        // The first source decides the track's format; later sources are encoded to match it.
        if (track != null && track.format == null) {
            track.format = format;
        }
    }

    @Override
    public void onSample(Transcoder transcoder, boolean audio, MediaBuffer sample) {
        if (!opened || (audio && audioTrack == null)) {
            sample.release(false);
            return;
        }
        long time = task.alignTimestamp(sample.timestampUs, !audio);
        sample.timestampUs = time;
        if (sample.bufferInfo != null) {
            sample.bufferInfo.presentationTimeUs = time;
        }
        task.audioEncoder.pushToTrack(audio, sample);
    }

    @Override
    public void onTrackEnd(Transcoder transcoder, boolean audio) {
        Logger.debug("VideoStitcher", (audio ? "audio" : "video") + " track of the source ended");
        synchronized (task) {
            if (audio) {
                task.audioFinished = true;
            } else {
                task.videoFinished = true;
            }
            task.notifyAll();
        }
    }

    @Override
    public void onError(Transcoder transcoder, Exception e) {
        task.handleError(e);
    }

    @Override
    public void onFinish(Transcoder transcoder) {
        if (opened) {
            task.audioEncoder.finishRecording();
        } else {
            synchronized (task) {
                task.encodeFinished = true;
                task.notifyAll();
            }
        }
    }
}
