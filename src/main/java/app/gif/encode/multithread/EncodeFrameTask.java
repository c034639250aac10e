/*
 * Runs on the encoder's thread pool and turns one queued EncodedFrame into GIF bytes. It first
 * releases the latch that the addFrame caller waits on. It then registers a FrameEncodeTask sized
 * to the encoder in pendingTasks and encodes, unless the encoder was cancelled. On failure it
 * recycles the bitmap and marks the frame skipped and ready, so the flush thread can drop it.
 */
package app.gif.encode.multithread;

import app.gif.encode.multithread.task.EncodedFrame;
import app.gif.encode.multithread.task.FrameEncodeTask;
import app.media.text.CommonUtils;
import app.util.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * a task to encode a frame.
 */
public class EncodeFrameTask implements Runnable {

  public final EncodedFrame frame;
  public final MultiThreadGifEncoder encoder;
  public final CountDownLatch latch;

  public EncodeFrameTask(MultiThreadGifEncoder encoder, CountDownLatch latch, EncodedFrame frame) {
    this.encoder = encoder;
    this.latch = latch;
    this.frame = frame;
  }

  @Override
  public void run() {
    // Counting down first lets addFrame return as soon as a pool thread picks the task up, not
    // when encoding ends. The caller can therefore submit the next frame while this one encodes.
    latch.countDown();
    Logger.debug("AnimatedMultiThreadGifEncoder", "content processed" + Thread.currentThread().getName());
    FrameEncodeTask encodeTask = new FrameEncodeTask(encoder.frameDelay, encoder.size.width,
        encoder.size.height);
    encoder.pendingTasks.add(encodeTask);

    // After cancellation the frame is left unencoded and never marked ready. The flush loop stops
    // on the same flag.
    if (encoder.cancelled.get()) {
      return;
    }

    Logger.debug("AnimatedMultiThreadGifEncoder", CommonUtils.builder("content will encode").append(
        Thread.currentThread().getName()).toString());

    // An exception from encode counts as failure, the same as a false return.
    boolean success = false;
    try {
      success = encodeTask.encode(frame);
    } catch (Exception e) {
      Logger.error("encode occurs an error", e);
    }

    if (!success) {
      Logger.debug("AnimatedMultiThreadGifEncoder", CommonUtils.builder("content failed").append(
          Thread.currentThread().getName()).toString());
      // mark the frame as skipped so the flush thread does not wait for it
      frame.bitmap.recycle();
      // Data and skipped are set before ready. FlushWorker acts as soon as it sees ready and then
      // checks skipped.
      frame.data = new byte[0];
      frame.skipped.set(true);
      frame.ready.set(true);
      Logger.error("encodeFailed!");
    }

    Logger.debug("AnimatedMultiThreadGifEncoder", "content process successfully.");
  }
}
