/*
 * A RecyclerView that limits its measured height while maxHeight is positive. The constructor
 * reads the limit from the first attribute of its styleable and falls back to a dimension resource
 * when that reads as 0. onMeasure then rewrites the height spec before RecyclerView does its own
 * measuring.
 */
package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lanvolia.videoeditor.videocreator.R;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Limit in pixels. It is public and may be changed after construction, and any value of 0 or
     * less turns the cap off in onMeasure.
     */
    public int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        maxHeight = a.getDimensionPixelOffset(0, 0);
        a.recycle();
        // An attribute set explicitly to 0 is treated the same as a missing one, so XML cannot
        // turn the cap off; it always falls back to the default dimension.
        if (maxHeight == 0) {
            maxHeight = context.getResources().getDimensionPixelOffset(com.lanvolia.videoeditor.videocreator.R.dimen.vids_recycler_view_default_max_height);
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // cap the height spec at maxHeight
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightSpec);
            int mode = MeasureSpec.getMode(heightSpec);
            // EXACTLY and AT_MOST keep their mode with the smaller of the two sizes. For example,
            // EXACTLY 900 with maxHeight 600 becomes EXACTLY 600, and AT_MOST 400 stays AT_MOST
            // 400. UNSPECIFIED becomes AT_MOST maxHeight, so content can be shorter than the limit
            // but not taller.
            switch (mode) {
                case MeasureSpec.EXACTLY:
                    heightSpec = MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.AT_MOST:
                    heightSpec = MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
            }
        }

        // measure the way RecyclerView does, with the capped height spec
        super.onMeasure(widthSpec, heightSpec);
    }
}
