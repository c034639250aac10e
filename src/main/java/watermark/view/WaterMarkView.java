/*
 * Overlay view anchored to the bottom-right of its parent frame, holding the watermark image and a
 * close button. Tapping either one calls the close listener and reports a click event, but only
 * while closable is true and a listener is set. resize recomputes the image size and the margins
 * from the parent's pixel size through WaterMarkSizeCalculator, replacing the margins set in the
 * constructor.
 */
package watermark.view;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import media.encode.clip.Clip;
import watermark.info.WaterMarkSizeCalculator;

import com.lanvolia.videoeditor.videocreator.R;

public class WaterMarkView extends FrameLayout implements View.OnClickListener {

    public ImageView waterMarkImage;
    public boolean closable = true;
    public ImageView closeButton;
    public WaterMarkCloseListener closeListener;

    public WaterMarkView(Context context) {
        super(context, null, -1);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.vids_water_mark_margin);
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.vids_water_mark_bottom_margin);
        setLayoutParams(params);
        inflate(context, R.layout.vids_merge_watermark_layout, this);
        waterMarkImage = findViewById(R.id.water_mark_id);
        closeButton = findViewById(R.id.water_mark_close_id);
        waterMarkImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Hiding the button also stops taps on the image from closing the watermark.
     */
    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
        closable = visible;
    }

    public void setOnWaterMarkCloseClickListener(WaterMarkCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton || v == waterMarkImage) {
            if (closeListener != null && closable) {
                closeListener.onClose();
                Bundle bundle = new Bundle();
                bundle.putString("page", "merge_video_image");
                bundle.putString("btn", "merge_watermark");
                MediaUtils.reportEvent("click", bundle);
            }
        }
    }

    /**
     * Converts the calculator's fractions to pixels; the right margin works out to the padding
     * fraction times the width. For example, 1920 by 1080 gives an image about 565 px wide, a
     * right margin of 28 px and a bottom margin of 15 px.
     */
    public void resize(int viewSizeW, int viewSizeH) {
        Clip watermarkClip = new WaterMarkSizeCalculator(viewSizeW * 1.0f / viewSizeH);
        float imageWidth = viewSizeW * watermarkClip.width;
        float imageHeight = viewSizeH * watermarkClip.height;
        float paddingR = (1 - watermarkClip.centerX) * viewSizeW - imageWidth / 2;
        float paddingB = (1 - watermarkClip.centerY) * viewSizeH - imageHeight / 2;

        // The cast requires the inflated layout to hold the image in a ConstraintLayout.
        ViewGroup.MarginLayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) waterMarkImage.getLayoutParams();
        imageLayoutParams.width = (int) imageWidth;
        imageLayoutParams.height = (int) imageHeight;
        waterMarkImage.setLayoutParams(imageLayoutParams);

        LayoutParams selfParams = (LayoutParams) getLayoutParams();
        // leftMargin is cleared, so only the right and bottom margins position the view.
        selfParams.leftMargin = 0;
        selfParams.rightMargin = (int) paddingR;
        selfParams.bottomMargin = (int) paddingB;
        setLayoutParams(selfParams);
    }

    public interface WaterMarkCloseListener {
        void onClose();
    }
}
