package app.filter.core;

/**
 * First stage of GroupFilter2: copies the group's input texture (a decoded video frame or an
 * image of inputWidth x inputHeight) into the group's first output texture, so the filters after
 * it always read a texture of the display size. While disabled the whole group counts as
 * released.
 */
public class EditorController extends BaseFilter {

    public int inputWidth;
    public int inputHeight;
    public boolean disabled;

    public void setListener(Callback listener) {
        setRenderCallback(listener);
    }

    /**
     * The input size changed: the next draw re-applies the size and a new frame is requested.
     */
    public void updateEditor() {
        sizeDirty = true;
        invalidate();
    }

    @Override
    public boolean isEnabled() {
        return !disabled && super.isEnabled();
    }
}
