/*
 * Segment with id, start and end, plus a handle width used for touch hit tests.
 */
package app.timeline.track;

public class Piece extends Segment {
    public static int DEFAULT_WIDTH = 700;
    public int slideWidth = Piece.DEFAULT_WIDTH;

    public Piece(long id, long s, long e) {
        segmentId = id;
        start = s;
        end = e;
    }
}
