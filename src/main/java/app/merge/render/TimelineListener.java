/*
 * Receives the overall timeline position from selection and playback ticks.
 */
package app.merge.render;

public interface TimelineListener {
    void onProgress(int currentMs, boolean stateChanged);
}
