/*
 * Probes the device's media codecs to pick a workable color format and frame size for encoding.
 * selectColorFormat tries candidate formats against a decoder and then an encoder through
 * isColorFormatSupported, and caches the first one that passes. getEncodableSize aligns a size to
 * 16, prefers size limits stored in preferences, and otherwise configures an encoder and feeds it
 * test frames through encodeTestFrame, falling back to getNearestSupportedSize. Both probes look
 * codecs up with selectCodec, and the class also offers stream size estimates and first audio and
 * video track formats.
 */
package app.media.codec;

import app.util.Logger;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Range;

import java.nio.ByteBuffer;

import app.media.text.CommonUtils;

public class MediaCodecHelper {

  /**
   * Holds -1 until a color format is found, so if no candidate works, every call to
   * selectColorFormat probes again.
   */
  public static int cachedColorFormat = -1;

  /**
   * Returns true when an encoder accepts a 1280x720, 24 fps, 1 Mbps format, clamped to the codec's
   * reported limits, with the given color format. If no encoder matches, format stays null, and
   * the exception from using it is caught, so the result is false.
   */
  public static boolean isColorFormatSupported(String codecMime, int mediaColorFormat) {
    MediaCodecInfo codecInfo = null;
    MediaFormat format = null;
    codecInfo = selectCodec(codecMime, true);

    if (codecInfo != null) {

      int bitrate = 1000000;
      int framerate = 24;
      int width = 1280;
      int height = 720;
      // Any failure while reading capabilities keeps the default 1280x720, 24 fps and 1 Mbps
      // values.
      try {
        final MediaCodecInfo.VideoCapabilities encCaps = codecInfo.getCapabilitiesForType(codecMime).getVideoCapabilities();

        Logger.debug("mut", "codec name:" + codecInfo.getName());
        Logger.debug("mut", "bitrate range:" + encCaps.getBitrateRange().toString());
        Logger.debug("mut", "supported widths:" + encCaps.getSupportedWidths().toString());
        Logger.debug("mut", "supported heights:" + encCaps.getSupportedHeights().toString());
        Logger.debug("mut", "supported frs:" + encCaps.getSupportedFrameRates().toString());
        Logger.debug("mut", "supported width alignment:" + encCaps.getWidthAlignment());
        Logger.debug("mut", "supported height alignment:" + encCaps.getHeightAlignment());

        Logger.debug("mut", "before check:");
        Logger.debug("mut", "areSizeAndRateSupported:" + encCaps.areSizeAndRateSupported(1280, 720, 24) + " <" + 1280 + "x" + 720 + "," + 24 + ">");
        Logger.debug("mut", "isSizeSupported:" + encCaps.isSizeSupported(1280, 720) + " <" + 1280 + "x" + 720 + ">");
        framerate = Math.min(framerate, encCaps.getSupportedFrameRates().getUpper());
        // The bitrate drops only when 1 Mbps reaches the codec ceiling; for example, an upper
        // bound of 900000 gives 600000.
        if (bitrate >= encCaps.getBitrateRange().getUpper()) {
          bitrate = encCaps.getBitrateRange().getUpper() * 2 / 3;
        }
        FrameSize frameSize = getNearestSupportedSize(encCaps, width, height);
        width = frameSize.width;
        height = frameSize.height;
        // The frame rate is clamped again because the supported range depends on the size just
        // chosen.
        framerate = Math.min(framerate, encCaps.getSupportedFrameRatesFor(width, height).getUpper().intValue());

        Logger.debug("mut", "after check:");
        Logger.debug("mut", "areSizeAndRateSupported:" + encCaps.areSizeAndRateSupported(width, height, framerate) + " <" + width + "x" + height + "," + framerate + ">");
        Logger.debug("mut", "isSizeSupported:" + encCaps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");
      } catch (Exception e) {
      }
      format = MediaFormat.createVideoFormat(codecMime, width, height);
      int bitRate = bitrate;
      format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
      format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
      format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
    }
    CodecWrapper codec = null;
    try {
      codec = CodecWrapper.createEncoder(codecMime);
      // A zero or negative color format falls back to flexible YUV 4:2:0.
      if (mediaColorFormat > 0) {
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mediaColorFormat);
      } else {
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
      }
      codec.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      return true;
    } catch (Exception ignored) {
      return false;
    } finally {
      Logger.debug("mut", "release enc " + (codec != null));
      if (codec != null) {
        codec.release();
      }
    }
  }

