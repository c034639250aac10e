/*
 * Holds one speed rule, a position range in microseconds paired with a speed factor, and formats
 * it for logging; a null range prints as null.
 */
package app.speed;

import app.media.text.CommonUtils;

public class SpeedConfig {
    public android.util.Pair<Long, Long> range;
    public float speed;

    public SpeedConfig(android.util.Pair<Long, Long> range, float speed) {
        this.range = range;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return CommonUtils.builder("SpeedConfig rangeUs:<")
                .append(range != null ? String.valueOf(range.first) + "~" + range.second : null).append("> ")
                .append("speed:").append(speed)
                .toString();
    }
}
