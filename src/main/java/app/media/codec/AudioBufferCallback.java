package app.media.codec;

/**
 * The owner of {@link MediaBuffer}s: told when a buffer it handed out is released (and, for a decoder's output,
 * whether it is rendered).
 */
public interface AudioBufferCallback {
    void onBufferReleased(MediaBuffer buffer, boolean render);
}
