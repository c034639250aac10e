/*
 * Range picker for the GIF screen: a seek bar over video thumbnails with a centre label, a preview
 * button and a save button. Cursor moves seek the player of the GifConvertActivity held by the
 * ActivityGifListener operation, and restyle the save button by whether the selection fits 20
 * seconds. setVideoInfo, called once the video has prepared, sets that 20000 ms cap and, for
 * longer videos, preselects the first 20 seconds and shows a limit tip gated by a stored flag. The
 * buttons call the activity's static save and preview helpers, while the activity reads getRange
 * and canConvert.
 */
package com.lanvolia.videoeditor.videocreator.module.gifconvert;

import app.media.bytes.MediaUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.guide.GuideBubbleWindow;
import app.prefs.BasePreferences;
import app.gif.convert.ActivityGifListener;
import core.editor.app.feature.module.gif.GifPreferences;
import app.gif.convert.GifViewRangeListener;
import app.gif.convert.GifViewSeekListener;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class GifConvertView extends FrameLayout implements RangeSeekBar.RangeChangeListener, View.OnClickListener {
    public TextView centerText;
    public RangeSeekBar rangeSeekBar;
    public RangeSeekBarContainer rangeContainer;
    /**
     * Length cap in milliseconds, 0 until setVideoInfo sets 20000.
     */
    public int maxLength;
    /**
     * False while the cursors sit at 0 and the max convert length; together with isWithinLimit it
     * decides canConvert, which the activity's back press uses.
     */
    public boolean rangeChanged;
    public TextView saveButton;
    public TextView previewButton;
    /**
     * Stops showTipOnce after its first call on this view; the stored preference stops it across
     * launches.
     */
    public boolean firstShow = true;

    // 首次显示时弹出精确剪辑提示
    public static void showTipOnce(GifConvertView view) {
        if (view.firstShow) {
            view.firstShow = false;
            BasePreferences preferences = GifPreferences.getInstance(view.getContext());
            // The stored flag defaults to true and is cleared straight away, so the bubble shows
            // on the first call ever and not again while the stored false remains.
            boolean notShown = preferences.getPreferences().getBoolean("k_gcfs", true);
            preferences.putBoolean2("k_gcfs", false);
            if (notShown) {
                GuideBubbleWindow window = new GuideBubbleWindow(((Activity) view.getContext()));
                String text = view.getContext().getString(R.string.vids_precise_cut_tip);
                View rightBar = view.rangeContainer.findViewById(R.id.rangebar_container_lefttext);
                GuideBubbleWindow.BubbleItem item = new GuideBubbleWindow.BubbleItem();
                if (rightBar != null) item.a = rightBar;
                if (text != null) item.b = text;
                item.c = 80;
                window.bubbles.add(item);
                window.show();
            }
        }
    }

    /**
     * Every use casts this to ActivityGifListener to reach its activity, so it must be one; while
     * null, cursor moves do not seek and the buttons start nothing.
     */
    public GifConvertView.ConvertOperation operation;
    /**
     * Video duration in milliseconds, set by setVideoInfo.
     */
    public long videoDuration;
    public GifConvertView(Context context) {
        this(context, null);
    }

    public GifConvertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifConvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vids_gif_convert_view, this);
        rangeContainer = (RangeSeekBarContainer) findViewById(R.id.gif_range_seek_bar_container);
        rangeContainer.setRangeSeekBarContainerListener(new GifViewRangeListener(this));
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.gif_convert_range_seek_bar);
        rangeSeekBar.setMaskMode(1);
        rangeSeekBar.addRangeListener(this);
        rangeSeekBar.setInteraction(new GifViewSeekListener(this));
        findViewById(R.id.gif_convert_seekbar_infobar);
        centerText = (TextView) findViewById(R.id.rangebar_container_centertext);
        previewButton = (TextView) findViewById(R.id.gif_convert_preview_btn);
        previewButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.gif_convert_btn);
        saveButton.setOnClickListener(this);
    }

    /**
     * Static accessors for code outside this class; setRangeChanged returns the value it stores.
     */
    public static RangeSeekBar getRangeSeekBar(GifConvertView view) {
        return view.rangeSeekBar;
    }

    public static boolean setRangeChanged(GifConvertView view, boolean rangeChanged) {
        view.rangeChanged = rangeChanged;
        return rangeChanged;
    }

    public static int maxConvertLengthOf(GifConvertView view) {
        return view.getMaxConvertLength();
    }

    private int getMax() {
        return rangeSeekBar.getMax();
    }

    private void setMaxConvertLength(int maxLength) {
        this.maxLength = maxLength;
        // Only a video longer than the cap gets its selection preset to 0 through the cap and the
        // limit tip: a 35000 ms video starts at 0 to 20000, while a 15000 ms video keeps the bar's
        // own cursors.
        if (videoDuration > maxLength) {
            rangeSeekBar.setPendingValues(0, maxLength);
            // postInvalidate schedules a redraw and can be called from any thread.
            rangeSeekBar.postInvalidate();
            BasePreferences preferences = GifPreferences.getInstance(getContext());
            boolean notShown = preferences.getPreferences().getBoolean("k_gcfe20", true);
            preferences.putBoolean2("k_gcfe20", false);
            if (notShown) {
                showLimitTip();
            }
        }
    }

    private int getMaxConvertLength() {
        // The smaller of the cap and the bar's maximum: 20000 for a 35000 ms video, 15000 for a
        // 15000 ms one.
        return Math.min(maxLength, getMax());
    }

    public void addFrame(Bitmap bitmap) {
        rangeSeekBar.addThumbnail(bitmap);
    }

    @Override
    public void onRightCursorChanged(RangeSeekBar seekBar, long rightValue, boolean isMax) {
        // Only when isMax is set does the player seek to the cursor and rangeChanged get
        // recomputed; the button style is refreshed on every call.
        if (isMax) {
            if (operation != null) {
                GifConvertActivity.getPlayer(((ActivityGifListener) operation).activity).seekTo((int) rightValue);
            }
            // With a 35000 ms video, cursors at 0 and 20000 count as unchanged, and moving the
            // right one to 18000 counts as changed.
            rangeChanged = rangeSeekBar.getLeftCursorValue() != 0 || rangeSeekBar.getRightCursorValue() != getMaxConvertLength();
        }
        updateButtonStyle();
    }

    @Override
    public void onLeftCursorChanged(RangeSeekBar seekBar, long leftValue, boolean isMin) {
        if (isMin) {
            if (operation != null) {
                GifConvertActivity.getPlayer(((ActivityGifListener) operation).activity).seekTo((int) leftValue);
            }
            rangeChanged = rangeSeekBar.getLeftCursorValue() != 0 || rangeSeekBar.getRightCursorValue() != getMaxConvertLength();
        }
        updateButtonStyle();
    }

    /**
     * Enabled colours when the selection fits and disabled ones otherwise; the button itself keeps
     * taking clicks, so onClick checks the limit again.
     */
    public final void updateButtonStyle() {
        if (isWithinLimit()) {
            saveButton.setBackgroundResource(R.drawable.vids_common_ok_btn_selector_reverse);
            saveButton.setTextColor(getResources().getColorStateList(R.color.vids_common_ok_btn_text_color_reverse));
            centerText.setTextColor(getResources().getColorStateList(R.color.vids_colorAccent));
        } else {
            saveButton.setBackgroundResource(R.drawable.vids_common_ok_btn_disable);
            saveButton.setTextColor(getResources().getColor(R.color.vids_disable_text_color));
            centerText.setTextColor(getResources().getColorStateList(R.color.vids_main_text_color));
        }
    }

    public void setMax(int max) {
        rangeSeekBar.setMax(max);
    }

    public void clearFrames() {
        rangeSeekBar.clearThumbnails();
    }

    public Pair<Long, Long> getRange() {
        long minValue = rangeSeekBar.getLeftCursorValue();
        long maxValue = rangeSeekBar.getRightCursorValue();
        return new Pair<>(minValue, maxValue);
    }

    /**
     * Both cursor values are truncated to 100 ms units before subtracting, and up to 200 units
     * passes: 1050 and 21099 give 210 minus 10 and pass, while 1050 and 21190 give 211 minus 10
     * and fail.
     */
    public final boolean isWithinLimit() {
        boolean result = false;
        long left = rangeSeekBar.getRightCursorValue() / 100;
        long right = rangeSeekBar.getLeftCursorValue() / 100;
        if ((left - right) <= 200) {
            result = true;
        }
        return result;
    }


    public boolean canConvert() {
        return isWithinLimit() && rangeChanged;
    }
    // 预览和保存操作的回调
    public interface ConvertOperation {

    }
    //设置监听
    public void setGifConvertOperation(GifConvertView.ConvertOperation operation) {
        // Stored as given; null is allowed and checked at each use.
        this.operation = operation;
    }

    /**
     * Builds a point from the seek bar's screen y plus half its measured height and from the left
     * cursor's x, then shows a one-item GuideBubbleWindow with the length-limit text and that
     * point.
     */
    public void showLimitTip() {
        int[] location = new int[2];
        View rangeBar = this.rangeSeekBar;
        rangeBar.getLocationOnScreen(location);
        Point point = new Point(location[0], location[1]);
        point.y = point.y + rangeBar.getMeasuredHeight() / 2;
        point.x = rangeSeekBar.getLeftCursorX();
        GuideBubbleWindow window = new GuideBubbleWindow(((Activity) this.getContext()));
        String text = getContext().getString(R.string.vids_gif_limit_lenght);
        RangeSeekBar rightBar = this.rangeSeekBar;
        GuideBubbleWindow.BubbleItem item = new GuideBubbleWindow.BubbleItem();
        if (rightBar != null) item.a = rightBar;
        if (text != null) item.b = text;
        item.c = 80;
        item.e = point;
        window.bubbles.add(item);
        window.show();
    }

    public void setVideoInfo(long videoDuration) {
        this.videoDuration = videoDuration;
        // The 20000 ms cap matches the 200 units of 100 ms that isWithinLimit allows.
        setMaxConvertLength(20000);
    }

    public void setPreviewBtnEnabled(boolean isEnable) {
        previewButton.setEnabled(isEnable);
    }

    @Override
    public void onClick(View v) {
        // Save runs only within the limit and otherwise shows a toast, and either way the
        // analytics label reports true or false for whether it fitted; preview goes straight to
        // the activity helper.
        switch (v.getId()) {
            case R.id.gif_convert_btn: {
                boolean withinLimit = false;
                if (!isWithinLimit()) {
                    MediaUtils.showShortToast(R.string.vids_gif_lenght_exceed);
                } else {
                    withinLimit = true;
                    if (operation != null) {
                       GifConvertActivity.saveGifFrom(((ActivityGifListener) operation).activity);
                    }
                }
                String eParams = String.valueOf(withinLimit);
                MediaUtils.analytics.reportVideoLabel("save_gif", eParams);
                return;
            }
            case R.id.gif_convert_preview_btn: {
                if (operation != null) {
                    GifConvertActivity.previewGif(((ActivityGifListener) operation).activity);
                }
                return;
            }
            default:
                return;
        }
    }
}
