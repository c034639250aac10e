/*
 * Holds one timeline segment's id, start and end times, layer and label. Segments are ordered by
 * start time and print as "start-end".
 */
package app.timeline.track;

/**
 * Represent a timeline segment.
 */
public abstract class Segment implements Comparable {

    public long segmentId;

    public long start;

    public long end;

    public int layer;

    public CharSequence label;

    @Override
    public int compareTo(Object o) {
        Segment rh = (Segment) o;
        return (int) (start - rh.start);
    }

    @Override
    public String toString() {
        return "" + start + "-" + end;
    }
}
