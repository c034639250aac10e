/*
 * Pulls still frames from a video as Bitmaps by decoding into an offscreen render surface and
 * reading its pixels back. parseSource reads the duration and seek points, then setupDecoder
 * builds a VideoDecoder whose output surface belongs to a DrawWrapper running on its own thread.
 * getThumbnailAt seeks, blocks on waitLock until state leaves -1, then asks the DrawWrapper to
 * draw and copy a frame. A grab size requested before the video size is known is parked in fields
 * and replayed by updateVideoSize. lock guards the decoder and wrapper, and code holding waitLock
 * takes lock inside it.
 */
package app.video.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import app.codec.decoder.VideoDecoder;
import app.media.bytes.MediaUtils;
import app.media.codec.CodecWrapper;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.codec.ScaleType;
import app.media.decoder.MediaDecoder;
import app.media.parser.MediaFileParser;
import app.media.parser.info.MediaInfo;
import app.video.render.RenderSurface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class ThumbnailGrabber
{
  private static final String LOGTAG = "dtgr";

  public String sourcePath;
  public FileDescriptor fileDescriptor;
  public long duration;
  public FrameSize videoSize;

  /**
   * These are pending size constraints, stored only while videoSize is null; -1 or null means
   * unset. Each setter clears the others, so at most one is pending when updateVideoSize replays
   * them.
   */
  public float scale = -1.0f;
  public int maxSmallWidth = -1;
  public int maxSize = -1;
  public FrameSize grabSizeRequest = null;
  public ScaleType resizeMode = ScaleType.UNKNOWN;
  /**
   * Size of the render surface; it stays -1 until updateVideoSize falls back to the video size.
   */
  public int grabWidth = -1;
  public int grabHeight = -1;

  /**
   * Seek points for exact seeking, taken from sync samples or, if there are none, all frame
   * samples. The scan in seekAndDecode stops at the first larger value, so it relies on ascending
   * order.
   */
  public long[] seekTimes;

  public VideoDecoder decoder;
  public DrawWrapper drawWrapper;
  public final Object lock = new Object();

  public final Object waitLock = new Object();
  /**
   * -1 while a frame is awaited and 2 while the decoder is torn down or rebuilt. setState cannot
   * move it off 2; only setupDecoder resets it directly. waitForFrame treats 1 as success and 3 as
   * a cue to rebuild the decoder.
   */
  public int state = -1;

  public boolean parsed = false;

  public final Object thumbLock = new Object();
  /**
   * Starts at -1, which makes every exact seek restart rendering in seekAndDecode.
   */
  public long lastFrameTime = -1L;

  /**
   * Installed on each decoder that setupDecoder creates.
   */
  public MediaDecoder.DecoderCallback decodeListener = new DecoderListener(this);

  public ThumbnailGrabber() {
  }

  public void grabInto(int width, int height, ScaleType mode) throws IOException {
    if (width <= 0 || height <= 0) {
      return;
    }
    synchronized (lock) {
      // Before the video size is known the request is only parked; updateVideoSize applies it once
      // the first track format is read.
      if (videoSize == null) {
        grabSizeRequest = new FrameSize(width, height);
        resizeMode = mode;
        maxSize = -1;
        maxSmallWidth = -1;
        scale = -1.0f;
        grabWidth = -1;
        grabHeight = -1;
        return;
      }
      int vw = videoSize.width;
      int vh = videoSize.height;
      // Resizing happens only when the video exceeds the box in either dimension, and each side is
      // rounded up to a multiple of 16: a 100x50 box becomes 112x64. A video that already fits
      // keeps its grab size and gets mode UNKNOWN, so the whole viewport is used.
      if (vw > width || vh > height) {
        grabWidth = (width + 0xf) & 0xfffffff0;
        grabHeight = (height + 0xf) & 0xfffffff0;
        resizeMode = mode;
        // A live decoder needs a new surface and codec for the new size; if the rebuild fails, the
        // setter throws IOException.
        if (decoder != null && !rebuildDrawWrapper()) {
          throw new IOException("Grab into " + width + 'x' + height + " cannot be set");
        }
      } else {
        resizeMode = ScaleType.UNKNOWN;
      }
      Logger.debug(LOGTAG, "[grabInto]: " + grabWidth + 'x' + grabHeight + ' ' + width + 'x' + height);
    }
  }

  public void setGrabMaxSize(int maxVideoSize) throws IOException {
    if (maxVideoSize < 0) {
      return;
    }
    synchronized (lock) {
      if (videoSize == null) {
        maxSize = maxVideoSize;
        maxSmallWidth = -1;
        scale = -1.0f;
        grabWidth = -1;
        grabHeight = -1;
        grabSizeRequest = null;
        return;
      }
      int w = videoSize.width;
      int h = videoSize.height;
      // Example: for 1920x1080 with a limit of 720, the longer side is capped to give 720x405,
      // which is rounded up to 720x416.
      if (Math.max(w, h) > maxVideoSize) {
        computeGrabSize(w, h, maxVideoSize, w < h);
        if (decoder != null && !rebuildDrawWrapper()) {
          throw new IOException("Max size " + maxVideoSize + " cannot be set");
        }
      }
      Logger.debug(LOGTAG, "[setGrabMaxSize]: " + grabWidth + 'x' + grabHeight);
    }
  }

  public final boolean seekAndDecode(long timeUs, boolean isExactMode) {
    boolean startRender;
    synchronized (lock) {
      if (decoder == null) {
        return false;
      }
      // Exact mode takes the last seek point not after timeUs: with {0, 2000000, 4000000} and
      // timeUs 3000000 that is 2000000. If the last decoded frame lies in [2000000, 3000000), the
      // seek's last argument is false and no flush is requested, so decoding goes on from the
      // current position. Otherwise rendering restarts with a flush.
      if (isExactMode) {
        long[] kfs = seekTimes;
        long ft = -1;
        if (kfs != null && kfs.length > 0) {
          for (long f : kfs) {
            if (f > timeUs) {
              break;
            }
            ft = f;
          }
        }
        long prev = ft;
        // The last decoded frame already lies between the previous seek point and the target: keep decoding forward.
        if (prev < 0 || lastFrameTime < prev || lastFrameTime >= timeUs) {
          decoder.seek(timeUs, -1, true, true);
          startRender = true;
        } else {
          decoder.seek(timeUs, -1, true, false);
          startRender = false;
        }
      } else {
        decoder.seek(timeUs, -1, false, true);
        startRender = true;
      }
      // A paused decoder is flushed only when rendering restarts, then resumed; a decoder that is
      // not paused is started.
      if (decoder.isPaused()) {
        if (startRender) {
          decoder.requestFlush();
        }
        decoder.resume();
      } else {
        decoder.start();
      }
      return true;
    }
  }

  /**
   * Replaces the DrawWrapper with one sized to the current grab size and moves the decoder onto
   * its surface. getSurface blocks until the new wrapper thread has set up. Returns false when
   * there is no decoder or the new codec cannot be created.
   */
  public final boolean rebuildDrawWrapper() {
    synchronized (lock) {
      if (decoder == null) {
        return false;
      }
      if (drawWrapper != null) {
        drawWrapper.stop();
      }
      drawWrapper = DrawWrapper.start(grabWidth, grabHeight, videoSize.width, videoSize.height, resizeMode);
      decoder.surface = drawWrapper.getSurface();
      // Recreate the codec so that it renders into the new surface.
      CodecWrapper codec = decoder.codec;
      if (codec != null) {
        codec.release();
      }
      decoder.codec = decoder.createCodec(decoder.inputFormat);
      return decoder.codec != null;
    }
  }

  public final void parseSource() {
    MediaFileParser parser;
    MediaInfo info;

    // Parsing is skipped once parsed is true, but the decoder is always rebuilt. Any failure,
    // including the IOExceptions built here, escapes undeclared through sneakyThrow.
    try {
      if (!parsed) {
        boolean parseFailed = true;
        try {
          parser = new MediaFileParser();
          if (sourcePath != null) {
            parser.setSource(sourcePath);
          } else {
            parser.setSource(fileDescriptor);
          }
          if ((info = parser.parse()) != null) {
            long[] syncSamples = info.trackIndex.syncSamples;
            long[] frameSamples = info.trackIndex.frameSamples;
            duration = info.durationUs;
            // Sync samples take priority over all frame samples. With neither present, seekTimes
            // keeps whatever it already held.
            if (syncSamples != null && syncSamples.length > 0) {
              seekTimes = syncSamples;
              Logger.debug(LOGTAG, "syncs.length:" + syncSamples.length + " frames.length:" + (frameSamples != null ? frameSamples.length : 0));
            } else {
              if (frameSamples != null && frameSamples.length > 0) {
                seekTimes = frameSamples;
                Logger.debug(LOGTAG, "frames.length:" + frameSamples.length);
              }
            }
            parseFailed = false;
          }
        } catch (IOException e) {
          // A caught IOException leaves parseFailed true and is turned into the error below.
          e.printStackTrace();
        }
        if (parseFailed) {
          throw new IOException("Video " + (sourcePath != null ? sourcePath : fileDescriptor) + " cannot be parsed.");
        }
      }
      if (!setupDecoder()) {
        throw new IOException("Video " + (sourcePath != null ? sourcePath : fileDescriptor) + " cannot be parsed.");
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public boolean setupDecoder()  {
    // Setting state 2 first wakes any thread waiting in waitForFrame, which then returns false
    // instead of waiting on a decoder that is about to be released.
    setState(2);
    synchronized (lock) {
      VideoDecoder d;
      if (drawWrapper != null) {
        drawWrapper.stop();
      }
      Logger.debug(LOGTAG, "setupDecoder videoSize:" + videoSize + " grabSize:" + grabWidth + 'x' + grabHeight);
      if (this.decoder != null) {
        this.decoder.setCallback(null);
        this.decoder.release();
        this.decoder = null;
      }
      d = new VideoDecoder();
      boolean init;
      if (sourcePath != null) {
        init = d.setDataSource(sourcePath);
      } else {
        // A file-descriptor source is opened on the decoder's own extractor. Any exception leaves
        // inputFormat null, which counts as failure.
        FileDescriptor source = fileDescriptor;
        try {
          d.extractor = new MediaExtractor();
          d.extractor.setDataSource(source);
          d.inputFormat = d.selectTrack(d.extractor);
        } catch (Exception e) {
          e.printStackTrace();
        }
        init = d.inputFormat != null;
      }
      if (!init) {
        d.release();
        return false;
      }
      MediaFormat format = d.inputFormat;
      try {
        // A missing width or height key throws and fails setup. updateVideoSize treats the default
        // rotation of -1 as no rotation. this.decoder is null at this point, so the replayed
        // setters only compute sizes and do not rebuild.
        updateVideoSize(format.getInteger("width"), format.getInteger("height"), MediaUtils.getIntOrDefault(format, "rotation-degrees", -1));
      } catch (Exception e) {
        d.release();
        return false;
      }
      d.setCallback(decodeListener);
      drawWrapper = DrawWrapper.start(grabWidth, grabHeight, videoSize.width, videoSize.height, resizeMode);
      d.surface = drawWrapper.getSurface();
      d.looping = false;
      init = d.prepareCodec();
      if (!init) {
        d.release();
        // release() also stops the DrawWrapper started just above.
        release();
        return false;
      }
      // State is reset directly because setState cannot move it off 2; this lets waitForFrame work
      // again.
      state = -1;
      decoder = d;

    }
    return true;
  }

  public void setGrabScale(float grabScale) throws IOException {
    if (grabScale <= 0) {
      return;
    }
    synchronized (lock) {
      if (videoSize == null) {
        scale = grabScale;
        grabWidth = -1;
        grabHeight = -1;
        maxSmallWidth = -1;
        maxSize = -1;
        grabSizeRequest = null;
        return;
      }
      // Example: scale 0.5 on 1280x720 gives 640x360, which is rounded up to 640x368.
      int fw = (int) (videoSize.width * grabScale);
      int fh = (int) (videoSize.height * grabScale);
      grabWidth = (fw + 0xf) & 0xfffffff0;
      grabHeight = (fh + 0xf) & 0xfffffff0;
      if (decoder != null && !rebuildDrawWrapper()) {
        throw new IOException("Scale " + grabScale + " cannot be set");
      }
      Logger.debug(LOGTAG, "[setGrabScale]: " + grabWidth + 'x' + grabHeight);
    }
  }

  public void setGrabMaxSmallWidth(int maxWidth) throws IOException {
    if (maxWidth < 0) {
      return;
    }
    synchronized (lock) {
      if (videoSize == null) {
        maxSmallWidth = maxWidth;
        maxSize = -1;
        scale = -1.0f;
        grabWidth = -1;
        grabHeight = -1;
        grabSizeRequest = null;
        return;
      }
      int w = videoSize.width;
      int h = videoSize.height;
      // The flag passed makes computeGrabSize cap the shorter side: 1920x1080 with 720 gives
      // 1280x720.
      if (Math.min(w, h) > maxWidth) {
        computeGrabSize(w, h, maxWidth, w > h);
        if (decoder != null && !rebuildDrawWrapper()) {
          throw new IOException("Max small width " + maxWidth + " cannot be set");
        }
      }
      Logger.debug(LOGTAG, "[setGrabMaxSmallWidth]: " + grabWidth + 'x' + grabHeight);
    }
  }

  public final void updateVideoSize(int w, int h, int rotDegree) throws IOException {
    // Rotation 0, 180 or -1 keeps the order; any other value, such as 90, swaps it, so 1920x1080
    // becomes 1080x1920.
    videoSize = (rotDegree == 0 || rotDegree == 180 || rotDegree == -1) ? new FrameSize(w, h) : new FrameSize(h, w);
    Logger.debug(LOGTAG, "video size:" + videoSize + " rotationDegree:" + rotDegree);
    if (grabWidth == -1) {
      grabWidth = videoSize.width;
    }
    if (grabHeight == -1) {
      grabHeight = videoSize.height;
    }
    // Replays the single pending constraint now that videoSize is set; these calls rebuild the
    // surface only if a decoder already exists.
    if (scale > 0) {
      setGrabScale(scale);
    }
    if (maxSmallWidth > 0) {
      setGrabMaxSmallWidth(maxSmallWidth);
    }
    if (maxSize > 0) {
      setGrabMaxSize(maxSize);
    }
    if (grabSizeRequest != null) {
      FrameSize f = grabSizeRequest;
      grabInto(f.width, f.height, resizeMode);
    }
    Logger.debug(LOGTAG, "grab size:" + grabWidth + 'x' + grabHeight);
  }

  public final Bitmap currentBitmap() {
    DrawWrapper wrapper;
    synchronized (lock) {
      wrapper = drawWrapper;
      if (wrapper == null) {
        return null;
      }
    }
    // grabFrame runs outside lock, so waiting on the render thread does not block the setters or
    // releaseDecoder.
    return wrapper.grabFrame();
  }

  public final void setState(int s) {
    synchronized (waitLock) {
      // Once state is 2, calls are ignored until setupDecoder resets it.
      if (state != 2) {
        state = s;
        waitLock.notify();
      }
    }
  }

  /**
   * Sets an explicit size without rounding to 16 and drops every pending constraint. A
   * non-positive side keeps its current value.
   */
  public void setGrabSize(int w, int h) throws IOException {
    synchronized (lock) {
      boolean resized = false;
      scale = -1.0f;
      maxSmallWidth = -1;
      maxSize = -1;
      grabSizeRequest = null;
      if (w > 0 && w != grabWidth) {
        grabWidth = w;
        resized = true;
      }
      if (h > 0 && h != grabHeight) {
        grabHeight = h;
        resized = true;
      }
      if (resized && decoder != null && !rebuildDrawWrapper()) {
        throw new IOException("Size " + w + 'x' + h + " cannot be set");
      }
    }
  }

  /**
   * Caps the width, or the height when isPortrait is true, at maxWidth and scales the other side
   * by the aspect ratio with truncation. Both sides are then rounded up to a multiple of 16.
   */
  public final void computeGrabSize(int w, int h, int maxWidth, boolean isPortrait) {
    int fw;
    int fh;
    if (isPortrait) {
      fh = h > maxWidth ? maxWidth : h;
      fw = (int) ((float) w / h * fh);
    } else {
      fw = w > maxWidth ? maxWidth : w;
      fh = (int) ((float) h / w * fw);
    }
    fw += 0xf;
    grabWidth = fw & 0xfffffff0;
    fh += 0xf;
    grabHeight = fh & 0xfffffff0;
  }

  public void setSource(String source) {
    synchronized (lock) {
      sourcePath = source;
      fileDescriptor = null;
      parseSource();
    }
  }

  /**
   * waitLock is held across the seek, so a state change made through setState cannot land between
   * seeking and waiting. An interrupt ends the wait early, and the current state then decides the
   * result.
   */
  public final boolean waitForFrame(long timeUs, boolean isExactMode) {
    synchronized (waitLock) {
      if (state == 2) {
        return false;
      }
      if (!seekAndDecode(timeUs, isExactMode)) {
        return false;
      }
      state = -1;
      try {
        while (state == -1) {
          waitLock.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // State 3 rebuilds the decoder before returning false, so the next request starts on a fresh
      // decoder.
      if (state == 3) {
        releaseDecoder();
        setupDecoder();
      }
      return (state == 1);
    }
  }

  public Bitmap getThumbnailAt(long timeUs, boolean isExactMode) {
    long b = System.currentTimeMillis();
    // thumbLock serialises whole requests, so one caller's seek, wait and pixel read never
    // interleave with another's.
    synchronized (thumbLock) {
      if (!waitForFrame(timeUs, isExactMode)) {
        return null;
      }
      Bitmap bitmap = currentBitmap();
      Logger.debug(LOGTAG, "getThumbnailBitmapAt cost " + (System.currentTimeMillis() - b) + "ms");
      return bitmap;
    }
  }

  public void release() {
    Logger.debug(LOGTAG, "release thumb grabber");
    releaseDecoder();
  }

  public void releaseDecoder() {
    // Setting state 2 first lets a thread blocked in waitForFrame return false before the decoder
    // goes away.
    setState(2);
    synchronized (lock) {
      Logger.debug(LOGTAG, "release video decoder and draw wrapper");
      if (decoder != null) {
        decoder.release();
        decoder = null;
      }
      if (drawWrapper != null) {
        drawWrapper.stop();
        drawWrapper = null;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Creates and uses its RenderSurface only on its own thread, while other threads talk to it
   * through lock. frameReady marks the end of setup, whether or not it succeeded. requestPending
   * and frameDone form a one-at-a-time request handshake with grabFrame.
   */
  private static class DrawWrapper implements Runnable {
    public RenderSurface grabber;
    public final Object lock = new Object();
    public boolean running = true;
    public boolean frameReady = false;
    public boolean requestPending = false;
    public Bitmap bitmap = null;
    public boolean frameDone = false;
    public int width;
    public int height;
    public int targetWidth;
    public int targetHeight;
    public ScaleType resizeMode;

    public DrawWrapper(int width, int height, int targetWidth, int targetHeight, ScaleType resizeMode) {
      this.width = width;
      this.height = height;
      this.targetWidth = targetWidth;
      this.targetHeight = targetHeight;
      this.resizeMode = resizeMode;
    }

    public Surface getSurface() {
      synchronized (lock) {
        while (running && !frameReady) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Null when setup failed or the wrapper was stopped.
        return (running && frameReady && grabber != null) ? grabber.surface : null;
      }
    }

    @Override
    public void run() {
      try {
        grabber = new RenderSurface(width, height);
        grabber.init(true);
        FrameSize size = grabber.frameSize;
        if (size != null) {
          // The viewport fits the target size into the surface according to resizeMode. With mode
          // UNKNOWN or no target, it covers the whole surface.
          grabber.setViewport(targetWidth > 0 && targetHeight > 0 && resizeMode != ScaleType.UNKNOWN
                  ? MediaUtils.getScaledRect(size.width, size.height, targetWidth, targetHeight, resizeMode)
                  : new Rect(0, 0, size.width, size.height));
        }
      } catch (Exception e) {
        if (grabber != null) {
          grabber.release();
          grabber = null;
        }
      }
      synchronized (lock) {
        frameReady = true;
        lock.notify();
      }
      // A failed setup ends the thread here, after which getSurface and grabFrame return null.
      if (grabber == null) {
        return;
      }
      while (running) {
        try {
          synchronized (lock) {
            while (running && !requestPending) {
              lock.wait();
            }
            if (!running) {
              break;
            }
          }
          if (running && requestPending) {
            Bitmap frame;
            if (grabber.frameSize != null) {
              // Draw the current frame and copy the read-back pixels into a bitmap.
              grabber.drawFrame();
              ByteBuffer pixels = grabber.pixelBuffer;
              if (pixels != null && pixels.remaining() > 0) {
                FrameSize size = grabber.frameSize;
                frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                frame.copyPixelsFromBuffer(grabber.pixelBuffer);
              } else {
                frame = null;
              }
            } else {
              frame = null;
            }
            // This is written outside lock; grabFrame reads it only after frameDone is set under
            // lock below.
            bitmap = frame;
          }
        } catch (Exception e) {
          bitmap = null;
        }
        // This runs after errors too, so grabFrame is never left waiting on a request that failed.
        synchronized (lock) {
          requestPending = false;
          frameDone = true;
          lock.notifyAll();
        }
      }
      Logger.debug(LOGTAG, "DrawWrapper break while");
      grabber.release();
    }

    public static DrawWrapper start(int width, int height, int targetWidth, int targetHeight, ScaleType resizeMode) {
      DrawWrapper wrapper = new DrawWrapper(width, height, targetWidth, targetHeight, resizeMode);
      new Thread(wrapper, "draw wrapper").start();
      return wrapper;
    }

    public void stop() {
      synchronized (lock) {
        if (grabber != null) {
          grabber.releaseSurface();
        }
        // Clearing running wakes the render loop and any waiter in getSurface or grabFrame; each
        // of them then stops or returns null.
        running = false;
        lock.notifyAll();
      }
    }

    public Bitmap grabFrame() {
      try {
        synchronized (lock) {
          while (running && !frameReady) {
            lock.wait();
          }
          if (!running || !frameReady || grabber == null) {
            return null;
          }
          // Clearing the old bitmap means a request whose draw fails cannot hand back the previous
          // frame.
          bitmap = null;
          frameDone = false;
          requestPending = true;
          lock.notifyAll();
          while (running && !frameDone) {
            lock.wait();
          }
          requestPending = false;
          return running && frameDone ? bitmap : null;
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }

  }
}
