package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The app's tab bar in the editor tools (trim, mosaic, intro/outro, canvas and background).
 */
public class VMTabLayout extends TabLayout {

    public VMTabLayout(Context context) {
        super(context);
    }

    public VMTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
