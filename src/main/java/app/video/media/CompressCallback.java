/*
 * Relays a VideoStitcher's events to the CompressManager listener that sits behind the owning
 * VideoCompressor's listener. After a success, it also reports an analytics event when the output
 * file is larger than the source. Each handler reads compressor.listener when the event arrives,
 * so a listener set or cleared later applies to later events. When either listener in the chain is
 * null, the event is dropped.
 */
package app.video.media;

import android.os.Bundle;
import android.text.TextUtils;

import app.media.bytes.MediaUtils;
import app.util.VideoUtils;
import app.videocompress.dialog.CompressManager;
import app.videocompress.dialog.CompressorCallback;

import java.io.File;

public class CompressCallback implements VideoStitcher.StitchListener {
  public final VideoCompressor compressor;

  public CompressCallback(VideoCompressor compressor) {
    this.compressor = compressor;
  }

  @Override
  public void onStarted() {
    VideoCompressor.Listener listener = compressor.listener;
    if (listener != null) {
      // The compressor's listener must be a CompressorCallback, or this cast throws
      // ClassCastException; each handler below repeats the same cast.
      CompressManager.CompressListener compressListener =   ((CompressorCallback)listener).manager.listener;
      if(compressListener != null) {
        compressListener.onCompressStart();
      }
    }
  }

  @Override
  public void onError(Exception e) {
    VideoCompressor.Listener listener = compressor.listener;
    if (listener != null) {
      CompressManager.CompressListener compressListener =   ((CompressorCallback)listener).manager.listener;
      if(compressListener != null) {
        compressListener.onError(e);
      }
    }
  }

  @Override
  public void onCancelled() {
    VideoCompressor.Listener listener = compressor.listener;
    if (listener != null) {
      CompressManager.CompressListener compressListener =   ((CompressorCallback) listener).manager.listener;
      if(compressListener != null) {
        compressListener.onCancel();
      }
    }
  }

  @Override
  public void onProgress(int progress) {
    VideoCompressor.Listener listener = compressor.listener;
    if (listener != null) {
        CompressManager.CompressListener compressListener =   ((CompressorCallback)listener).manager.listener;
        if(compressListener != null) {
          compressListener.onProgress(progress);
        }

    }
  }

  @Override
  public void onSuccess(String filePath, long trackCid) {
    VideoCompressor.Listener listener = compressor.listener;
    if (listener != null) {
      CompressManager.CompressListener compressListener =   ((CompressorCallback)listener).manager.listener;
      if(compressListener != null) {
        compressListener.onFinish(filePath);
      }
      // Report when the compressed file ended up larger than the source
      if (!TextUtils.isEmpty(filePath)) {
        // This sits inside the listener null check, so with no listener nothing is reported. An
        // output of equal size is not reported. The value joins the formatted old size, new size
        // and growth, each followed by MB and separated by underscores.
        long oldSize = compressor.getSourceSize();
        long newSize = new File(filePath).length();

        if (newSize > oldSize) {
          Bundle bundle = new Bundle();
          bundle.putString("event", "video_compress_size_grow");
          bundle.putString("value",
                  VideoUtils.formatFileSize(oldSize) + "MB_" + VideoUtils.formatFileSize(newSize) + "MB_" +
                          VideoUtils.formatFileSize(newSize - oldSize) + "MB");
          MediaUtils.reportEvent("other", bundle);
        }
      }
    }
  }
}
