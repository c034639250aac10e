/*
 * Writes an animated GIF with frames encoded in parallel. open creates a buffered file stream, and
 * start writes the signature and creates the frames list, a DynamicThreadPool and the flush
 * thread. open then writes the size fields, three header bytes and the loop extension. addFrame
 * appends each frame to frames and submits it to the pool, while FlushWorker writes finished
 * frames from the head of that list. cancelled and writeFailed are shared between the pool
 * threads, the flush thread and the caller.
 */
package app.gif.encode.multithread;

import android.graphics.Bitmap;

import app.gif.encode.multithread.task.EncodedFrame;
import app.gif.encode.multithread.task.FrameEncodeTask;
import app.media.text.CommonUtils;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.core.storage.task.DynamicThreadPool;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiThreadGifEncoder {

  public OutputStream output;
  /**
   * Written into the loop extension during open, so it must be set before open.
   * SingleThreadGifEncoder sets 0.
   */
  public int repeatCount;
  /**
   * Becomes true only after the whole header is written; addFrame refuses frames until then.
   */
  public boolean started = false;
  /**
   * Read by each encode task when it is created.
   */
  public int frameDelay;
  public DynamicThreadPool executor;
  public FrameSize size;
  public Thread flushThread;

  /**
   * Synchronized list created by start. The order of its entries is the order the flush thread
   * writes frames.
   */
  public List<EncodedFrame> frames;
  public AtomicBoolean cancelled = new AtomicBoolean(false);
  // Set by the flush thread when a frame cannot be written; the GIF is then incomplete.
  public volatile boolean writeFailed;
  public Set<FrameEncodeTask> pendingTasks;

  public boolean open(int width, int height, String output) {
    boolean result = false;

    try {
      // If the file cannot be opened, the IOException leaves result false and open returns false.
      this.output = new BufferedOutputStream(new FileOutputStream(output));
      result = start(this.output);
    } catch (IOException e) {
    }

    if (result) {
      try {
        // Each FrameEncodeTask built by EncodeFrameTask is added to this synchronized set.
        pendingTasks = Collections.synchronizedSet(new HashSet<FrameEncodeTask>());
        size = new FrameSize(width, height);
        int ww = size.width, w = ww;// width
        int hh = size.height, h = hh;// height
        // Header
        writeShort(w);
        writeShort(h);

        this.output.write(0x70);
        this.output.write(0x0);
        this.output.write(0x0);

        // An IOException here leaves started false, so later addFrame calls return false.
        writeLoopExtension();
        started = true;
        return true;
      } catch (IOException e) {
      }
    }

    return false;
  }

  private void writeLoopExtension() throws IOException {
    // GIF89a application extension block. The identifier string is followed by a 3-byte sub-block
    // that carries repeatCount, then a zero terminator.
    output.write(0x21);
    output.write(0xff);
    output.write(11);

    writeString("NETSCAPE2.0");
    output.write(3);
    output.write(1);

    writeShort(repeatCount);
    output.write(0);
  }

  /**
   * Low byte first: 300 (0x012C) is written as 0x2C, then 0x01.
   */
  private void writeShort(int value) throws IOException {
    output.write(value & 0xff);
    output.write((value >> 8) & 0xff);
  }

  private void writeString(String value) throws IOException {
    for (int i = 0; i < value.length(); i++) {
      // Each char is cut to its low byte, so only single-byte characters come out unchanged.
      output.write((byte) value.charAt(i));
    }
  }

  // add a frame to gif stream.
  public boolean addFrame(Bitmap bitmap, long timeStamp) {
    // Returns false, with nothing queued, for a null bitmap or before open has succeeded.
    if ((bitmap == null) || !started) {
      return false;
    }
    EncodedFrame encodeTask = new EncodedFrame();
    encodeTask.timestamp = timeStamp;
    encodeTask.bitmap = bitmap;

    // The frame enters frames before it is submitted, so the flush thread writes frames in call
    // order even when pool threads finish out of order.
    frames.add(encodeTask);
    // send it to thread pool
    final CountDownLatch latch = new CountDownLatch(1);
    Logger.debug("AnimatedMultiThreadGifEncoder",
        CommonUtils.builder("content add,task in queue ").append(frames.size()).toString());
    executor.execute(new EncodeFrameTask(this, latch, encodeTask));
    try {
      // Blocks only until EncodeFrameTask starts and counts down, not until the frame is encoded.
      latch.await();
    } catch (InterruptedException e) {
      // wait interrupted
      Logger.error("AnimatedMultiThreadGifEncoder", "wait occurs a interrupt.", e);
      // Restores the interrupt flag. The frame stays queued and true is still returned.
      Thread.currentThread().interrupt();
      Logger.error("wait occurs a interrupt.");
    }
    return true;
  }

  public boolean start(OutputStream os) {
    if (os == null) {
      return false;
    }
    output = os;
    try {
      writeString("GIF89a");
    } catch (IOException e) {
      return false;
    }

    frames = Collections.synchronizedList(new LinkedList<EncodedFrame>());
    executor = new DynamicThreadPool(new LinkedBlockingQueue<Runnable>(), 3, 3, 0, 10);
    // a thread to flush data to storage
    flushThread = new Thread(new FlushWorker(this), "FlushThread");
    flushThread.start();
    return true;
  }
}