  /**
   * Candidates are tried in this order, and the first one that passes both the decoder and encoder
   * checks wins.
   */
  public static int[] colorFormats = {
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,//21
      24,
      MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,//2141391872
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,//2135033992
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar//19
  };
  public static int selectColorFormat(String codecMime) {
    // The unlocked check skips the lock once a format is cached; the second check inside the lock
    // stops two threads from probing at once.
    if (cachedColorFormat < 0) {
      synchronized (MediaCodecHelper.class) {
        if (cachedColorFormat < 0) {
          for (int i = 0; i < colorFormats.length; i++) {
            Logger.debug("mut", "selectColorFormat " + colorFormats[i]);
            int mediaColorFormat = colorFormats[i];
            //check if codec supports this color format
            MediaFormat format;
            format = MediaFormat.createVideoFormat(codecMime, 1280, 720);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            CodecWrapper codec = null;
            boolean configured = false;
            try {
              // The decoder is released in finally whether or not configure succeeded, so each
              // candidate probe leaves no codec open.
              codec = CodecWrapper.createDecoder(codecMime);
              format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mediaColorFormat);
              codec.codec.configure(format, null, null, 0);
              configured = true;
            } catch (Exception ignored) {
            } finally {
              if (codec != null) {
                codec.release();
              }
            }
            // The encoder check runs only when the decoder accepted the candidate.
            if (configured && isColorFormatSupported(codecMime, colorFormats[i])) {
              cachedColorFormat = colorFormats[i];
              break;
            }
          }
        }
      }
    }

