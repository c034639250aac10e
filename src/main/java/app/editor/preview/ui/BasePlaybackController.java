package app.editor.preview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * refreshProgress and setControllerEnable do nothing unless a subclass overrides them.
 */
public abstract class BasePlaybackController extends FrameLayout implements PlaybackControl {

    public BasePlaybackController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refreshProgress() {
    }

    public void setControllerEnable(boolean enable) {
    }

}
