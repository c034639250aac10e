package app.record;

import android.support.v4.util.Pair;

/**
 * One preset of the output settings (res/xml/mrp_auto_params): resolution, bitrate and frame rate.
 */
public class RecordParams {
    public final Pair<Integer, Integer> resolution;
    public final int bitRate;
    public final int frameRate;

    public RecordParams(Pair<Integer, Integer> resolution, int bitRate, int frameRate) {
        this.resolution = resolution;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }
}
