/*
 * Pairs a created codec with the MediaFormat it was created with; toString needs both to be
 * non-null.
 */
package app.media.codec;

import android.media.MediaFormat;

import app.media.text.CommonUtils;

public class CodecInfo {

    public final CodecWrapper codecInfo;

    public final MediaFormat format;

    @Override
    public String toString() {
        // Prints the codec name followed by the format's own text.
        return CommonUtils.builder("CodecInfo: ")
                        .append(codecInfo.codec.getName())
                        .append(" ")
                        .append(format.toString())
                        .toString();
    }

    public CodecInfo(CodecWrapper codec, MediaFormat format) {
        this.codecInfo = codec;
        this.format = format;
    }
}
