package app.media.codec;

import java.util.Map;

/**
 * Finds an encoder for a format given as a key/value map (see {@link EncoderSelector}).
 */
public interface ConfigLoader {
    CodecInfo findEncoder(Map<String, Object> mediaFormatMap, boolean canBeUsedInWorkerThread);
}
