/*
 * Creates an encoder for the MIME type in a key/value format map, and returns the codec with the
 * MediaFormat it was made with, or null. For video it fills in defaults, aligns the size and
 * writes these back into the caller's map. It then tries each candidate codec with a format that
 * is relaxed step by step: first without profile and level, then with a capped frame rate, then
 * with the nearest supported size and a capped bitrate. For audio it builds one format from the
 * map as given and tries each candidate with it. Any MIME type that is neither video nor audio
 * raises IllegalArgumentException.
 */
package app.media.codec;

import app.util.Logger;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;

import java.util.List;
import java.util.Map;

public final class EncoderSelector implements BackendRegistry {

    @Override
    public CodecInfo findEncoder(Map<String, Object> mediaFormatMap, boolean canBeUsedInWorkerThread) {
        // When the codec cannot be used on a worker thread, the method returns null before reading
        // the map.
        if (!canBeUsedInWorkerThread) {
            return null;
        }

        String mime = (String)mediaFormatMap.get(MediaFormat.KEY_MIME);
        // A missing or empty MIME type is an error, not a null result.
        if (TextUtils.isEmpty(mime)) {
            throw new IllegalArgumentException("mime is null");
        }

        CodecInfo codecInfo = null;
        CodecWrapper codec = null;
        if (mime.startsWith("video/")) {
            //获取可用的编码器
            mime = (String)mediaFormatMap.get(MediaFormat.KEY_MIME);
            // Candidates are tried in list order, and the first codec that can be created ends the
            // search.
            List<MediaCodecInfo> codecInfoList = MediaUtils.selectCodecs(mime, true);
            if (codecInfoList.isEmpty()) {
                Logger.warn("mcut", "Unable to find an appropriate codec for " + mime);
                return null;
            }

            MediaCodecInfo encoderInfo = null;
            for (MediaCodecInfo info : codecInfoList) {
                // Width and height must be present as Integer values; unboxing a missing one
                // throws.
                int width = (Integer) (mediaFormatMap.get(MediaFormat.KEY_WIDTH));
                int height = (Integer) (mediaFormatMap.get(MediaFormat.KEY_HEIGHT));
                // Optional keys read as -1 when absent, and the defaults below replace them.
                int frameRate = mediaFormatMap.containsKey(MediaFormat.KEY_FRAME_RATE) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_FRAME_RATE)) : -1;
                int bitRate = mediaFormatMap.containsKey(MediaFormat.KEY_BIT_RATE) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_BIT_RATE)) : -1;
                int iFrameInterval = mediaFormatMap.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_I_FRAME_INTERVAL)) : -1;
                int colorFormat = mediaFormatMap.containsKey(MediaFormat.KEY_COLOR_FORMAT) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_COLOR_FORMAT)) : -1;
                int profile = mediaFormatMap.containsKey(MediaFormat.KEY_PROFILE) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_PROFILE)) : -1;
                int profileLevel = mediaFormatMap.containsKey(MediaFormat.KEY_LEVEL) ?
                        ((Integer) mediaFormatMap.get(MediaFormat.KEY_LEVEL)) : -1;
                // Round the dimensions up to multiples of 16
                int realWidth = (((width + 15) >> 4) << 4);
                // Rounds up to a multiple of 16. For example, 1080 becomes 1095>>4 = 68, then
                // 68<<4 = 1088, while 720 stays 720.
                int realHeight = (((height + 15) >> 4) << 4);
                // A non-null result from getScaledSize replaces the aligned size.
                int[] scaledSize = MediaCodecHelper.getScaledSize(realWidth, realHeight);
                if (scaledSize != null) {
                    realWidth = scaledSize[0];
                    realHeight = scaledSize[1];
                }

                if (frameRate <= 0) {
                    frameRate = 24;
                }

                if (bitRate <= 0) {
                    // The default is 0.25 bits per pixel per frame. At 24 fps and 1280x720, that
                    // gives 0.25*24*921600 = 5529600 bps, logged as 5.27 Mbps.
                    bitRate = (int)(0.25F * frameRate * realWidth * realHeight);
                    Logger.info("mcut", String.format("bitrate=%5.2f[Mbps]",
                            bitRate / 1024f / 1024f));
                }

                if (iFrameInterval < 0) {
                    iFrameInterval = 5;
                }

                // An invalid profile drops both profile and level. A valid profile with an invalid
                // level drops only the level.
                if (profile <= 0) {
                    mediaFormatMap.remove(MediaFormat.KEY_PROFILE);
                    mediaFormatMap.remove(MediaFormat.KEY_LEVEL);
                }
                else if (profileLevel <= 0) {
                    mediaFormatMap.remove(MediaFormat.KEY_LEVEL);
                }

                if (colorFormat <= 0) {
                    colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                }

                // These values are written back into the caller's map, so later candidates in the
                // loop read the already normalized values.
                mediaFormatMap.put(MediaFormat.KEY_WIDTH, realWidth);
                mediaFormatMap.put(MediaFormat.KEY_HEIGHT, realHeight);
                mediaFormatMap.put(MediaFormat.KEY_BIT_RATE, bitRate);
                mediaFormatMap.put(MediaFormat.KEY_FRAME_RATE, frameRate);
                mediaFormatMap.put(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
                mediaFormatMap.put(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

                // Build the encoder format from the map
                MediaFormat videoFormat = MediaUtils.mapToMediaFormat(mediaFormatMap);

                // A null codec means creation failed, which starts the fallback attempts below.
                codec = MediaUtils.createCodec(info.getName(), videoFormat);
                // The retry also removes profile and level from the map, so every later candidate
                // is built without them.
                if (codec == null && (mediaFormatMap.containsKey(MediaFormat.KEY_PROFILE)
                        || mediaFormatMap.containsKey(MediaFormat.KEY_LEVEL))) {
                    // 去掉Profile和Level后重试
                    mediaFormatMap.remove(MediaFormat.KEY_PROFILE);
                    mediaFormatMap.remove(MediaFormat.KEY_LEVEL);
                    videoFormat = MediaUtils.mapToMediaFormat(mediaFormatMap);
                    codec = MediaUtils.createCodec(info.getName(), videoFormat);
                }

                if (codec == null) {
                    int oldFrameRate;
                    int newFrameRate;
                    int newWidth;
                    int newHeight;

                    // rate and oldFrameRate hold the same requested frame rate; rate serves as the
                    // upper bound below.
                    int rate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    oldFrameRate = newFrameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    newWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    newHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    String mime2 = videoFormat.getString(MediaFormat.KEY_MIME);
                    try {
                        MediaCodecInfo.VideoCapabilities videoCaps = info.getCapabilitiesForType(mime2).getVideoCapabilities();
                        int maxWidth = (Integer)videoCaps.getSupportedWidths().getUpper();
                        int maxHeight = (Integer)videoCaps.getSupportedHeights().getUpper();
                        // The longer side is capped by the maximum width and the shorter by the
                        // maximum height. For example, 720x1280 is checked as 1280x720. These
                        // capped sizes are used only to look up a frame rate and are never written
                        // to the format.
                        int size = Math.max(newWidth, newHeight);
                        int miniSize = Math.min(newWidth, newHeight);
                        newWidth = Math.min(maxWidth, size);
                        newHeight = Math.min(maxHeight, miniSize);
                        // The rate the codec supports at that size, but never above the requested
                        // rate.
                        newFrameRate = videoCaps.getSupportedFrameRatesFor(newWidth, newHeight).getUpper().intValue();
                        newFrameRate = Math.min(rate, newFrameRate);
                    }
                    catch (Exception e) {
                        // If the query fails, the rate is unchanged, so the retry below is
                        // skipped.
                        newFrameRate = rate;
                    }

                    // Retries only when the cap actually lowered the frame rate.
                    if (newFrameRate != oldFrameRate) {
                        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, newFrameRate);
                        //再次尝试获取编码器
                        codec = MediaUtils.createCodec(info.getName(), videoFormat);
                    }

                    // The third attempt starts again from the original frame rate and replaces the
                    // size, bitrate and frame rate together.
                    if (codec == null) {
                        //调整尺寸再次尝试
                        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, oldFrameRate);
                        try {
                            newWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                            newHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            mime2 = videoFormat.getString(MediaFormat.KEY_MIME);
                            oldFrameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                            int bitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                            MediaCodecInfo.VideoCapabilities videoCaps = info.getCapabilitiesForType(mime2).getVideoCapabilities();
                            newFrameRate = Math.min(oldFrameRate, (Integer)videoCaps.getSupportedFrameRates().getUpper());
                            // A bitrate at or above the codec's maximum drops to two thirds of it.
                            // For example, a maximum of 20000000 gives 13333333.
                            if (bitrate >= (Integer)videoCaps.getBitrateRange().getUpper()) {
                                bitrate = (Integer)videoCaps.getBitrateRange().getUpper() * 2 / 3;
                            }

                             // Looks up the supported size nearest to the current one.
                             FrameSize size = MediaCodecHelper.getNearestSupportedSize(videoCaps, newWidth, newHeight);
                            newWidth = size.width;
                            newHeight = size.height;
                            // The frame rate is bounded by the codec-wide maximum and by the
                            // maximum for the new size.
                            newFrameRate = Math.min(newFrameRate,
                                    videoCaps.getSupportedFrameRatesFor(newWidth, newHeight).getUpper().intValue());
                            // These writes come after every capability query, so if a query
                            // throws, the format stays as it was, and the final attempt still runs
                            // with it.
                            videoFormat.setInteger(MediaFormat.KEY_WIDTH, newWidth);
                            videoFormat.setInteger(MediaFormat.KEY_HEIGHT, newHeight);
                            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, newFrameRate);
                        }
                        catch (Exception ee) {
                        }
                        codec = MediaUtils.createCodec(info.getName(), videoFormat);
                    }
                }

                // Keeps the first codec created, with the exact format used, and records its info
                // for the log below.
                if (codec != null) {
                    codecInfo = new CodecInfo(codec, videoFormat);
                    encoderInfo = info;
                    break;
                }
            }

            // This block only logs the chosen encoder's limits, and its exceptions are swallowed,
            // so it never changes the result.
            if (codecInfo != null) {
                Logger.info("mcut", "got available video encoder");

                MediaFormat videoFormat = codecInfo.format;
                try {
                    String mime2 = videoFormat.getString(MediaFormat.KEY_MIME);
                    int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    int frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    int bitRate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    MediaCodecInfo.VideoCapabilities videoCaps = encoderInfo.getCapabilitiesForType(mime2).getVideoCapabilities();
                    Logger.info("mcut", "codec name:" + encoderInfo.getName() +
                            "\nbitrate range:" + (videoCaps.getBitrateRange().toString() + " <" + bitRate + ">") +
                            "\nsupported widths:" + videoCaps.getSupportedWidths().toString() +
                            "\nsupported heights:" + videoCaps.getSupportedHeights().toString() +
                            "\nsupported frs:" + videoCaps.getSupportedFrameRates().toString() +
                            "\nsupported width alignment:" + videoCaps.getWidthAlignment() +
                            "\nsupported height alignment:" + videoCaps.getHeightAlignment() +
                            "\nareSizeAndRateSupported:" + (videoCaps.areSizeAndRateSupported(width, height, frameRate) + " <" + width + "x" + height + ", " + frameRate + ">") +
                            "\nisSizeSupported:" + (videoCaps.isSizeSupported(width, height) + " <" + width + "x" + height + ">"));
                }
                catch (Exception e) {
                }
            }

        }
        //音频编码
        else if (mime.startsWith("audio/")) {
            // Audio gets no defaults or fallbacks: the same format, built from the map as given,
            // is tried with each candidate in order.
            mime = (String)mediaFormatMap.get(MediaFormat.KEY_MIME);
            List<MediaCodecInfo> aCodecInfoList = MediaUtils.selectCodecs(mime, true);
            if (aCodecInfoList.isEmpty()) {
                Logger.warn("mcut", "Unable to find an appropriate codec for " + mime);
                return null;
            }

            MediaFormat audioFormat = MediaUtils.mapToMediaFormat(mediaFormatMap);
            for (MediaCodecInfo aCodecInfo : aCodecInfoList) {
                codec = MediaUtils.createCodec(aCodecInfo.getName(), audioFormat);
                if (codec != null) {
                    codecInfo = new CodecInfo(codec, audioFormat);
                    break;
                }
            }
        }
        else {
            // A MIME type that is neither video/ nor audio/ is rejected, not answered with null.
            throw new IllegalArgumentException(CommonUtils.concat("Unsupported mime ", mime));
        }

        // Null when every candidate failed to create.
        return codecInfo;
    }
}
