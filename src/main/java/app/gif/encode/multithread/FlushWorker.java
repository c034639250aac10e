/*
 * Background loop that writes encoded frames to the encoder's output in the order they were added.
 * It polls the head of the shared frames list every 20 ms until that frame is ready. Skipped
 * frames are dropped, and the loop stops on cancellation or at a frame whose timestamp is -1. Any
 * other head frame is written, flushed and removed.
 */
package app.gif.encode.multithread;

import app.gif.encode.multithread.task.EncodedFrame;
import app.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

public class FlushWorker implements Runnable {

  public final MultiThreadGifEncoder encoder;

  public FlushWorker(MultiThreadGifEncoder encoder) {
    this.encoder = encoder;
  }

  @Override
  public void run() {
    while (!encoder.cancelled.get()) {
      // Only the head is checked. A later frame that finishes early waits until every earlier one
      // is ready, which keeps the GIF frames in order.
      if (encoder.frames.size() == 0 || !encoder.frames.get(0).ready.get()) {
        // just wait for the thread pool finish encode.
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }

      EncodedFrame task = encoder.frames.get(0);
      if (task.skipped.get()) {
        encoder.frames.remove(0);
        continue;
      } else {
        // A timestamp of -1 ends the loop without writing or removing that frame.
        if (task.timestamp == -1) {
          break;
        }
      }
      OutputStream os = encoder.output;
      try {
        // After a failed write the remaining frames are dropped unwritten.
        if (task.data != null && !encoder.writeFailed) {
          os.write(task.data);
          os.flush();
        }
      } catch (IOException e) {
        Logger.error("EncodeTask", "write failed here!", e);
        encoder.writeFailed = true;
      }
      // The head is removed whether or not its bytes were written.
      encoder.frames.remove(0);
      Logger.debug("AnimatedMultiThreadGifEncoder", "task dequeue " + encoder.frames.size());
    }
  }
}
