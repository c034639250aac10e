package app.video.editor.core.compose.layer.sticker;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The transitions drawn over a source's frames; alphaAt gives how much black covers a frame.
 */
public class StickerSet {

    public List<Transition> items = new ArrayList<>();
    public long speed;

    public StickerSet(Transition first) {
        items.add(first);
    }

    /**
     * The length of a full fade, in µs.
     */
    public void setSpeed(long durationUs) {
        this.speed = durationUs;
    }

    /**
     * Opacity of the black cover at an output time: 1 at the start of a transition, 0 once its
     * duration has passed.
     */
    public float alphaAt(long timeUs) {
        float alpha = 0f;
        for (Transition item : items) {
            Pair<Long, Long> range = item.range;
            long duration = item.duration > 0 ? item.duration : speed;
            if (range == null || duration <= 0 || timeUs < range.first || timeUs > range.second) {
                continue;
            }
            alpha = Math.max(alpha, 1f - Math.min(1f, (timeUs - range.first) / (float) duration));
        }
        return alpha;
    }
}
