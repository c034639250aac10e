/*
 * Runnable that encodes its EncodedFrame with a FrameEncodeTask built from the encoder's frame
 * delay and a width and height of 0. Unlike EncodeFrameTask, it releases no latch, registers no
 * pending task, checks no cancellation and handles no failure.
 */
package app.gif.encode.multithread;

import app.gif.encode.multithread.task.EncodedFrame;
import app.gif.encode.multithread.task.FrameEncodeTask;

public class FrameSubmitTask implements Runnable {
  public final MultiThreadGifEncoder encoder;
  // The gif frame data.
  public final EncodedFrame frame;

  public FrameSubmitTask(MultiThreadGifEncoder encoder, EncodedFrame frame) {
    this.encoder = encoder;
    this.frame = frame;
  }

  @Override
  public void run() {
    FrameEncodeTask task = new FrameEncodeTask(encoder.frameDelay, 0, 0);
    task.encode(frame);
  }
}
