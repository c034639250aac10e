/*
 * selectTrack picks the track on the extractor, then createCodec builds a started decoder for the
 * returned format; both report failure as null instead of throwing.
 */
package app.media.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.media.codec.CodecWrapper;
import app.media.decoder.MediaDecoder;

/**
 * Decodes the first audio track of a file to PCM with a MediaCodec decoder chosen by the track's mime type.
 */
public class MediaCodecAudioDecoder extends MediaDecoder {

    @Override
    public boolean isAudio() {
        return true;
    }

    @Override
    public MediaFormat selectTrack(MediaExtractor extractor) {
        try {
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // The first track whose mime starts with audio/ wins; a file without one, or an
                // extractor that throws, gives null.
                if (mime != null && mime.startsWith("audio/")) {
                    log("prepare format:" + trackFormat);
                    extractor.selectTrack(i);
                    return trackFormat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CodecWrapper createCodec(MediaFormat inputFormat) {
        CodecWrapper codecWrapper = null;
        try {
            codecWrapper = CodecWrapper.createDecoder(inputFormat.getString(MediaFormat.KEY_MIME));
            // No surface, no crypto and flag 0 set up a decoder with byte-buffer output; if
            // configure or start throws, the codec already made is released before null is
            // returned.
            codecWrapper.codec.configure(inputFormat, null, null, 0);
            codecWrapper.codec.start();
            return codecWrapper;
        } catch (Exception e) {
            e.printStackTrace();
            if (codecWrapper != null) {
                codecWrapper.release();
            }
            return null;
        }
    }
}
