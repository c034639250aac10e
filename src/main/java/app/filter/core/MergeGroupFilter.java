package app.filter.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The step of the editor preview that layers the outputs of several filter groups into one
 * texture (textureIds[0] of its framebuffer, width x height) with a blending renderer; failed
 * stays set once its framebuffer could not be made.
 */
public class MergeGroupFilter {

    public final List<GroupFilter> groups = new ArrayList<>();
    public final FrameRenderer renderer = new FrameRenderer();
    public int[] framebufferIds = new int[1];
    public int[] textureIds = new int[1];
    public int width;
    public int height;
    public int allocatedWidth;
    public int allocatedHeight;
    public boolean failed;
    public ErrorCallback errorCallback;
}