    return cachedColorFormat;
  }

  /**
   * Bytes a stream of the given bitrate (bits per second) takes over durationMs.
   */
  public static long getSizeByBitrate(long durationMs, int bitrate) {
    // Example: 10000 ms at 8000000 bps gives 80000000000 bits, which is 10000000 bytes after
    // dividing by 8 and by 1000. The arithmetic is done in long because durationMs is long.
    return durationMs * bitrate / 8L / 1000L;
  }

  /**
   * Returns a size capped by the stored landscape or portrait limit, or null when no positive
   * limit is stored. The scale is never above 1, so a size is never enlarged. Example: 1920x1080
   * aligns to 1920x1088; with a 1280x720 limit the scale is about 0.6618, giving 1270 by 720,
   * which aligns up and clamps to 1280x720.
   */
  public static int[] getScaledSize(int width, int height) {
    // Adding 15 and clearing the low four bits rounds up to a multiple of 16; for example, 1080
    // becomes 1088.
    width = (width + 15) & ~15;
    height = (height + 15) & ~15;

    int[] scaled = null;
    int[] max = null;
    if (width >= height)
      max = SizeLimits.parse(SizeLimits.preferences.getString("k_v_mrl_213", null));
    else
      max = SizeLimits.parse(SizeLimits.preferences.getString("k_v_mrp_213", null));
    if (max != null && max[0] > 0 && max[1] > 0) {
      Logger.debug("mut", "before check:");
      Logger.debug("mut", "max:" + max[0] + "x" + max[1] + " <" + width + "x" + height + ">");
      float scale = Math.min(Math.min((1.f * max[0]) / width, (1.f * max[1]) / height), 1.f);
      int widthScaled = (int) (width * scale);
      int heightScaled = (int) (height * scale);
      widthScaled = (widthScaled + 15) & ~15;
      heightScaled = (heightScaled + 15) & ~15;
      Logger.debug("mut", "after check:");
      Logger.debug("mut", widthScaled + "x" + heightScaled);
      // Rounding up can pass the limit, so each side is clamped back to it.
      scaled = new int[]{Math.min(widthScaled, max[0]), Math.min(heightScaled, max[1])};
    }

    return scaled;
  }

  //adapt size to test encoders
  public static FrameSize getEncodableSize(String codecMime, int width, int height) {
    width = (width + 15) & ~15;
    height = (height + 15) & ~15;

    MediaFormat newfmt = null;
    // A stored limit takes priority and skips codec probing.
    int[] scaled = getScaledSize(width, height);
    if (scaled != null) {
      width = scaled[0];
      height = scaled[1];
    } else {
      if (!TextUtils.isEmpty(codecMime) && width > 0 && height > 0) {
        Logger.debug("mut", "tryEncode " + width + " " + height);
        int maxWidth = (width + 15) & ~15;
        int maxHeight = (height + 15) & ~15;

        int framerate = 24;
        MediaCodecInfo codecInfo = selectCodec(codecMime, true);
        if (codecInfo != null) {
          try {
            final MediaCodecInfo.VideoCapabilities encCaps = codecInfo.getCapabilitiesForType(codecMime).getVideoCapabilities();

            int maxWidthCodec = encCaps.getSupportedWidths().getUpper();
            int maxHeightCodec = encCaps.getSupportedHeights().getUpper();
            // The frame rate is looked up for the size turned landscape, with the longer side as
            // width, and each side is capped at the codec's maximum.
            framerate = Math.min(framerate, encCaps.getSupportedFrameRatesFor(Math.min(maxWidthCodec, Math.max(maxWidth, maxHeight)), Math.min(maxHeightCodec, Math.min(maxWidth, maxHeight))).getUpper().intValue());
          } catch (Exception e) {
          }
        }
        MediaFormat format = MediaFormat.createVideoFormat(codecMime, maxWidth, maxHeight);
        int bitRate = 1000000;
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // One YUV 4:2:0 frame takes 1.5 bytes per pixel; for example, 1280x720 gives 1382400
        // bytes.
        final int frameSize = maxWidth * maxHeight * 3 / 2;
        // At 24 fps each frame lasts 41666 microseconds.
        long frameDurationUs = 1000000L / framerate;

        CodecWrapper codec =  null;
        try {
          codec = CodecWrapper.createEncoder(format.getString(MediaFormat.KEY_MIME));

          codec.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
          // A non-null result only marks the probe as successful; the aligned size is returned
          // unchanged.
          newfmt = encodeTestFrame(codec, frameSize, frameDurationUs);
        } catch (Exception e) {
        } finally {
          Logger.debug("mut", "release enc " + (codec != null));
          if (codec != null) {
            codec.release();
          }
        }
      }

      // If the encode probe failed or was skipped, the codec's nearest supported size is used
      // instead; an exception here leaves the aligned size as it is.
      if (newfmt == null) {
        MediaCodecInfo codecInfo = selectCodec(codecMime, true);
        if (codecInfo != null) {
          try {
            final MediaCodecInfo.VideoCapabilities encCaps = codecInfo.getCapabilitiesForType(codecMime).getVideoCapabilities();

            Logger.debug("mut", "before check:");
            Logger.debug("mut", "isSizeSupported:" + encCaps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");
            FrameSize curFrameSize = getNearestSupportedSize(encCaps, width, height);
            width = curFrameSize.width;
            height = curFrameSize.height;

            Logger.debug("mut", "after check:");
            Logger.debug("mut", "isSizeSupported:" + encCaps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");
          } catch (Exception e) {
          }
        }
      }
    }
    return new FrameSize(width, height);
  }

  /**
   * Builds two candidates, one fitting the width first and one fitting the height first, each
   * keeping the aspect ratio and aligned to 16, and returns the one with the larger area. For
   * example, if widths stop at 1920, 4096x2160 first becomes 1920 by 1012.5, truncated to 1012 and
   * aligned up to 1024.
   */
  public static FrameSize getNearestSupportedSize(MediaCodecInfo.VideoCapabilities codecCaps, int width, int height) {
    width = (width + 15) & ~15;
    height = (height + 15) & ~15;

    if (codecCaps.isSizeSupported(width, height)) {
      return new FrameSize(width, height);
    } else {
      float sizeRatio = (width * 1.f) / height;
      int widthCodec1 = width;
      int heightCodec1 = height;
      if (!codecCaps.getSupportedWidths().contains(width)) {//make supported width using codec max width
        widthCodec1 = codecCaps.getSupportedWidths().getUpper() & ~15;
        heightCodec1 = ((int) (widthCodec1 / sizeRatio) + 15) & ~15;
      }
      Range<Integer> heightsForCurrentWidth = codecCaps.getSupportedHeightsFor(widthCodec1);
      if (!heightsForCurrentWidth.contains(heightCodec1)) {//make supported height using codec max height
        heightCodec1 = heightsForCurrentWidth.getUpper() & ~15;
        widthCodec1 = ((int) (heightCodec1 * sizeRatio) + 15) & ~15;
        Integer widthMax1 = codecCaps.getSupportedWidthsFor(heightCodec1).getUpper() & ~15;
        widthCodec1 = Math.min(widthCodec1, widthMax1);
      }
      FrameSize frameSize1 = new FrameSize(widthCodec1, heightCodec1);
      long curSize1 = widthCodec1 * heightCodec1;

      int widthCodec2 = width;
      int heightCodec2 = height;
      if (!codecCaps.getSupportedHeights().contains(height)) {//make supported height using codec max height
        heightCodec2 = codecCaps.getSupportedHeights().getUpper() & ~15;// find max height
        widthCodec2 = ((int) (heightCodec2 * sizeRatio) + 15) & ~15;
      }
      Range<Integer> widthsForCurrentHeight = codecCaps.getSupportedWidthsFor(heightCodec2);
      if (!widthsForCurrentHeight.contains(widthCodec2)) {//make supported width using codec max width
        widthCodec2 = widthsForCurrentHeight.getUpper() & ~15;
        heightCodec2 = ((int) (widthCodec2 / sizeRatio) + 15) & ~15;
        Integer heightMax2 = codecCaps.getSupportedHeightsFor(widthCodec2).getUpper() & ~15;
        heightCodec2 = Math.min(heightCodec2, heightMax2);

      }
      FrameSize frameSize2 = new FrameSize(widthCodec2, heightCodec2);
      long curSize2 = widthCodec2 * heightCodec2;
      Logger.debug("mut", width + "x" + height +
          " [1] " + frameSize1.toString() + " " + curSize1 + " [2] " + frameSize2.toString() + " " + curSize2);
      // On equal areas, the width-first candidate wins.
      if (curSize1 >= curSize2)//select max
        return frameSize1;
      else
        return frameSize2;
    }
  }


  /**
   * Returns the first codec in list order with the requested direction that lists the MIME type,
   * compared without case, or null if none does.
   */
  public static MediaCodecInfo selectCodec(String mimeType, boolean isEncoder) {
    Logger.debug("mut", "selectCodec:");
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

      if (codecInfo.isEncoder() != isEncoder) {
        continue;
      }

      String[] types = codecInfo.getSupportedTypes();
      for (String type : types) {
        if (type.equalsIgnoreCase(mimeType)) {
          Logger.debug("mut", CommonUtils.builder("codec:").append(codecInfo.getName()).append(",MIME=").append(type).toString());
          return codecInfo;
        }
      }
    }
    return null;
  }

  /**
   * Starts the codec and queues up to 10 input buffers at increasing timestamps, returning the
   * output format on the first INFO_OUTPUT_FORMAT_CHANGED and null otherwise. Each dequeue waits
   * 10 ms for up to 10 tries, so a probe can take about 2 seconds. The caller owns the codec and
   * must release it.
   */
  public static MediaFormat encodeTestFrame(CodecWrapper codecWrapper, final int frameSize, final long frameDurationUs) {
    long presentationTimeUs = 0;
    int frameCount = 0;
    // the chunk size only shrinks across frames
    int chunkSize = frameSize;
    try {
      codecWrapper.codec.start();
      while (frameCount < 10) {
        int index = -1;
        int inputRetryCount = 0;
        do {
          index = codecWrapper.dequeueInputBuffer(10000);
        } while (index < 0 && (++inputRetryCount) != 10);
        if (index >= 0) {
          ByteBuffer inputBuf = codecWrapper.getInputBuffer(index);
          // The queued length is capped at the buffer capacity, since a larger length would be
          // rejected.
          chunkSize = Math.min(chunkSize, inputBuf.capacity());
          codecWrapper.queueInputBuffer(index, 0, chunkSize, presentationTimeUs, 0);
          presentationTimeUs += frameDurationUs;

          MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
          int retries = 0;
          do {
            index = codecWrapper.codec.dequeueOutputBuffer(info, 10000);
          } while (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && (++retries) != 10);
          if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Logger.debug("mut", "tryEncode success!");
            return codecWrapper.getOutputFormat();
          }
        }
        ++frameCount;
      }
    } catch (Exception e) {
    }

    Logger.debug("mut", "tryEncode failed!");
    return null;
  }

  /**
   * The result is in kilobytes: 10000 ms at 8000 kbps gives 80000 kilobits, which is 10000.
   */
  public static long estimateBytes(long durationMs, int kilobitrate) {
    return (durationMs * kilobitrate / 1000) / 8;
  }

  /**
   * Slot 0 holds the first audio track's format and slot 1 holds the first video track's format. A
   * slot stays null when no such track exists or when reading fails before it is reached, and the
   * extractor is released in every case.
   */
  public static MediaFormat[] getTrackFormats(String path) {
    MediaFormat[] outFormats = new MediaFormat[2];
    boolean audioDone = false;
    boolean videoDone = false;

    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(path);

      int count = extractor.getTrackCount();
      for (int a = 0; a < count; a++) {
        MediaFormat format = extractor.getTrackFormat(a);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!audioDone && mime.startsWith("audio/")) {
          outFormats[0] = format;
          audioDone = true;
        } else if (!videoDone && mime.startsWith("video/")) {
          outFormats[1] = format;
          videoDone = true;
        }
        if (audioDone && videoDone) {
          break;
        }
      }
    } catch (Exception e) {
    } finally {
      extractor.release();
    }
    return outFormats;
  }

}
