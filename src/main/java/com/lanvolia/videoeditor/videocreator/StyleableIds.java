package com.lanvolia.videoeditor.videocreator;

/**
 * The app's declare-styleables (res/values/attrs.xml). The views read the attributes by index, in
 * the order each styleable lists them.
 */
public final class StyleableIds {
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    public static final int[] TimePickerView = R.styleable.TimePickerView;
    public static final int[] MultiTrackBar = R.styleable.MultiTrackBar;
    public static final int[] SectionMarkSeekBar = R.styleable.SectionMarkSeekBar;
}
