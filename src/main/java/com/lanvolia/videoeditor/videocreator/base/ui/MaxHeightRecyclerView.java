package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.vids.maker.core.StyleableIds;

public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With null attrs nothing is read, so the default dimension below applies.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.MaxHeightRecyclerView);
        maxHeight = a.getDimensionPixelOffset(0, 0);
        a.recycle();
        // An attribute value of 0 counts as unset. A negative value skips this fallback and turns
        // capping off, because onMeasure only caps when maxHeight > 0.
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
            // With maxHeight 600, EXACTLY 800 becomes EXACTLY 600 and AT_MOST 400 stays AT_MOST
            // 400. UNSPECIFIED becomes AT_MOST 600, so shorter content can still shrink.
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
        if (w == null) {
            // Even on this early path, the capped specs are what get passed on.
            c(widthSpec, heightSpec);
            return;
        }
        if (w.v()) {
            final int widthMode = MeasureSpec.getMode(widthSpec);
            // Read from the capped spec, so an UNSPECIFIED parent never yields EXACTLY here.
            final int heightMode = MeasureSpec.getMode(heightSpec);
            w.a(l, pa, widthSpec, heightSpec);

            final boolean measureSpecModeIsExactly =
                    widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY;
            // When both specs are EXACTLY, the first pass is final and the later passes are
            // skipped.
            if (measureSpecModeIsExactly || v == null) {
                return;
            }
            if (pa.e == 1) {
                e();
            }
            w.b(widthSpec, heightSpec);
            pa.j = true;

            f();

            w.d(widthSpec, heightSpec);
            // When w.B() holds, a second pass runs with the size just measured fixed as EXACTLY
            // specs.
            if (w.B()) {
                w.b(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                pa.j = true;
                f();
                w.d(widthSpec, heightSpec);
            }
        } else {
            if (B) {
                w.a(l, pa, widthSpec, heightSpec);
                return;
            }
            if (J) {
                C();
                t();
                w();
                u();
                if (pa.l) {
                    pa.h = true;
                } else {
                    n.b();
                    pa.h = false;
                }
                J = false;
                c(false);
            } else if (pa.l) {
                // Keeps the previously measured size without measuring again.
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
                return;
            }

            if (v != null) {
                pa.f = v.a();
            } else {
                pa.f = 0;
            }
            C();
            w.a(l, pa, widthSpec, heightSpec);
            c(false);
            pa.h = false;
        }
    }
}
