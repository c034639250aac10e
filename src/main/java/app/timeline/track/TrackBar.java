/*
 * FrameLayout that shows one Track as a row of PieceSliderView children, each placed by a left
 * margin of start × timeRatio. On a down event, onInterceptTouchEvent turns the touch x into
 * milliseconds, finds the piece under it and records the drag state in the MultiTrackController.
 * It records whether a handle was hit, the active segment, the touch x, the matching child view
 * and its left edge. Later events reach onTouchEvent, which forwards them to the controller.
 * setTimeRatio and setPieceSliderDragHelper keep the controller's pixelsPerMs equal to timeRatio
 * whichever is called first. refreshPieces needs track and timeRatio set beforehand.
 */
package app.timeline.track;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.util.Logger;

import java.util.Iterator;
import java.util.List;

public class TrackBar extends FrameLayout {
    public Track track;
    public MultiTrackController dragHelper;
    public double timeRatio;

    public TrackBar(Context context) {
        super(context);
    }

    /**
     * Rebuilds every child from scratch. Example: start 2000, end 5000, ratio 0.05 px/ms gives a
     * left margin of 100 and a width of 150.
     */
    public void refreshPieces() {
        Track _track = track;
        double _timeRatio = timeRatio;
        List<Piece> pieces = _track.pieces;
        removeAllViews();
        Logger.debug("TrackBar", "pieces size:" + pieces.size());
        for (Segment piece : pieces) {
            FrameLayout.LayoutParams params;
            int left = (int) (piece.start * _timeRatio);
            int width = (int) ((piece.end - piece.start) * _timeRatio);
            Logger.debug("TrackBar", "left:" + left + ", width:" + width);
            params = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
            PieceSliderView pieceSliderView = new PieceSliderView(getContext());
            if (!TextUtils.isEmpty(piece.label)) {
                pieceSliderView.setText(piece.label);
            }
            // Converts the 700 ms default handle width to pixels, e.g. 35 px at 0.05;
            // PieceSliderView halves this for drawing.
            pieceSliderView.setSlideWidth((int) (Piece.DEFAULT_WIDTH * _timeRatio));
            pieceSliderView.setTextColor(Color.WHITE);
            // The autoboxed Long segmentId tag is how the touch code and findPieceView map a child
            // back to its piece.
            pieceSliderView.setTag(piece.segmentId);
            pieceSliderView.invalidate();
            params.setMargins(left, 0, 0, 0);
            addView(pieceSliderView, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MultiTrackController manager = dragHelper;
        // Points the controller at this bar's track before each event, so it works on the track
        // whose bar received the touch.
        manager.timeline = track;
        Track track = manager.timeline;
        List<Piece> pieces = track.pieces;
        float touchX = ev.getX();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                Piece p;
                long xInMs = (long) (touchX / manager.pixelsPerMs);
                for (Iterator iterator = pieces.iterator(); iterator.hasNext(); ) {
                    p = (Piece) iterator.next();
                    // Both ends are inclusive here, unlike canInsertAt, where the end is
                    // exclusive.
                    boolean onSegment = (xInMs >= p.start) && (xInMs <= p.end);
                    if (onSegment) {
                        manager.dragging = false;
                        // A touch within slideWidth of the start sets leftHandle false, and one
                        // within slideWidth of the end sets it true. In the middle dragging stays
                        // false; a piece shorter than slideWidth always takes the start branch.
                        if ((xInMs >= p.start) && (xInMs <= (p.start + p.slideWidth))) {
                            manager.leftHandle = false;
                            manager.dragging = true;
                        } else if ((xInMs >= (p.end - p.slideWidth)) && (xInMs <= p.end)) {
                            manager.leftHandle = true;
                            manager.dragging = true;
                        }
                    }
                    // the last piece under the touch point wins
                    if (onSegment) {
                        manager.activeSegment = p;
                        manager.touchOffsetX = touchX;
                    }
                }
                if (manager.activeSegment != null) {
                    PieceSliderView pieceSliderView;
                    long target = manager.activeSegment.segmentId;
                    int count = getChildCount();
                    for (int idx = 0; idx < count; idx++) {
                        pieceSliderView = (PieceSliderView) getChildAt(idx);
                        // Assumes every child is a PieceSliderView tagged by refreshPieces with a
                        // Long; the casts fail otherwise.
                        if (((Long) pieceSliderView.getTag()) == target) {
                            manager.segmentView = pieceSliderView;
                            // The child's current left in pixels becomes the baseline for the
                            // drag.
                            manager.lastLeftMargin = manager.segmentView.getLeft();
                            return true;
                        }
                    }
                    // The event is intercepted even when no child carries the active segment's
                    // tag.
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are taken only while a segment is active, so the controller sees
                // the gesture end.
                if (manager.activeSegment != null)
                    return true;
                return false;
            case MotionEvent.ACTION_MOVE:
            // Moves are not intercepted here; after a down is intercepted, the framework sends the
            // rest of the gesture to onTouchEvent.
            default:
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MultiTrackController manager = dragHelper;
        manager.timeline = track;
        manager.onTouchEvent(ev, this);
        // Always consumes, so the whole gesture stays with this bar.
        return true;
    }

    public void setPieceSliderDragHelper(MultiTrackController manager) {
        this.dragHelper = manager;
        // A ratio of 0 counts as unset, leaving the controller's value until setTimeRatio runs.
        if (timeRatio != 0)
            this.dragHelper.pixelsPerMs = this.timeRatio;
    }

    public void setTimeRatio(double ratio) {
        timeRatio = ratio;
        if (dragHelper != null)
            dragHelper.pixelsPerMs = timeRatio;
    }

    /**
     * Compares guessStart with each child's Long tag, which refreshPieces sets to the segmentId;
     * returns null when none matches.
     */
    public PieceSliderView findPieceView(long guessStart) {
        for (int idx = 0; idx < getChildCount(); idx++) {
            View pieceSlideView = getChildAt(idx);
            if (pieceSlideView instanceof PieceSliderView) {
                if (((PieceSliderView) pieceSlideView).getTag() instanceof Long &&
                        ((Long) ((PieceSliderView) pieceSlideView).getTag()) == guessStart) {
                    return ((PieceSliderView) pieceSlideView);
                }
            }
        }
        return null;
    }

    public void setPieceText(long guessStart, CharSequence text) {
        // Null or empty text leaves the current label unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        PieceSliderView pieceView = findPieceView(guessStart);
        if (pieceView != null) {
            pieceView.setText(text);
        }
    }

    public Track getTrack() {
        return track;
    }
}
