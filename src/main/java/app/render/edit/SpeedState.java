package app.render.edit;

/**
 * Counts the frames written since the first one, so that fast-forwarded parts can drop frames
 * above maxFps.
 */
public class SpeedState {
    public final int maxFps;
    public long firstTimeUs = -1;
    public int frameCount;

    public SpeedState(int maxFps) {
        this.maxFps = maxFps;
    }
}
