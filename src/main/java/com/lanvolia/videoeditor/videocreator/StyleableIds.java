package com.lanvolia.videoeditor.videocreator;

/**
 * The app's declare-styleables (res/values/attrs.xml). The views read the attributes by index, in
 * the order each styleable lists them.
 */
public final class StyleableIds {
    public static final int[] CanvasRatioSelectableButton = R.styleable.CanvasRatioSelectableButton;
    public static final int[] CropRatioSelectableButton = R.styleable.CropRatioSelectableButton;
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    public static final int[] TimePickerView = R.styleable.TimePickerView;
    public static final int[] MultiTrackBar = R.styleable.MultiTrackBar;
    public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
    public static final int[] SectionMarkSeekBar = R.styleable.SectionMarkSeekBar;
    public static final int[] FontTextView = R.styleable.FontTextView;
    public static final int[] MaxHeightRecyclerView = R.styleable.MaxHeightRecyclerView;
}
