/*
 * Draws section boundary marks along a SeekBar track. sectionList holds section lengths in
 * progress units rather than positions. drawSectionMarks adds them into a running total and stamps
 * the sectionMark drawable at each boundary that falls before getMax(). Both setters invalidate so
 * the marks are redrawn.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.lanvolia.videoeditor.videocreator.StyleableIds;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.Iterator;
import java.util.List;

public class SectionMarkSeekBar extends AppCompatSeekBar {
    public List<Integer> sectionList;
    public Drawable sectionMark;

    public SectionMarkSeekBar(Context context) {
        this(context, null);
    }

    public SectionMarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public SectionMarkSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The mark drawable comes from index 0 of the StyleableIds.SectionMarkSeekBar attributes,
        // and the array is recycled once it is read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SectionMarkSeekBar);
        this.setSectionMark(a.getDrawable(0));
        a.recycle();
    }

    public final void drawSectionMarks(Canvas canvas) {
        if (this.sectionMark != null && this.sectionList != null) {
            if (this.sectionList.isEmpty()) {
                return;
            }

            int max = this.getMax();
            if (max <= 0) {
                return;
            }


            int markWidth = this.sectionMark.getIntrinsicWidth();
            int markHeight = this.sectionMark.getIntrinsicHeight();
            // Bounds are centred on the origin; a negative intrinsic size, meaning none, falls
            // back to a 2 by 2 box.
            int halfWidth = markWidth >= 0 ? markWidth / 2 : 1;
            int halfHeight = markHeight >= 0 ? markHeight / 2 : 1;
            this.sectionMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            int saveCount = canvas.save();
            int thumbWidth = this.getThumb() != null ? this.getThumb().getIntrinsicWidth() : 0;
            // Moves the origin to where progress 0 sits: left padding minus the thumb offset plus
            // half the thumb width, at the vertical centre.
            canvas.translate((float)this.getPaddingLeft() - this.getThumbOffset() + (float)(thumbWidth / 2), this.getHeight() / 2.0F);
            int available = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int effectiveWidth = available + 2 * this.getThumbOffset() - thumbWidth;
            // Example: width 600, both paddings 20, thumb offset 0 and a 40 px thumb give 520 px;
            // with max 100 that is 5.2 px per unit. Sections [30, 50] then put marks at 156 and
            // 416 px.
            float scale = (float)effectiveWidth / (float)max;
            int prev = 0;
            Iterator iterator = this.sectionList.iterator();

            // each mark is placed relative to the previous one, so the offsets accumulate
            while(iterator.hasNext()) {
                int section = (Integer) iterator.next();
                prev += section;
                // A boundary at or past max would land on or beyond the track's end, so it ends
                // the loop and later sections are not drawn.
                if (prev >= max) {
                    break;
                }

                canvas.translate(scale * (float)section, 0.0F);
                this.sectionMark.draw(canvas);
            }

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Marks are drawn first, so the default track and thumb paint over them.
        this.drawSectionMarks(canvas);
        super.onDraw(canvas);
    }

    public void setSectionList(List<Integer> sectionList) {
        this.sectionList = sectionList;
        this.invalidate();
    }

    public void setSectionMark(Drawable sectionMark) {
        this.sectionMark = sectionMark;
        this.invalidate();
    }
}
