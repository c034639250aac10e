/*
 * Puts MultiThreadGifEncoder behind the GifEncoder interface. open sets up an encoder that loops
 * forever with frame delay 10, makes sure the output folder exists and opens the file. addFrame
 * then passes each bitmap on as an ARGB_8888 copy. open must run before addFrame, because addFrame
 * uses the encoder it creates.
 */
package app.gif.encode.impl;

import android.graphics.Bitmap;

import app.gif.encode.GifEncoder;
import app.gif.encode.multithread.MultiThreadGifEncoder;
import app.media.text.CommonUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class SingleThreadGifEncoder implements GifEncoder {

  public MultiThreadGifEncoder encoder;
  public File outputFile;

  public void open(int width, int height, String outputPath) throws FileNotFoundException {
    encoder = new MultiThreadGifEncoder();
    encoder.repeatCount = 0;// 0: infinity
    encoder.frameDelay = 10;

    outputFile = new File(outputPath);
    File outputFolder = outputFile.getParentFile();
    // Throws only when the folder is missing and mkdirs cannot create it.
    if (!outputFolder.exists() && !outputFolder.mkdirs()) {
      throw new FileNotFoundException(CommonUtils.concat(outputPath, " patent folder cant be created"));
    }

    encoder.open(width, height, outputFile.getAbsolutePath());
  }

  public void close() {
  }

  public void addFrame(Bitmap bitmap, long timeStamp) {
    try {
      // The copy gives the encoder an immutable ARGB_8888 bitmap whatever format the caller's
      // bitmap has. If copying or queueing runs out of memory, the frame is logged and dropped.
      bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
      encoder.addFrame(bitmap, timeStamp);
    } catch (OutOfMemoryError oom) {
      Logger.error("advance encode oom", oom);
    }
  }
}
