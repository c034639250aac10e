package app.editor.preview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.merge.render.MergeRender;

/**
 * refreshProgress and setControllerEnable do nothing unless a subclass overrides them.
 */
public abstract class BasePlaybackController extends FrameLayout implements PlaybackControl {

    /** The render that holds stateListener, the listener that follows its play state. */
    private MergeRender stateRender;
    private MergeRender.ItemProgressListener stateListener;

    public BasePlaybackController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refreshProgress() {
    }

    public void setControllerEnable(boolean enable) {
    }

    /**
     * Gives render the listener that follows its play state, in place of the one an earlier call
     * gave. While the controller is off the window, the render does not hold it.
     */
    public final void followPlayState(MergeRender render, MergeRender.ItemProgressListener listener) {
        if (stateRender != null) {
            stateRender.progressListeners.remove(stateListener);
        }
        stateRender = render;
        stateListener = listener;
        render.progressListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (stateRender != null && !stateRender.progressListeners.contains(stateListener)) {
            stateRender.progressListeners.add(stateListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (stateRender != null) {
            stateRender.progressListeners.remove(stateListener);
        }
        super.onDetachedFromWindow();
    }

}
