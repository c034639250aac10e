/*
 * Turns a millisecond range of a video into a GIF. startEncode points a VideoDecoder at the range,
 * starts EncodeTask on its own thread and blocks on a latch until that task ends. The task takes
 * decoded buffers from frameQueue and renders each one through a CropRenderer (crop, optional
 * decoration, rotation) on an offscreen GL surface. It reads the pixels back, flips them upright
 * and hands them to the host SingleThreadGifEncoder. At the end it writes the GIF trailer through
 * the host's MultiThreadGifEncoder and renames the temporary file to the output path. requestStop
 * sets flags the task loop polls, so the job ends as a cancel that deletes the temporary file.
 */
package app.gif.encode2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.util.Pair;
import android.view.Surface;

import app.gif.encode.GifEncoder;
import app.gif.edit.ProgressListener;
import app.gif.encode.exception.EncodeException;
import app.gif.encode.impl.SingleThreadGifEncoder;
import app.gif.encode.multithread.FrameSubmitTask;
import app.gif.encode.multithread.MultiThreadGifEncoder;
import app.gif.encode.multithread.task.EncodedFrame;
import app.gif.encode.multithread.task.FrameEncodeTask;
import app.media.codec.CodecWrapper;
import app.media.codec.FrameSize;
import app.media.codec.MediaBuffer;
import app.media.codec.ScaleType;
import app.codec.decoder.VideoDecoder;
import app.render.edit.CropRenderer;
import media.encode.timeline.DecorationTimeline;
import media.encode.decor.DecorationDrawer;
import app.video.editor.core.render.FrameRenderer;
import app.media.render.TextureProgram;
import app.util.Logger;
import app.util.VideoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Settings are public fields that callers set before startEncode. frameSize must be non-null and
 * host must be a SingleThreadGifEncoder, because EncodeTask's constructor and run read frameSize
 * and cast host.
 */
public class EditGifEncoder implements GifEncoder {
    public Pair<Long, Long> range;             //编辑区间（ms）
    public RectF cropRect;                     //裁剪区域
    public String outputPath;                  //输出路径
    public float speed = 1.0F;                 //播放速度
    /**
     * Also sets the per-frame GIF delay, 1000 / frameRate ms with integer division: 25 gives 40
     * ms, 30 gives 33 ms.
     */
    public int frameRate = 25;                 //帧率
    public DecorationTimeline filter;          //时间线滤镜
    public ProgressListener listener;
    public FrameSize frameSize;

    public String tempPath;//临时文件路径，合成完以后移动到输出路径，然后删除此临时文件
    public VideoDecoder decoder;
    /**
     * Computed in startEncode as (1000 / frameRate) * speed with the division done first:
     * frameRate 25 and speed 0.5 give 40 * 0.5 = 20.
     */
    public long sampleDelay; //抽帧间隔

    public CountDownLatch finished;  //用来等待编辑线程执行完成
    /**
     * Bounded to 10 buffers. run drains it; buffers still queued when the loop exits are released
     * with false and the queue is cleared.
     */
    public BlockingQueue<MediaBuffer> frameQueue = new LinkedBlockingDeque<>(10);
    public EncodeTask encodeTask;
    /**
     * Besides the flag, this object is the monitor that pairs startEncode's assignment of
     * encodeTask with requestStop's read of it.
     */
    public final AtomicBoolean stopRequested = new AtomicBoolean(false); //用户请求停止

    public final GifEncoder host;

