package speed.model;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

public class SpeedSegment {
    /**
     * id : 标识这是哪一段speed
     */
    public long id;
    /**
     * 倍速
     */
    public float speed;
    /**
     * speed的起始时间
     */
    public long startTime;
    /**
     * speed的结束时间
     */
    public long endTime;

    /**
     * id is left out, so segments with the same speed and range are equal even with different ids;
     * speed goes through ClipUtils.isEqual.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SpeedSegment)) {
            return false;
        }
        SpeedSegment compare = (SpeedSegment) obj;
        return ClipUtils.isEqual(speed, compare.speed)
                && startTime == compare.startTime
                && endTime == compare.endTime;
    }

    @Override
    public String toString() {
        return CommonUtils.builder("id:").append(id)
                .append("\nspeed:").append(speed)
                .append("\nstartTime:").append(startTime)
                .append("\nendTime:").append(endTime)
                .append("\n").toString();
    }
}
