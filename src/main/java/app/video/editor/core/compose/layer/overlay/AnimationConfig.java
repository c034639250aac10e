package app.video.editor.core.compose.layer.overlay;

import app.video.editor.core.compose.layer.overlay.frame.OverlayFrame;

/**
 * Fades an overlay frame out over the first durationUs of a source.
 */
public class AnimationConfig {

    public static final long DEFAULT_DURATION_US = 500000;

    public final OverlayFrame frame;
    public long durationUs = DEFAULT_DURATION_US;

    public AnimationConfig(OverlayFrame frame) {
        this.frame = frame;
    }

    /**
     * Opacity of the frame at a time counted from the source's first frame.
     */
    public float alphaAt(long elapsedUs) {
        if (frame == null || !frame.enabled || elapsedUs < 0 || elapsedUs >= durationUs) {
            return 0f;
        }
        return 1f - elapsedUs / (float) durationUs;
    }
}
