/*
 * Picks the first video track from a MediaExtractor and builds a started MediaCodec decoder for a
 * given input format. createCodec first settles the output color format: a buffer format found by
 * MediaCodecHelper when no surface is set, or COLOR_FormatSurface when one is. It writes that
 * format into the input format, then walks the platform codec list and configures and starts
 * matching non-encoder codecs until one succeeds or two attempts fail. selectTrack selects a track
 * on the extractor and returns its format, or null if there is none or an exception occurs.
 */
package app.codec.decoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import app.media.codec.CodecWrapper;
import app.media.codec.MediaCodecHelper;
import app.media.decoder.MediaDecoder;

public class VideoDecoder extends MediaDecoder {
    /**
     * When non-null, decoded frames are rendered to this surface and the codec is configured with
     * it. When null, a byte-buffer color format must be found or createCodec returns null.
     */
    public Surface surface;

    @Override
    public boolean isAudio() {
        return false;
    }

    @Override
    public CodecWrapper createCodec(MediaFormat inputFormat) {
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        int selectColorFormat;
        if (surface == null) {
            selectColorFormat = MediaCodecHelper.selectColorFormat(mime);
            log("decoder select colorFormat: " + Integer.toHexString(selectColorFormat));
            // A negative result means no usable color format was found, so null is returned before
            // the codec list is scanned.
            if (selectColorFormat < 0) {
                return null;
            }
        } else {
            selectColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        }
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectColorFormat);
        int codecCount = MediaCodecList.getCodecCount();
        CodecWrapper codecWrapper = null;
        // at most two matching decoders are tried, each with its first matching type only
        int selectTimes = 2;
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    // Scanning of this codec's types stops at the first non-video entry, so a
                    // matching video type listed after it is never seen.
                    if (!type.startsWith("video/")) {
                        break;
                    }
                    if (type.equalsIgnoreCase(mime)) {
                        // The attempt is counted before configuring, so a failed configure or
                        // start still uses up one of the two attempts.
                        selectTimes--;
                        log("codec:" + codecInfo.getName() + ",MIME=" + type);
                        try {
                            codecWrapper = CodecWrapper.create(codecInfo.getName());
                            codecWrapper.mediaCodec.configure(inputFormat, surface, null, 0);
                            codecWrapper.mediaCodec.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A partly created wrapper is released and cleared so a
                            // half-configured codec is never returned and the next matching
                            // decoder can be tried.
                            if (codecWrapper != null) {
                                codecWrapper.release();
                                codecWrapper = null;
                            }
                        }
                        break;
                    }
                }
                // The scan ends on success or after the second attempt. For example, if the first
                // two matching decoders both throw, null is returned even when a third would
                // match.
                if (selectTimes <= 0 || codecWrapper != null) {
                    break;
                }
            }
        }
        return codecWrapper;
    }

    @Override
    public MediaFormat selectTrack(MediaExtractor extractor) {
        try {
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                // A track without a MIME makes startsWith throw; the catch below logs it and the
                // method returns null.
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    log("prepare format:" + trackFormat);
                    // Only the first video track is selected; any later video tracks stay
                    // unselected.
                    extractor.selectTrack(i);
                    return trackFormat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
