package app.speed;

import java.util.Comparator;

/**
 * Orders speed configs by range start, so SpeedHelper walks them in time order; a config without
 * a range covers the rest of the span and goes last.
 */
public class SpeedConfigComparator implements Comparator<SpeedConfig> {

    public final SpeedHelper helper;

    public SpeedConfigComparator(SpeedHelper helper) {
        this.helper = helper;
    }

    @Override
    public int compare(SpeedConfig a, SpeedConfig b) {
        if (a.range == null || b.range == null) {
            return a.range == null ? (b.range == null ? 0 : 1) : -1;
        }
        return Long.compare(a.range.first, b.range.first);
    }
}