    /**
     * Blocks the calling thread until the encode thread counts down finished, which each return
     * path of run does. The repeat-call checks only log and do not stop a second run.
     */
    public void startEncode(String input, String output, ProgressListener listener) {
        if (tempPath != null) {
            Logger.error("could not call this method twice on a same instance.");
        }
        if (finished != null) {
            Logger.error("should not call this method twice on the same object");
        }
        // With no range set, the first second (0 to 1000 ms) is used.
        if (range == null) {
            range = new Pair<>(0L, 1000L);
            Logger.error("range is null ........");
        }
        Logger.debug("EditGIFEncoder", "range = " + range);
        this.listener = listener;
        this.tempPath = VideoUtils.getVideoDir("/GIF/.tmp") + File.separator + System.currentTimeMillis() + ".tmp";
        this.outputPath = output;

        File f = new File(tempPath);
        if (f.exists()) {
            f.delete();
        }

        decoder = new VideoDecoder();
        decoder.setDataSource(input);
        // range is in milliseconds and seek is given values times 1000, so (500, 2500) seeks from
        // 500000 to 2500000.
        decoder.seek(range.first * 1000, range.second * 1000, true);

        // Built under the lock, so requestStop sees either null or the finished task object.
        synchronized (stopRequested) {
            encodeTask = new EncodeTask();
        }

        finished = new CountDownLatch(1);
        sampleDelay = (long) (1000 / frameRate * speed);
        Logger.debug("EditGIFEncoder", "sample delay:" + sampleDelay);
        Thread encodeThread = new Thread(encodeTask, "gif encode thread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
        try {
            // On interrupt the interrupt flag is restored for the caller and startEncode returns,
            // while the encode thread keeps running.
            finished.await();  //CountDownLatch 作用是等线程都执行完成（0）后才接着执行
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets inputEnded and cancelled so the loop in run exits at its next check, within about 500
     * ms while it waits on an empty queue. cancelled also makes releaseResources cancel the host's
     * pending tasks rather than write the trailer, and delete the temporary file.
     */
    public void requestStop() {
        Logger.debug("EditGIFEncoder", "request stop");
        stopRequested.set(true);
        synchronized (stopRequested) {
            if (encodeTask != null) {
                encodeTask.inputEnded = true; //向编辑线程发送停止信号
                encodeTask.cancelled = true;
            }
        }
    }

    public EditGifEncoder(GifEncoder encoder) {
        this.host = encoder;
    }

    class EncodeTask implements Runnable {
        public FrameRenderer textureRender;
        public volatile boolean inputEnded = false;
        public volatile boolean cancelled = false;
        /**
         * Passed by run to releaseResources as allFinished. This is the task's own flag, not the
         * outer finished latch with the same name.
         */
        public volatile boolean finished = false;

        /**
         * Opens the host encoder at frameSize on tempPath and closes it again. A
         * FileNotFoundException is only logged, so the task is still built.
         */
        public EncodeTask() {
            try {
                ((SingleThreadGifEncoder) host).open(frameSize.width, frameSize.height, tempPath);
                ((SingleThreadGifEncoder) host).close();
            } catch (FileNotFoundException e) {
                Logger.error("EditGIFEncoder", "cant find file", e);
                Logger.error("cant find file " + tempPath);
            }
        }

        /**
         * Tears down in a fixed order: renderer GL objects, EGL, handler thread, decoder, then the
         * host encoder state, and last the temporary file. Every renderer field is null-checked
         * and nulled after release, so a partly built renderer from an early exit is handled.
         */
        public final void releaseResources(final int frameIndex, boolean allFinished) {
            Logger.debug("EditGIFEncoder", "onSurfaceDrawingFinish");
            FrameRenderer renderer = textureRender;
            if (renderer != null) {
                Surface surface = renderer.inputSurface;
                if (surface != null) {
                    surface.release();
                    renderer.inputSurface = null;
                }
                TextureProgram program = renderer.program;
                if (program != null) {
                    program.release();
                    renderer.program = null;
                }
                SurfaceTexture surfaceTexture = renderer.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    renderer.surfaceTexture = null;
                }
                renderer.onRelease();
                EGL10 egl = renderer.egl;
                if (egl != null) {
                    // The context is unbound first if it is current on this thread, so it is no
                    // longer current when destroyed.
                    if (egl.eglGetCurrentContext().equals(renderer.eglContext)) {
                        EGLDisplay display = renderer.eglDisplay;
                        EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
                        renderer.egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
                    }
                    renderer.egl.eglDestroySurface(renderer.eglDisplay, renderer.eglSurface);
                    renderer.egl.eglDestroyContext(renderer.eglDisplay, renderer.eglContext);
                    renderer.eglDisplay = null;
                    renderer.eglContext = null;
                    renderer.eglSurface = null;
                    renderer.egl = null;
                }
                HandlerThread handlerThread = renderer.handlerThread;
                if (handlerThread != null) {
                    // quitSafely lets messages already due on the renderer's looper run before it
                    // stops.
                    handlerThread.quitSafely();
                }
            }
            decoder.release();
            if (host != null) {
                // On cancel, the executor is shut down and the shared cancel flag and each pending
                // task's flag are set. No end marker or trailer is written.
                if (cancelled) {
                    MultiThreadGifEncoder encoder = ((SingleThreadGifEncoder) host).encoder;
                    encoder.executor.shutdown();
                    encoder.cancelled.set(true);
                    for (FrameEncodeTask task : encoder.pendingTasks) {
                        try {
                            task.cancelled = true;
                        } catch (EncodeException e) {
                            Logger.error("AnimatedMultiThreadGifEncoder", "cant exception", e);
                        }
                    }
                } else {
                    MultiThreadGifEncoder encoder = ((SingleThreadGifEncoder) host).encoder;
                    if (encoder.started && !encoder.cancelled.get()) {
                        //结束标记帧
                        EncodedFrame endFrame = new EncodedFrame();
                        // A frame with timestamp -1 marks the end. Joining flushThread makes the
                        // trailer byte below be written only after that thread has ended.
                        endFrame.timestamp = -1L;
                        encoder.frames.add(endFrame);
                        encoder.executor.execute(new FrameSubmitTask(encoder, endFrame));
                        try {
                            encoder.flushThread.join();
                        } catch (InterruptedException e) {
                            Logger.error("cant interrupted here", e);
                        }
                        try {
                            encoder.output.write(59); //GIF 文件结束符 ';'
                            encoder.output.flush();
                            encoder.output.close();
                            encoder.started = false;
                            // A frame the flush thread could not write leaves the GIF incomplete.
                            if (encoder.writeFailed) {
                                cancelled = true;
                            }
                        } catch (IOException e) {
                            //写入失败时保持编码器状态不变，关闭输出并按取消处理
                            Logger.error("EditGIFEncoder", "cant write trailer", e);
                            try {
                                encoder.output.close();
                            } catch (IOException ignored) {
                            }
                            // Setting cancelled here makes run skip the rename, and the check
                            // below deletes the temporary file.
                            cancelled = true;
                        }
                    }
                }
            }
            // The temporary file is removed when the job was cancelled, including a cancel forced
            // by a write failure above, or when allFinished is true.
            if (allFinished || this.cancelled) {
                File tempFile = new File(tempPath);
                VideoUtils.deleteFile(tempFile); //删除临时文件
            }
        }

        @Override
        public void run() {
            Logger.debug("EditGIFEncoder", "SurfaceDrawingTask start.");

            MediaBuffer frame;
            long end = range.second;
            long start = range.first;

            int frameWidth = frameSize.width;
            int frameHeight = frameSize.height;
            final MediaFormat inputFormat = decoder.inputFormat;
            if (inputFormat == null) {
                Logger.debug("EditGIFEncoder", "format is null");
                releaseResources(0, true);
                EditGifEncoder.this.finished.countDown();
                return;
            }
            int videoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            final int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ?
                    inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            // A rotation that is not a multiple of 90 is only logged here. It is rejected below
            // only for decoders in softwareCodecs.
            if (rotation % 90 != 0) {
                Logger.error("EditGIFEncoder", "see error rotation" + rotation);
            }
            CropRenderer crop = new CropRenderer(frameWidth, frameHeight, videoWidth, videoHeight, true);
            crop.scaleType = ScaleType.FIT_XY;
            final RectF clipRect = cropRect;
            RectF cropArea;
            // The crop is used only when it has positive width and height. Otherwise cropArea is
            // null.
            if (clipRect != null && clipRect.width() > 0 && clipRect.height() > 0) {
                cropArea = clipRect;
                crop.normalizedCrop = true;
            } else {
                cropArea = null;
            }
            crop.cropArea = cropArea;
            crop.updateRects();

            final DecorationTimeline decoration = filter;
            DecorationDrawer oldDrawer = crop.filter;
            // Any drawer the renderer already holds is released before a new one replaces it.
            if (oldDrawer != null) {
                oldDrawer.release();
                crop.filter = null;
            }
            if (decoration != null) {
                crop.filter = new DecorationDrawer(decoration);
                crop.filter.initialize(crop.outputWidth, crop.outputHeight);
                // When the renderer has a flip state, the decoration's texture coordinates get the
                // same flip.
                Boolean flipVertical = crop.flipState;
                if (flipVertical != null) {
                    DecorationDrawer drawer = crop.filter;
                    boolean flip = flipVertical;
                    app.media.bytes.MediaUtils.flipTexCoords(drawer.texCoordBuffer, flip);
                }
            }
            textureRender = crop;

            Surface inputSurface = textureRender.inputSurface;
            if (inputSurface == null) {
                Logger.debug("EditGIFEncoder", "surface is null");
                releaseResources(0, true);
                EditGifEncoder.this.finished.countDown();
                return;
            }

            // Decoded frames go to the renderer's input surface. The handler is null and
            // FrameCallback wraps this encoder.
            decoder.callback = new FrameCallback(EditGifEncoder.this);
            decoder.handler = null;
            decoder.surface = inputSurface;
            if (!decoder.prepareCodec()) { //解码失败
                releaseResources(0, true);
                EditGifEncoder.this.finished.countDown();
                return;
            }
            CodecWrapper codecWrapper = decoder.codec;
            if (codecWrapper == null) {
                Logger.error("EditGIFEncoder", "should prepare first");
                releaseResources(0, true);
                EditGifEncoder.this.finished.countDown();
                return;
            }
            //部分解码器需由渲染器处理视频方向
            if (decoder.softwareCodecs.contains(codecWrapper.codec.getCodecInfo().getName())) {
                if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                    Logger.error("EditGIFEncoder", "Unsupported angle: " + rotation);
                    releaseResources(0, true);
                    EditGifEncoder.this.finished.countDown();
                    return;
                }
                TextureProgram program = crop.program;
                if (program != null) {
                    int currentRotation = crop.rotation;
                    if (rotation != currentRotation) {
                        program.offsetRotation(rotation - currentRotation);
                        crop.rotation = rotation;
                    }
                }
                crop.updateRects();
            }

            decoder.start();

            int frameIndex = 0;
            long nowTime;
            Matrix verticalFlip = new Matrix();
            verticalFlip.postScale(1, -1);

            do {
                // After inputEnded the loop keeps going until the queue is empty, so buffers
                // already queued are still encoded. cancelled exits at once.
                if ((inputEnded && frameQueue.size() == 0) || cancelled) { //若收到停止编辑信号
                    break;
                }
                try {
                    // The 500 ms timeout lets the loop recheck the stop flags while no buffers
                    // arrive.
                    frame = frameQueue.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    if (cancelled) {
                        break;
                    }
                    continue;
                }
                if (frame == null) {
                    continue;
                }
                Logger.debug("EditGIFEncoder", "buffer is taken");
                // The buffer is released with true before the renderer waits for its frame. Its
                // timestamp is then used for drawing and progress.
                frame.release(true);
                nowTime = frame.timestampUs;
                if (cancelled) {
                    break;
                }

                //将当前帧绘制到离屏表面并读回像素
                FrameRenderer renderer = textureRender;
                Bitmap gifBitmap;
                // With no renderer size set, no bitmap is made and the buffer is skipped.
                if (renderer.size == null) {
                    gifBitmap = null;
                } else {
                    renderer.awaitFrame(-1L);
                    Logger.debug("OutputSurface", TimeUnit.NANOSECONDS.toMicros(renderer.surfaceTexture.getTimestamp()) + " cur");
                    // With logging enabled the background is cleared to green, so areas the frame
                    // does not cover show up; otherwise black.
                    GLES20.glClearColor(0.0F, Logger.enabled ? 1.0F : 0.0F, 0.0F, 1.0F);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    renderer.beforeDrawFrame(nowTime);
                    renderer.program.drawFrame(renderer.surfaceTexture);
                    renderer.afterDrawFrame(nowTime);
                    ((Buffer) renderer.pixelBuffer).rewind();
                    FrameSize readSize = renderer.size;
                    // RGBA unsigned bytes give 4 bytes per pixel in the same byte order that
                    // ARGB_8888 bitmaps use, so the buffer copies straight into the bitmap.
                    GLES20.glReadPixels(0, 0, readSize.width, readSize.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, renderer.pixelBuffer);
                    ((Buffer) renderer.pixelBuffer).rewind();
                    ByteBuffer pixels = renderer.pixelBuffer;
                    if (pixels != null && pixels.remaining() > 0) {
                        try {
                            FrameSize bitmapSize = renderer.size;
                            gifBitmap = Bitmap.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888);
                            gifBitmap.copyPixelsFromBuffer(renderer.pixelBuffer);
                        } catch (OutOfMemoryError e) {
                            if (Logger.enabled) {
                                throw new IllegalStateException("OOM happened in get bitmap from video", null);
                            }
                            gifBitmap = null;
                        }
                    } else {
                        gifBitmap = null;
                    }
                }
                // Dropped frames add nothing to frameIndex and report no progress.
                if (gifBitmap == null) {
                    continue;
                }
                frameIndex++;

                if (cancelled) {
                    break;
                }

                final long delay = 1000 / frameRate;
                // GL rows come back bottom-up, so the bitmap is flipped vertically. Cropping it to
                // frameWidth by frameHeight requires renderer.size to be at least that large, or
                // createBitmap throws.
                Bitmap flipped = Bitmap.createBitmap(gifBitmap, 0, 0, frameWidth, frameHeight, verticalFlip, true);
                ((SingleThreadGifEncoder) host).addFrame(flipped, (int) delay);
                // Both bitmaps are recycled right after addFrame returns, so the host must be done
                // with flipped by then.
                gifBitmap.recycle();
                flipped.recycle();
                if (cancelled) {
                    break;
                }

                // Example: range (1000, 3000) and a timestamp of 2000000 us give 2000 - 1000 =
                // 1000, and progress 100 * 1000 / 2001 = 49. Values outside the range report 0.
                long timeNow = frame.timestampUs / 1000 - start;
                if (timeNow < 0 || timeNow > end - start) { //超出范围恢复到开始处
                    timeNow = 0;
                }
                // Progress is on a scale of 105. The 1 + end - start divisor keeps loop values
                // below 100 (range 0 to 1000 at its end gives 99), and 105 is sent only after the
                // rename.
                listener.onProgress((int) (100 * timeNow / (1 + end - start)), 105);
            } while (true);

            // Buffers left when the loop stops, for example on cancel, are released with false.
            if (frameQueue.size() > 0) {
                for (MediaBuffer remain : frameQueue) {
                    remain.release(false);
                }
            }
            frameQueue.clear();

            // releaseResources can set cancelled on a trailer or flush failure, so the check below
            // runs after it.
            releaseResources(frameIndex, finished);
            Logger.debug("EditGIFEncoder", "SurfaceDrawingTask end.");
            if (!cancelled) {
                File outFile = new File(outputPath);
                File outParentFid = outFile.getParentFile();
                if (!outParentFid.exists())
                    outParentFid.mkdirs();

                String tmpPath = tempPath;
                String outPath = outputPath;
                File tmpFile = new File(tmpPath);
                // Only when the rename succeeds are both paths scanned and 105 reported. The
                // parent directory is created first so the rename has a target directory.
                if (tmpFile.exists() && tmpFile.renameTo(new File(outPath))) {
                    VideoUtils.scanMediaFiles(new String[]{tmpPath, outPath}, null);
                    //删除
                    VideoUtils.deleteFile(new File(tempPath));
                    listener.onProgress(105, 105);
                }
            }
            // Counting down releases the thread blocked in startEncode.
            EditGifEncoder.this.finished.countDown();
        }
    }

}
