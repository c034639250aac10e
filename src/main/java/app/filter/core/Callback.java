package app.filter.core;

/**
 * Lets filters reach the GL thread of their view: ask for a new frame, or run work there.
 */
public interface Callback {

    void requestRender();

    void runOnGlThread(Runnable runnable);

    /**
     * A filter of the group changed; the default asks for a new frame.
     */
    default void onChanged() {
        requestRender();
    }
}
