package app.model.merge.trim;

/**
 * Define a trim range.
 */
public class TrimRange {

    /**
     * Mode of a newly created range.
     */
    public static final int NONE = 0;
    /* Trim from start to end. */
    public static final int COMMON = 1;
    /* Remove a clip from start to end, other video part remind. */
    public static final int REMOVE_MIDDLE = 2;

    public long start;
    public long end;
    public int mode = NONE;

    public void copyFrom(TrimRange src) {
        this.start = src.start;
        this.end = src.end;
        this.mode = src.mode;
    }

    /**
     * Only start and end are compared, so ranges that differ only in mode are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TrimRange)) return false;

        final TrimRange other = (TrimRange) obj;
        return start == other.start && end == other.end;
    }
}
