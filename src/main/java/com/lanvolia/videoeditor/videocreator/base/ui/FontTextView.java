/*
 * A text view whose typeface comes from an attribute in the FontTextView styleable and falls back
 * to the MEDIUM value. The chosen index is passed to MediaUtils.getTypeface. Subclasses such as
 * the cancel and confirm views get this font setup through their super call.
 */
package com.lanvolia.videoeditor.videocreator.base.ui;

import app.media.bytes.MediaUtils;
import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanvolia.videoeditor.videocreator.R;

public class FontTextView extends AppCompatTextView {
    private static final int MEDIUM = 2;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Views created in code without attributes skip this block entirely, so MediaUtils is
        // never asked for a typeface and the default font stays.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            int num = a.getIndexCount();
            int textTypeIndex = MEDIUM;
            // Only attributes actually set are visited. One at styleable index 0 replaces the
            // default: a value of 1 makes textTypeIndex 1, while leaving it out keeps 2.
            for (int i=0; i<num; i++) {
                int index = a.getIndex(i);
                if (index == 0) {
                    textTypeIndex = a.getInteger(index, MEDIUM);
                }
            }
            // The TypedArray must be recycled once reading is done. This happens before the
            // typeface is applied.
            a.recycle();
            setTypeface(MediaUtils.getTypeface(context, textTypeIndex));
        }
    }
}
