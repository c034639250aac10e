/*
 * A FontTextView that styles itself as a confirm button. After the parent constructor applies the
 * font, it sets the OK selector background and text colors, replacing any background or text color
 * given in XML.
 */
package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvolia.videoeditor.videocreator.R;

public class ConfirmTextView extends FontTextView {

    public ConfirmTextView(Context context) {
        // The shorter constructors chain to the three-argument one, so the styling runs once for
        // every way of creating the view.
        this(context, null);
    }

    public ConfirmTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfirmTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.vids_common_ok_btn_selector);
        setTextColor(getResources().getColorStateList(R.color.vids_common_ok_btn_text_color));
    }
}
