/*
 * Converts source positions in microseconds into playback time using speed rules, with speed 1
 * outside every rule. speedAt takes the first matching rule, computeScaledDuration walks the rules
 * to scale a span, and isFastForward compares that result with the unscaled length. advance builds
 * a running scaled clock across calls in scaledTimeUs and lastPosUs.
 */
package app.speed;

import app.media.bytes.MediaUtils;

import app.util.Logger;
import app.media.text.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedHelper {

    public final List<SpeedConfig> speedConfigs;
    public long scaledTimeUs;
    public long lastPosUs;

    public SpeedHelper(List<SpeedConfig> configs) {
        if (configs != null && !configs.isEmpty()) {
            speedConfigs = new ArrayList<>(configs.size());
            speedConfigs.addAll(configs);
            // The range walk in computeScaledDuration relies on the order this sort gives.
            Collections.sort(speedConfigs, new SpeedConfigComparator(this));
        } else {
            // Null, never an empty list, marks "no speed changes".
            speedConfigs = null;
        }
    }

    public float speedAt(long posUs) {
        if (speedConfigs == null) {
            return 1f;
        }
        for (SpeedConfig cfg : speedConfigs) {
            if (MediaUtils.isInRange(posUs, cfg.range)) {
                return cfg.speed;
            }
        }
        return 1f;
    }

    // Duration of [fromUs, toUs) once the configured speed ranges are applied.
    public long computeScaledDuration(long fromUs, long toUs) {
        if (fromUs >= toUs) {
            return 0;
        }
        if (speedConfigs == null || speedConfigs.isEmpty()) {
            return toUs - fromUs;
        }
        long duration = 0;
        long nextFrom = fromUs;
        for (SpeedConfig cfg : speedConfigs) {
            if (cfg.range == null) {
                // A rule without a range scales everything that is left and ends the walk.
                duration += (long) ((toUs - nextFrom) / cfg.speed);
                nextFrom = toUs;
                break;
            }
            long rangeEnd = Math.min(cfg.range.second, toUs);
            if (MediaUtils.isInRange(nextFrom, cfg.range)) {
                duration += (long) ((rangeEnd - nextFrom) / cfg.speed);
                nextFrom = rangeEnd;
            } else if (cfg.range.first >= nextFrom && cfg.range.first < toUs) {
                duration += cfg.range.first - nextFrom;
                nextFrom = cfg.range.first;
                duration += (long) ((rangeEnd - nextFrom) / cfg.speed);
                nextFrom = rangeEnd;
            } else if (cfg.range.first >= toUs) {
                duration += toUs - nextFrom;
                nextFrom = rangeEnd;
            }
            if (rangeEnd >= toUs) {
                break;
            }
        }
        if (nextFrom < toUs) {
            duration += toUs - nextFrom;
        }
        return duration;
    }

    public long advance(long posUs) {
        float speed = speedAt(posUs);
        // The speed at the new position scales the whole step, and abs makes backward moves add
        // time as well.
        scaledTimeUs += (long) (Math.abs(posUs - lastPosUs) / speed);
        lastPosUs = posUs;
        return scaledTimeUs;
    }

    public boolean isFastForward(long fromUs, long toUs) {
        if (fromUs >= toUs) {
            return false;
        }
        long oriDur = toUs - fromUs;
        long scaledDur = computeScaledDuration(fromUs, toUs);
        Logger.debug("SpeedHelper", CommonUtils.builder("oriDur:", oriDur, " speedDur:")
                .append(scaledDur).toString());
        // Example: a span of 9000 at speed 2 scales to 4500, which is below 9000*2/3 = 6000, so it
        // counts as fast forward.
        return scaledDur < oriDur * 2 / 3;
    }
}
