/*
 * Holds one track's pieces in insertion order together with the track duration, and answers
 * queries about free time on it. canInsertAt scans the pieces directly. The two gap methods sort a
 * copy, so the pieces list itself is never reordered. Pieces are found by segmentId with a linear
 * scan that returns the first match.
 */
package app.timeline.track;

import android.util.Pair;

import app.media.text.CommonUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Track {
    public List<Piece> pieces = new ArrayList<>();
    public long duration;

    public void addPiece(Piece p) {
        Logger.debug("Track", "addPiece:" + p);
        pieces.add(p);
    }

    /**
     * Rejects a time inside any piece (start inclusive, end exclusive) or less than 1000 before
     * the next piece start or the duration. With duration 10000 and a piece at 3000–5000, time
     * 2500 leaves 500 and fails; time 5000 leaves 5000 and passes.
     */
    public boolean canInsertAt(long time) {
        long dur = duration;
        for (Segment p : pieces) {
            boolean ok = ((time >= p.start)) & (time < p.end);
            if (ok) return false;
            if (time > p.end) continue;
            if (time < p.start) {
                dur = Math.min(dur, p.start);
            }
        }
        if (dur - time < 1000) return false;
        return true;
    }

    /**
     * Finds the piece with this segmentId and returns the free span around it. The
     * span runs from the latest end at or before that piece's start to the earliest start at or
     * after its end, clamped to 0 and duration. Returns null when no piece matches.
     */
    public Pair<Long, Long> getPieceGap(long segmentId) {
        List<Segment> copy = new ArrayList<>(pieces);
        Segment pre = findPieceAt(segmentId);
        if (pre == null) return null;
        Collections.sort(copy);
        long left = 0;
        long right = duration;
        // The piece itself only matches these tests when its start equals its end; then both
        // bounds collapse to that point.
        for (Segment segment : copy) {
            if (segment.end <= pre.start) {
                left = Math.max(left, segment.end);
            }
            if (segment.start >= pre.end) {
                right = Math.min(right, segment.start);
            }
        }
        return new Pair<>(left, right);
    }

    /**
     * Same search as findPieceById; duplicate ids resolve to the earliest added piece.
     */
    public Piece findPieceAt(long segmentId) {
        for (Piece p : pieces) {
            if (p.segmentId == segmentId) {
                return p;
            }
        }
        return null;
    }

    public Piece findPieceById(long id) {
        for (Piece p : pieces) {
            if (p.segmentId == id) return p;
        }
        return null;
    }

    @Override
    public String toString() {
        // Each piece is written on its own line, followed by a closing brace.
        StringBuilder sb = CommonUtils.builder("\n");
        for (Segment s : pieces) {
            sb.append(s).append("\n");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Free span around a time: with pieces 1000–2000 and 4000–5000 and duration 8000, target 3000
     * gives (2000, 4000). A target inside a piece is not rejected: 1500 gives (0, 4000).
     */
    public Pair<Long, Long> getGapAt(long target) {
        List<Segment> copy = new ArrayList<>(pieces);
        Collections.sort(copy);
        long left = 0;
        long right = duration;
        for (Segment segment : copy) {
            if (segment.end <= target) {
                left = Math.max(left, segment.end);
            }
            if (segment.start >= target) {
                right = Math.min(right, segment.start);
            }
        }
        return new Pair<>(left, right);
    }
}
