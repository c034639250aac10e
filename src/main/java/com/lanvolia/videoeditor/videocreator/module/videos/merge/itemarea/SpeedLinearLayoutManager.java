/*
 * Makes smooth scrolls to a position use a SpeedSmoothScroller built from this manager and the
 * RecyclerView's context, instead of LinearLayoutManager's default scroller. The constructor only
 * passes orientation and reverse layout through.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.itemarea;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.merge.function.SpeedSmoothScroller;

public class SpeedLinearLayoutManager extends LinearLayoutManager {

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        RecyclerView.SmoothScroller mScroller = new SpeedSmoothScroller(this, recyclerView.getContext());
        mScroller.setTargetPosition(position);
        startSmoothScroll(mScroller);
    }
}
