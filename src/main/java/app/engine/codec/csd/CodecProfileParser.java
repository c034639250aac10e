package app.engine.codec.csd;

import java.nio.ByteBuffer;

/**
 * Reads profile_idc, the constraint flags and level_idc from an H.264 SPS (a MediaFormat's csd-0), with or
 * without its Annex-B start code.
 */
public final class CodecProfileParser {

    private CodecProfileParser() {
    }

    public static CodecProfile parse(ByteBuffer csd) {
        ByteBuffer buf = csd.duplicate();
        int pos = buf.position();
        int limit = buf.limit();
        // skip a 3- or 4-byte start code
        if (limit - pos >= 4 && buf.get(pos) == 0 && buf.get(pos + 1) == 0) {
            if (buf.get(pos + 2) == 1) {
                pos += 3;
            } else if (buf.get(pos + 2) == 0 && buf.get(pos + 3) == 1) {
                pos += 4;
            }
        }
        if (limit - pos < 4) {
            throw new IllegalArgumentException("csd-0 too short");
        }
        int nalType = buf.get(pos) & 0x1F;
        if (nalType != 7) {
            throw new IllegalArgumentException("csd-0 is not an SPS (nal type " + nalType + ")");
        }
        return new CodecProfile(buf.get(pos + 1) & 0xFF, buf.get(pos + 2) & 0xFF, buf.get(pos + 3) & 0xFF);
    }
}
