/*
 * An image view that shows one of two backgrounds, normal or selected, and swaps between them
 * through select and deselect. Built in code it uses the free-ratio drawables; inflated from
 * layout it reads both drawables from its styleable attributes.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.toolview;

import android.support.v7.widget.AppCompatImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;


import com.lanvolia.videoeditor.videocreator.R;

public class CropRatioSelectableButton extends AppCompatImageView {
    /**
     * Writing this field directly does not change the background; select and deselect do both.
     */
    public boolean selected;
    public Drawable normalDrawable;
    public Drawable selectedDrawable;

    public CropRatioSelectableButton(Context context) {
        this(context, null, 0);
    }

    public CropRatioSelectableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropRatioSelectableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(attrs == null) {
            normalDrawable = loadDrawable(context, R.drawable.vids_crop_ratio_free_normal);
            selectedDrawable = loadDrawable(context, R.drawable.vids_crop_ratio_free_selected);
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropRatioSelectableButton);
            // Indices 0 and 1 are the first two attributes of the CropRatioSelectableButton
            // styleable, read as normal then selected.
            normalDrawable = a.getDrawable(0);
            selectedDrawable = a.getDrawable(1);
            a.recycle();
        }
        setBackground(normalDrawable);
    }

    public final Drawable loadDrawable(Context context, int resId) {

        return context.getResources().getDrawable(resId);
    }

    /**
     * Does nothing if already selected, so the background is set only on a change of state.
     */
    public void select() {
        if(selected) return;
        selected = true;
        setBackground(selectedDrawable);
    }

    public void deselect() {
        if(!selected) return;
        selected = false;
        setBackground(normalDrawable);
    }

}
