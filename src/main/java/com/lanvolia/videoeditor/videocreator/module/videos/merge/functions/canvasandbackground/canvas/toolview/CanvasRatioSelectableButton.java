/*
 * An image button that switches between a normal and a selected drawable through select and
 * deselect, and starts out normal. Built without XML attributes, it uses the bundled canvas ratio
 * drawables; inflated from XML, it reads both drawables from the CanvasRatioSelectableButton
 * styleable.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.canvasandbackground.canvas.toolview;

import android.support.v7.widget.AppCompatImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;


import com.lanvolia.videoeditor.videocreator.R;

public class CanvasRatioSelectableButton extends AppCompatImageView {
    public boolean selected;

    public Drawable normalDrawable;
    public Drawable selectedDrawable;

    public CanvasRatioSelectableButton(Context context) {
        this(context, null);
    }

    public CanvasRatioSelectableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasRatioSelectableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs == null) {
            normalDrawable = loadDrawable(context, R.drawable.vids_canvas_current_ratio_normal);
            selectedDrawable = loadDrawable(context, R.drawable.vids_canvas_current_ratio_selected);
        } else {
            // Index 0 is read as the normal drawable and index 1 as the selected one; an attribute
            // not given in XML yields null.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CanvasRatioSelectableButton);
            normalDrawable = a.getDrawable(0);
            selectedDrawable = a.getDrawable(1);
            a.recycle();
        }

        setImageDrawable(normalDrawable);
    }

    public final Drawable loadDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * Returns early when already in the requested state, so repeated calls leave the image as it
     * is; deselect works the same way.
     */
    public void select() {
        if (selected) {
            return ;
        }
        selected = true;
        setImageDrawable(selectedDrawable);
    }

    public void deselect() {
        if (!selected) {
            return ;
        }
        selected = false;
        setImageDrawable(normalDrawable);
    }
}
