/*
 * Runs a processor's codec lifecycle on its own HandlerThread and lets callers block until each
 * stage ends. processSync validates, posts a prepare message carrying a CountDownLatch, waits for
 * the thread to run setup, then calls seekToStart. stop posts a release message, waits for
 * releaseCodecs, then quits the looper. Frame work posted through postMessage reaches onMessage on
 * the same thread with no latch. ProcessFormat carries the requested output parameters and edit
 * settings.
 */
package app.render.edit;

import app.filter.mosaic.MosaicConfig;
import app.video.editor.core.compose.layer.overlay.frame.OverlayFrame;
import app.video.editor.core.compose.layer.sticker.Transition;
import app.media.filter.FilterType;
import app.engine.codec.csd.CodecProfile;
import app.video.editor.core.process.AudioProcessor;
import app.speed.SpeedConfig;
import app.media.codec.ScaleType;

import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class BaseVideoProcessor extends AudioProcessor {
    public MessageHandler handler;
    /**
     * Set once releaseCodecs has run and cleared after a successful setup, so a repeated release
     * message does nothing.
     */
    public boolean stopped = false;
    /**
     * Mirrors the last processSync result and is cleared at the start of stop.
     */
    public boolean started = false;

    /**
     * Uses what 1, which handleMessage hands to onMessage without counting down any latch, so obj
     * can be any payload.
     */
    public void postMessage(int arg1, int arg2, Object obj) {
        handler.obtainMessage(1, arg1, arg2, obj).sendToTarget();
    }

    //-------------------------------------------------------------- media codec ------------------------------------------------------------


    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 and 2 carry a CountDownLatch in obj and reach the countDown below; what 1 and
            // unknown codes return early because their obj is not a latch.
            switch (msg.what) {
                case 0:
                    // prepare
                    if (setup()) {
                        stopped = false;
                    }
                    break;
                case 1:
                    onMessage(msg);
                    return;
                case 2:
                    if (!stopped) {
                        releaseCodecs();
                        stopped = true;
                    }
                    break;
                default:
                    return;
            }

            ((CountDownLatch)msg.obj).countDown();
        }
    }

    public abstract void onMessage(Message msg);

    public BaseVideoProcessor() {
        handler = startThread();
    }

    public abstract boolean validate();

    public abstract boolean setup();

    public abstract boolean seekToStart();

    public final boolean processSync() {
        boolean ok = false;
        if (validate()) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // sendMessage returns false once the looper has quit, as after stop(), so a new thread
            // is started and prepare still runs.
            if (!handler.sendMessage(handler.obtainMessage(0, countDownLatch))) {
                handler = startThread();
                handler.obtainMessage(0, countDownLatch).sendToTarget();
            }

            try {
                // Blocks the caller until handleMessage counts down after setup; an interrupt
                // leaves ok false and skips seekToStart.
                countDownLatch.await();
                ok = true;
            } catch (InterruptedException ignored){}

            if (ok) {
                ok = seekToStart();
            }
        }

        started = ok;
        return started;
    }

    @Override
    public void stop() {
        started = false;

        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The looper has already quit, so nothing could release the codecs or count down the
        // latch; waiting would block forever.
        if (!handler.sendMessage(handler.obtainMessage(2, countDownLatch))) {
            return;
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException ignored) {
        }
        // Later processSync calls see sendMessage fail on this looper and start a fresh thread.
        handler.getLooper().quitSafely();
    }

    private MessageHandler startThread() {
        HandlerThread thread = new HandlerThread("VideoProcessor");
        thread.start();
        return new MessageHandler(thread.getLooper());
    }

    public abstract void releaseCodecs();

    //-------------------------------------------------------------- container param ------------------------------------------------------------

    public static class ProcessFormat<T> {
        public int width, height;
        public int bitrate;
        public int frameRate;
        public int profile;
        public int level;
        /**
         * VideoTranscoder.setup clamps startUs to zero or more and treats a negative endUs as the
         * file duration.
         */
        public long startUs, endUs;
        public RectF cropRect;

        public T tag;
        public ScaleType scaleType;

        //configured
        public int mode = 1;
        public int rotation;
        public List<SpeedConfig> speeds;
        public boolean mute = false;
        /**
         * A value above zero replaces the bitrate choice in VideoTranscoder.setup; -1 leaves it to
         * the larger of bitrate and the source bitrate.
         */
        public int fixedBitrate = -1;
        public Transition sticker;
        public OverlayFrame watermark;
        public CodecProfile sps;
        public List<MosaicConfig> effects;
        public FilterType transform;

        public ProcessFormat(int width, int height, int bitrate, int frameRate, int profile, int level, CodecProfile sps) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
            this.profile = profile;
            this.level = level;
            this.sps = sps;
        }

        @Override
        public String toString() {
            return "[ProcessFormat]" + hashCode()
                    + "<width:" + width + " height:" + height + " bitrate:" + bitrate + " frameRate:" + frameRate
                    + " profile:" + profile + " level:" + level
                    + " range:" + startUs + "~" + endUs
                    + " scaleType:" + scaleType + " crop:" + cropRect
                    + " speeds:" + speeds + " sps:" + sps + " src:"
                    + tag + ">";
        }
    }
}
