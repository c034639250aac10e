package app.video.editor.core.compose.layer.overlay.frame;

import android.graphics.Bitmap;

/**
 * A still frame laid over the start of the next source (the last frame of the previous one), so
 * that the cut becomes a cross-fade. content is what the source was made from, bitmap the frame.
 */
public class OverlayFrame {
    public Object content;
    public Bitmap bitmap;
    public boolean enabled = true;
}
