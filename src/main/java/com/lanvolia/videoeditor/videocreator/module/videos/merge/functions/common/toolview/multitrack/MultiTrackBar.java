/*
 * Shows a stack of timeline tracks that scroll together, horizontally as a strip and vertically as
 * a group, and keeps their pieces in step with a time cursor at the horizontal center. A vertical
 * ScrollView holds a horizontal RecyclerView with three items: a half-width spacer, one
 * LinearLayout with a TrackBar per Track, and a second spacer. Pixels and time convert through
 * timeRatio, in pixels per time unit, with centerX as the pixel under the center. setMaxDuration
 * derives trackWidth from timeRatio, so setRatio has to come first. Changes to pieces reach the
 * screen through findTrackBar once the track layout exists.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.StyleableIds;
import app.util.Logger;
import app.editor.clipid.ClipIdGenerator;
import app.timeline.track.MultiTrackController;
import app.timeline.track.Piece;
import app.timeline.track.PictureWallView;
import app.timeline.track.PieceSliderView;
import app.timeline.track.Segment;
import app.timeline.track.SegmentDragAdapter;
import app.timeline.track.SegmentListenerAdapter;
import app.timeline.track.Track;
import app.timeline.track.TrackBar;
import app.timeline.track.TrackRecyclerView;
import app.timeline.track.TrackScrollListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiTrackBar extends ScrollView {

    public TrackRecyclerView recyclerView;

    public interface MultiTrackMoveListener {
        /**
         * newSelection is this bar's own selectedPieces list, which is cleared and refilled on the
         * next update; adjacent is passed through unchanged.
         */
        void onSelectionChanged(long currentTime,List<Segment> newSelection, boolean adjacent);
    }
    /**
     * One entry per configured track count; a piece's layer is its index here, and index 0 is
     * drawn lowest.
     */
    public List<Track> tracks = new ArrayList<>();
    /**
     * Set by scrollToTime before it scrolls; this class never clears it.
     */
    public boolean autoScrolling;
    public LinearLayout container;
    public int itemMarginBottom;
    public int itemPadding;
    /**
     * Null until the adapter creates the track item; findTrackBar, setRatio and the refresh paths
     * do nothing to views before then.
     */
    public LinearLayout trackListLayout;
    public int containerHeight;
    public int trackHeight;
    /**
     * Pixel width given to the track item on bind; setMaxDuration sets it to timeRatio * duration.
     */
    public int trackWidth;
    /**
     * Pixels per time unit, and 0 until setRatio is called.
     */
    public double timeRatio;
    /**
     * Pixel offset, in track coordinates, under the center line; every time lookup here divides it
     * by timeRatio.
     */
    public int centerX;
    public MultiTrackController.SegmentChangeListener segmentChangeListener;
    public MultiTrackController.SegmentDragListener segmentDragListener;

    public void addPictureWall(final PictureWallView pictureWall, final ViewGroup.LayoutParams layoutParams) {
        this.pictureWall = pictureWall;
        // Appended after the recycler view, so the picture wall sits below the tracks in the
        // vertical container.
        container.addView(pictureWall,layoutParams);
    }

    public PictureWallView pictureWall;
    /**
     * Holds at most one piece per track, filled by updateSelection.
     */
    public List<Segment> selectedPieces = new ArrayList<>();

    public interface SpaceCheckListener {
        void onSpaceCheck(boolean canAdd);
    }

    public SpaceCheckListener spaceCheckListener;
    public TrackAdapter adapter;
    public MultiTrackMoveListener moveListener;

    public MultiTrackBar(final Context context) {
        super(context);
        init(context,null);
    }

    public MultiTrackBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MultiTrackBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Returns 0 when trackIndex is past the last track, and otherwise the id given.
     * notifyDataSetChanged rebinds the track item, and that bind refreshes every TrackBar.
     */
    public long addPiece(final int trackIndex, final long segmentId, final CharSequence label, final long start, final long end) {
        if(trackIndex >= tracks.size()){
            return 0;
        }
        final Piece piece=new Piece(segmentId,start,end);
        piece.label=label;
        tracks.get(trackIndex).addPiece(piece);
        piece.layer=trackIndex;
        adapter.notifyDataSetChanged();
        return piece.segmentId;
    }

    public long addPieceAtCurrentTime(final int duration) {
        // The cursor time, e.g. centerX 600 at 0.2 px per unit gives 3000.
        long startTime=Math.round(centerX/timeRatio);
        Logger.debug("MultiTrackBar","startTime:" +startTime);
        for(int i=0;i<tracks.size();i++){
            Track track=tracks.get(i);
            // Tracks are tried in index order, and the first that can hold the piece takes it.
            if(!track.canInsertAt(startTime)) continue;
            long segmentId= ClipIdGenerator.nextId();
            // The piece may extend no further than the track's end or the start of the next piece.
            long maxDuration = track.duration; // 默认最大时长
            Piece newPiece=null;
            boolean occupied = false;
            // Marks the track occupied when startTime falls in [start, end), and otherwise lowers
            // maxDuration to the nearest later start. With startTime 2000 and pieces 500–1500 and
            // 4000–5000, maxDuration becomes 4000.
            for (Piece p : track.pieces) {
                if (startTime >= p.start && startTime < p.end) {
                    // 该位置已被占用
                    occupied = true;
                    break;
                }
                // A piece ending exactly at startTime passes none of these tests and is ignored,
                // so a new piece may begin where another ends.
                if (startTime > p.end) continue;
                if (startTime < p.start)  {
                    maxDuration = Math.min(maxDuration, p.start);
                }
            }
            if(!occupied){
                long remain = maxDuration - startTime;
                // Shortens the piece to fit: with duration 3000 and maxDuration 4000 from
                // startTime 2000, only 2000 is left, so the piece spans 2000–4000.
                if(remain>=duration){
                    newPiece = new Piece(segmentId,startTime,startTime+duration);
                }else{
                    newPiece = new Piece(segmentId,startTime,maxDuration);
                }
                track.addPiece(newPiece);
            }
            if(newPiece!=null){
                Logger.debug("MultiTrackBar","track " +i +" has" +track.pieces.size() +" piece");
                newPiece.layer=i;
                TrackBar trackBar = findTrackBar(track);
                Logger.debug("MultiTrackBar","success find trackbar:" +trackBar);
                if(trackBar!=null){
                    trackBar.refreshPieces();
                }
                // Track 0 is lowest, so a positive scroll moves the view toward it; the last track
                // is on top, so the scroll for it goes up.
                if(i==0){
                    int linePos = getResources().getDimensionPixelSize(R.dimen.vids_caption_multi_track_bar_scroll_y);
                    scrollBy(0,linePos);
                } else if (i==tracks.size()-1) {
                    int linePos = -getResources().getDimensionPixelSize(R.dimen.vids_caption_multi_track_bar_scroll_y);
                    scrollBy(0,linePos);
                }
                return newPiece.segmentId;
            }
        }
        Logger.debug("MultiTrackBar","create Piece failure");
        // 0 is the result when no track had room at the cursor.
        return 0;
    }

    public void setSegmentText(final long segmentId, final CharSequence text){
        // Empty text and ids at or below 0 are ignored.
        if(TextUtils.isEmpty(text)) return;
        if(segmentId<=0) return;
        Track track=null;
        // Only the first track holding the id is changed.
        for(Track tra : tracks){
            Segment segment = tra.findPieceById(segmentId);
            if(segment!=null){
                segment.label=text;
                track=tra;
                break;
            }
        }
        if(track!=null){
            TrackBar trackBar=findTrackBar(track);
            if(trackBar!=null){
                trackBar.setPieceText(segmentId,text);
            }
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.MultiTrackBar);
        // The first styleable attribute sets the track count, which defaults to 3.
        final int trackCount = array.getInteger(0, 3);
        array.recycle();
        Logger.debug("MultiTrackBar","trackCount:" +trackCount);
        itemMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.vids_caption_multi_track_item_margin_bottom);
        itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.vids_caption_multi_track_item_padding);
        trackHeight = getResources().getDimensionPixelSize(R.dimen.vids_caption_multi_track_bar_height);
        // With 3 tracks 40 px high, padding 8 and margin 4, the height is 120 + 16 + 8 = 144 px.
        containerHeight = trackHeight*trackCount+2*itemPadding+(trackCount-1)*itemMarginBottom;
        for (int i = 0; i < trackCount; i++) {
            Track track = new Track();
            tracks.add(track);
        }
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Keeps the tracks pinned to the bottom when the scroll view is taller than they are.
        container.setGravity(Gravity.BOTTOM);
        recyclerView = new TrackRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TrackAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        container.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,containerHeight));
        addView(container,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the container to at least the scroll view's height, so the bottom gravity has
        // room to act.
        setFillViewport(true);
    }

    public Segment findSegmentById(long segmentId) {
        Piece ip = null;
        for (Track track : tracks)
            if ((ip = track.findPieceById(segmentId)) != null)
                return ip;
        return null;
    }
    /**
     * Returns the first non-null gap, trying tracks in index order, and null when no track reports
     * one.
     */
    public Pair<Long, Long> findGap(long time) {
        for(Track track : tracks) {
            Pair<Long, Long> range = track.getPieceGap(time);
            if(null != range) {
                return range;
            }
        }
        return null;
    }
    public void scrollToPieceAt(long time,boolean smooth) {
        Segment segment = null;
        // A time of 0 or less never scrolls.
        if(time>0){
            for (Track track : tracks) {
                if((segment=track.findPieceAt(time))!=null) break;
            }
        }
        // Aims 50 time units past the piece's start, so the cursor lands inside the piece and not
        // on its edge.
        if (segment != null)
            scrollToTime(segment.start + 50, smooth);
    }

    // 水平移动
    public void scrollHorizontalBy(int dx) {
        recyclerView.scrollBy(dx, 0);
    }


    public void scrollToTime(long time, boolean smooth) {
        autoScrolling = true;
        // At 0.1 px per unit, time 5000 maps to 500 px; with centerX 300, the strip scrolls by
        // 200.
        int newX = (int) Math.round(time * timeRatio);
        if(smooth){
            recyclerView.smoothScrollBy(newX - centerX,0);
            return;
        }
        recyclerView.scrollBy(newX - centerX, 0);
    }

    public void scrollVerticalBy(int dy) {
        //调整垂直位置
        scrollBy(0, dy);
    }

    public RecyclerView.OnScrollListener scrollListener = new TrackScrollListener(this);


    /**
     * Bars are matched by Track identity, not by equality.
     */
    public final TrackBar findTrackBar(Track correctTrack) {
        if (trackListLayout == null) return null;
        for (int i = 0; i < trackListLayout.getChildCount(); i++) {
            View child = trackListLayout.getChildAt(i);
            if (child instanceof TrackBar && ((TrackBar)child).getTrack() == correctTrack)
                return (TrackBar)child;
        }
        return null;
    }


    public int getCenterX() {
        return centerX;
    }

    public long getCurTime() {
        // Before setRatio, timeRatio is 0: a nonzero centerX then divides to infinity, which
        // rounds to Long.MAX_VALUE, and a centerX of 0 gives NaN, which rounds to 0.
        return Math.round(centerX / timeRatio);
    }

    public List<Track> getTracks() {
        // Returns the live list, so changes to it alter this bar's tracks directly.
        return tracks;
    }

    public boolean canInsertAtCurrentTime() {
        long currentTime=Math.round(centerX / timeRatio);
        for (Track track : tracks)
            if (track.canInsertAt(currentTime)) return true;
        return false;
    }

    public void setMultiTrackMoveListener(MultiTrackMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setRatio(double timeRatio) {
        this.timeRatio = timeRatio;
        // Bars created later copy timeRatio when they are built. trackWidth is not recomputed
        // here; setMaxDuration does that.
        if(trackListLayout==null) return;
        for(int i=0;i<trackListLayout.getChildCount();i++){
            View child = trackListLayout.getChildAt(i);
            if(child instanceof TrackBar){
                ((TrackBar) child).setTimeRatio(timeRatio);
            }
        }

    }

    /**
     * Has exactly three items: spacer, track layout, spacer. The track layout is rebuilt whenever
     * a TRACK holder is created.
     */
    public class TrackAdapter extends RecyclerView.Adapter {

        public static final int SPACER = 1;
        public static final int TRACK = 2;
        public final MultiTrackBar bar = MultiTrackBar.this;
        TrackAdapter(){

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // These sizes are read at creation time and may still be 0 before the first layout.
            int height = MultiTrackBar.this.getHeight();
            int width = MultiTrackBar.this.getWidth();
            int padding = itemPadding;
            int margin = itemMarginBottom;
            Logger.debug("MultiTrackBar","width = " +width +", height = " +height);
            switch (viewType) {
                case SPACER:
                    view = new View(parent.getContext());
                    view.setLayoutParams(new RecyclerView.LayoutParams(width/2,containerHeight));
                    return new SpacerHolder(view);
                case TRACK:
                    // Replaces the shared trackListLayout field, so findTrackBar then only sees
                    // the newest set of bars.
                    trackListLayout = new LinearLayout(getContext());
                    trackListLayout.setVerticalGravity(Gravity.BOTTOM);
                    trackListLayout.setOrientation(LinearLayout.VERTICAL);
                    trackListLayout.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
                    for (int i = 0; i < tracks.size(); i++) {
                        Track t = tracks.get(i);
                        TrackBar trackBar = new TrackBar(getContext());
                        trackBar.track = t;
                        trackBar.timeRatio = MultiTrackBar.this.timeRatio;
                        trackBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackHeight));
                        MultiTrackController controller = new MultiTrackController();
                        controller.segmentListener = new SegmentListenerAdapter(this);
                        // After a drag ends, the outside listener is told first; if the piece is
                        // not currently selected, the strip then glides to just inside its start.
                        controller.releaseListener=((segment, changeStart, changeEnd) -> {
                            if(segmentReleaseListener!=null){
                                segmentReleaseListener.onSegmentReleased(segment,changeStart,changeEnd);
                            }
                            if(!selectedPieces.contains(segment)){
                                scrollToTime(segment.start+50,true);
                            }
                        });
                        // A snapshot of the bar's width at creation time, which later resizes
                        // leave unchanged.
                        controller.barWidth=width;
                        controller.dragListener=new SegmentDragAdapter(this);
                        controller.bar=MultiTrackBar.this;
                        trackBar.setPieceSliderDragHelper(controller);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(trackBar.getLayoutParams());
                        // Each bar is inserted at index 0, so track 0 ends up lowest: its bottom
                        // margin is the outer padding and the last track's top margin is the
                        // other.
                        if(i==0){
                            //最后一条轨道添加内边距
                            lp.bottomMargin=padding;
                        }
                        if (i < tracks.size() - 1) {
                            lp.topMargin = margin;
                        } else {
                            //第一条轨道添加内边距
                            lp.topMargin = padding;
                        }
                        trackListLayout.addView(trackBar,0,lp);
                    }
                    return new LayoutHolder(trackListLayout);
            }
            throw new IllegalStateException();
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 || position == 2) ? SPACER : TRACK;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView=holder.itemView;
            if (position == 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.width = trackWidth;
                itemView.setLayoutParams(layoutParams);
                int linePos = getResources().getDimensionPixelSize(R.dimen.vids_caption_multi_track_bar_scroll_y);
                // Every rebind of the track item, including any notifyDataSetChanged, also scrolls
                // vertically by the line offset.
                scrollBy(0,linePos);
                for(Track track : tracks){
                    TrackBar trackBar = findTrackBar(track);
                    if(trackBar!=null) trackBar.refreshPieces();
                }
            } else {
                // A spacer made before the bar had a width is widened to half of it here.
                itemView.getLayoutParams().width = MultiTrackBar.this.getWidth() / 2;
            }
        }

    }


    private static class SpacerHolder  extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LayoutHolder extends RecyclerView.ViewHolder{
        public LayoutHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Picks, for each track, the first piece that covers the cursor time, then notifies the move
     * listener and reports whether any track could take a new piece there.
     */
    public void updateSelection(boolean adjacent) {
        long scrollTime=Math.round(centerX / timeRatio);
        selectedPieces.clear();
        for(Track track : tracks){
            Piece current=null;
            for (Piece piece : track.pieces) {
                // Both ends count here, so a piece 1000–2000 is selected at 2000, even though
                // addPieceAtCurrentTime treats 2000 as free.
                if (scrollTime >= piece.start && scrollTime <= piece.end) {
                    current=piece;
                    break;
                }
            }
            if(current!=null){
                selectedPieces.add(current);
            }
        }
        if(moveListener!=null){
            moveListener.onSelectionChanged(scrollTime,selectedPieces,adjacent);
        }
        if(spaceCheckListener!=null){
            int availableTracks = 0;
            for (Track track : tracks) {
                if (track.canInsertAt(scrollTime)) {
                    availableTracks++;
                }
            }
            spaceCheckListener.onSpaceCheck(availableTracks > 0);
        }
    }

    public void setMoveListener(MultiTrackController.SegmentChangeListener segmentListener) {
        this.segmentChangeListener=segmentListener;
    }

    public MultiTrackController.SegmentReleaseListener segmentReleaseListener;

    public void setDragListener(MultiTrackController.SegmentDragListener segmentDragListener) {
        this.segmentDragListener=segmentDragListener;
    }

    public void setSelectListener(MultiTrackController.SegmentReleaseListener segmentReleaseListener){
        this.segmentReleaseListener = segmentReleaseListener;
    }


    public void setSpaceCheckListener(SpaceCheckListener spaceCheckListener){
        this.spaceCheckListener = spaceCheckListener;
    }

    public void updateSegmentRange(long segmentId, long originStart, long originEnd){
        for(Track track : tracks){
            // Tracks with no gap for this id are skipped.
            Pair<Long, Long> gap = track.getPieceGap(segmentId);
            boolean shouldRefresh = false;
            if(gap!=null){
                shouldRefresh=true;
            }else continue;
            long start = originStart;
            long end = originEnd;
            // Clamps the range into the gap: with a gap of (1000, 5000), a range of 800–5200
            // becomes 1000–5000.
            if(start<gap.first) start=gap.first;
            if(end>gap.second) end=gap.second;
            Segment piece = track.findPieceAt(segmentId);
            piece.start=start;
            piece.end=end;
            if(shouldRefresh){
                TrackBar trackBar = findTrackBar(track);
                if(trackBar!=null){
                    trackBar.refreshPieces();
                }
            }
        }
    }

    /**
     * Only the first piece with this id is removed, and the search stops there.
     */
    public void removePiece(long segmentId){
        for(Track track : tracks){
            Iterator<Piece> iterator = track.pieces.iterator();
            while (iterator.hasNext()) {
                if(iterator.next().segmentId==segmentId){
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public List<Segment> getAllPieces() {
        // A new list, filled track by track in index order.
        List<Segment> ans=new ArrayList<>();
        for(Track track : tracks){
            ans.addAll(track.pieces);
        }
        return ans;
    }

    public void setMaxDuration(long duration){
        for(Track track : tracks){
            track.duration=duration;
        }
        // At 0.1 px per unit, a duration of 60000 gives a track 6000 px wide.
        setTrackWidth((int) Math.round(timeRatio*duration));
    }

    /** Spacers are half the bar's width, so they are rebound when the width changes. */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change rebinds the spacers; a height change leaves them alone.
        if (w != oldw) {
            adapter.notifyItemChanged(0);
            adapter.notifyItemChanged(2);
        }
    }

    public void setTrackWidth(int width){
        this.trackWidth = width;
        // Rebinds all three items, so the track item takes the new width and each bar refreshes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the piece's view (de)selected; nothing happens before its bar exists.
     */
    public void setSegmentSelected(long segmentId, boolean selected) {
        PieceSliderView view = findPieceViewAt(segmentId);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Returns null when no track holds the id or its TrackBar has not been built yet.
     */
    public PieceSliderView findPieceViewAt(long segmentId) {
        Track correctTrack=null;
        for(Track t :tracks){
            if(t.findPieceById(segmentId)!=null){
                correctTrack=t;
                break;
            }
        }
        if(correctTrack!=null){
           TrackBar trackBar = findTrackBar(correctTrack);
           if(trackBar!=null){
               return trackBar.findPieceView(segmentId);
           }
        }
        return null;
    }
}
