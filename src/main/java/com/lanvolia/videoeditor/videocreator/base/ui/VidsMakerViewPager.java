package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; pages can then change only through
 * setCurrentItem (e.g. from a tab bar).
 */
public class VidsMakerViewPager extends ViewPager {
    private boolean scrollable = true;

    public VidsMakerViewPager(Context context) {
        super(context);
    }

    public VidsMakerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
