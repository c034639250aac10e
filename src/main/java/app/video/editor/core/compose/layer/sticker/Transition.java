package app.video.editor.core.compose.layer.sticker;

import android.util.Pair;

/**
 * A fade from black at the start of a source: range is where it lies on the output timeline (µs)
 * and duration how long it lasts.
 */
public class Transition {
    public Pair<Long, Long> range;
    public long duration;
}
