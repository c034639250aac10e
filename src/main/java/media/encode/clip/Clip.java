/*
 * Holds where and when one overlay item is shown: its source, layer, center, size, aspect ratio,
 * rotation and a start/end range in microseconds. The decoration drawer reads these fields to
 * place and rotate a textured quad. toString prints every field except layer and absolutePosition,
 * one per line, for logging.
 */
package media.encode.clip;

import android.util.Pair;

/**
 * Clip 是指在某个时间区间上 可操作的 对象
 */

public class Clip<T> {

    public T src;
    public int layer;
    /**
     * 标记 {@link Clip<T>} 的坐标是绝对坐标或是相对坐标
     */
    public boolean absolutePosition;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float aspectRatio;
    public float rotation;
    public Pair<Long, Long> rangeUs;

    /**
     * This base class always reports not ready.
     */
    public boolean isReady() {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("width:").append(width).append('\n');
        sb.append("height:").append(height).append('\n');
        sb.append("aspectRatio:").append(aspectRatio).append('\n');
        sb.append("centerX:").append(centerX).append('\n');
        sb.append("centerY:").append(centerY).append('\n');
        sb.append("src:").append(src).append('\n');
        sb.append("rotation:").append(rotation).append('\n');
        sb.append("rangeUs:");
        // A null range prints as the word null, so logging works before a range is set.
        if (rangeUs == null) {
            sb.append("null");
        } else {
            sb.append(rangeUs.first).append('/');
            sb.append(rangeUs.second);
        }
        return sb.toString();
    }
}
