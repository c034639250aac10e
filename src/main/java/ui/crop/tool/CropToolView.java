/*
 * A crop panel with close and confirm buttons and six aspect-ratio buttons that drives an external
 * CropImageView. bind works on copies of the timeline and clip, plays the working clip alone, and
 * selects the button matching the stored ratio type. Ratio clicks and finished gestures write into
 * cropInfo, the filter of the working clip, and hasChanges compares that filter with the snapshot
 * taken in bind. Saving writes the working clip into the activity's timeline through a
 * MergeSegmentListener, and most player lifecycle calls are handed to PlayerHelper.
 */
package ui.crop.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeSegmentListener;
import app.editor.export.PendingMergeAction;
import app.editor.filter.ClipFilter;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;
import rotation.model.RotationInfo;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropImageView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.toolview.CropRatioSelectableButton;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CropToolView extends ConstraintLayout implements View.OnClickListener,
        CropImageView.OnCropImageViewListener, MergePlayerView {
    public Context context;
    public CropImageView cropImageView;

    public CropRatioSelectableButton freeButton;
    public CropRatioSelectableButton ratio11Button;
    public CropRatioSelectableButton ratio43Button;
    public CropRatioSelectableButton ratio34Button;
    public CropRatioSelectableButton ratio169Button;
    public CropRatioSelectableButton ratio916Button;

    /**
     * Order is free, 1:1, 4:3, 3:4, 16:9, 9:16. selectRatioButton walks this list.
     */
    public List<CropRatioSelectableButton> ratioButtons;

    /**
     * The copy of the timeline given to bind; hide writes the working clip into it.
     */
    public Timeline clip;

    public Callback listener;

    public PendingMergeAction editor;

    /**
     * The same object as clipInfo.filter, so writes through this field change the working clip.
     */
    public ClipFilter cropInfo;
    /**
     * The baseline for hasChanges, never edited after bind sets it.
     */
    public Clip originalInfo;
    public Clip clipInfo;

    public CropToolView(Context context) {
        super(context, null, 0);
        this.context = context;
        View.inflate(this.context, R.layout.vids_merge_crop_tool_layout, this);
        ImageView mCloseButton = findViewById(R.id.merge_crop_close);
        mCloseButton.setOnClickListener(this);
        ImageView mConfirmButton = findViewById(R.id.merge_crop_confirm);
        mConfirmButton.setOnClickListener(this);

        freeButton = findViewById(R.id.vids_crop_ratio_free_btn);
        ratio11Button = findViewById(R.id.vids_crop_ratio_1_1_btn);
        ratio43Button = findViewById(R.id.vids_crop_ratio_4_3_btn);
        ratio34Button = findViewById(R.id.vids_crop_ratio_3_4_btn);
        ratio169Button = findViewById(R.id.vids_crop_ratio_16_9_btn);
        ratio916Button = findViewById(R.id.vids_crop_ratio_9_16_btn);

        freeButton.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio43Button.setOnClickListener(this);
        ratio34Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        ratio916Button.setOnClickListener(this);
        ratioButtons = new ArrayList<>();
        ratioButtons.add(freeButton);
        ratioButtons.add(ratio11Button);
        ratioButtons.add(ratio43Button);
        ratioButtons.add(ratio34Button);
        ratioButtons.add(ratio169Button);
        ratioButtons.add(ratio916Button);
    }

    /**
     * setCropImageView must be called first or this throws. Because a missing filter is filled in
     * on originalInfo before clipInfo is copied from it, the default full crop is part of the
     * baseline. The player gets a one-clip timeline holding only the working clip, with timeline
     * mode 0 and render mode 3.
     */
    public void bind(MergeMediaPlayer player, Timeline clip, Clip clipInfo, PendingMergeAction editor) {
        if (cropImageView == null) {
            throw new IllegalArgumentException("You need mCropImageView() first");
        }
        this.clip = clip.copy();
        this.originalInfo = clipInfo.copy();
        if (this.originalInfo.filter == null) {
            this.originalInfo.filter = new ClipFilter();
            this.originalInfo.filter.cropRect = new RectF(0,0,1,1);
        }
        this.clipInfo = this.originalInfo.copy();

        Timeline tempClip = new Timeline();
        tempClip.clips = Collections.singletonList(this.clipInfo);
        int playerType = 3;
        setPlayer(player, 0, playerType, tempClip);

        this.editor = editor;

        this.cropInfo = this.clipInfo.filter;

        RotationInfo rotationInfo = this.clipInfo.audioTrack;
        if (rotationInfo != null) {
            int rotateDegree = rotationInfo.rotation % 360;
        }
        // Ratio types: 1 free, 2 1:1, 3 4:3, 4 3:4, 5 16:9, 6 9:16
        CropRatioSelectableButton selectedButton = freeButton;
        // Any type not listed, including 1, falls to the free button with the aspect lock off.
        boolean needAspectRatio = true;
        if (cropInfo.ratioType == 2){
            selectedButton = ratio11Button;
        } else if (cropInfo.ratioType == 3){
            selectedButton = ratio43Button;
        } else if (cropInfo.ratioType == 4){
            selectedButton = ratio34Button;
        } else if (cropInfo.ratioType == 5){
            selectedButton = ratio169Button;
        } else if (cropInfo.ratioType == 6){
            selectedButton = ratio916Button;
        } else {
            needAspectRatio = false;
        }
        // The rect and the lock flag are handed over before resetCrop, so the reset works from the
        // stored crop.
        selectRatioButton(selectedButton);
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setCropRatioRect(cropInfo.cropRect);
        cropImageView.setMaintainAspectRatio(needAspectRatio);
        cropImageView.setOnCropImageViewListener(this);
        cropImageView.resetCrop();
    }

    /**
     * Notifies the activity only when a listener is set, and that listener must be a
     * MergeSegmentListener or the cast throws.
     */
    public final void closeCrop() {
        cropImageView.setVisibility(View.GONE);
        if (listener != null) {
            MergeVideoAndImageActivity.onCropToolClosed(((MergeSegmentListener) listener).activity);
        }
    }

    /**
     * With no changes it closes at once. Otherwise the dialog's save button checks hasChanges
     * again before saving, and give-up closes without writing the working clip anywhere.
     */
    public final void confirmClose() {
        if (hasChanges()) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);

            View contentView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView titleTextView = (TextView) CommonUtils.setVisibilityAndFind(contentView, R.id.emoji_title, View.GONE, R.id.emoji_message);
            titleTextView.setText(R.string.vids_cut_save_query);
            dialog.setCustomView(contentView);
            dialog.setPositiveButton(R.string.vids_common_save, (dialog1, which) -> {
                dialog1.dismiss();
                if (hasChanges()) {
                    saveAndClose();
                } else {
                    closeCrop();
                }
                MergeEventTracker.reportBackDialogConfirm("function_crop");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialog12, which) -> {
                dialog12.dismiss();
                closeCrop();
            });
            CommonUtils.showDialog(dialog, true, "function_crop");
        } else {
            closeCrop();
        }
    }

    /**
     * Without a listener nothing is written back and the panel only closes. With one, the
     * activity's timeline takes clipInfo, its focus is synced, and the timeline is refreshed
     * before closeCrop hides the view again and notifies the activity.
     */
    public final void saveAndClose() {
        cropImageView.setVisibility(GONE);
        if (listener != null) {
            MergeSegmentListener segmentListener = (MergeSegmentListener) listener;
            MergeVideoAndImageActivity.getTimeline(segmentListener.activity).updateClip(clipInfo);
            MergeVideoAndImageActivity.getTimeline(segmentListener.activity).focus.syncClip(clipInfo);
            ClipUtils.refresh(MergeVideoAndImageActivity.getTimeline(segmentListener.activity));
        }
        closeCrop();
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        switch (clickId) {
            case R.id.merge_crop_close:
                confirmClose();
                break;
            case R.id.merge_crop_confirm:
                MergeEventTracker.reportCropConfirm(getRatioStrFromInfo());
                if (hasChanges()) {
                    saveAndClose();
                } else {
                    closeCrop();
                }
                break;
            case R.id.vids_crop_ratio_free_btn:
                cropInfo.ratioType = 1;
                selectRatioButton(freeButton);
                setCropRatio(-1, -1, false);
                MergeEventTracker.reportCropProportion("free");
                break;
            case R.id.vids_crop_ratio_1_1_btn:
                cropInfo.ratioType = 2;
                selectRatioButton(ratio11Button);
                setCropRatio(1, 1, true);
                MergeEventTracker.reportCropProportion("1_1");
                break;
            case R.id.vids_crop_ratio_4_3_btn:
                cropInfo.ratioType = 3;
                selectRatioButton(ratio43Button);
                setCropRatio(4, 3, true);
                MergeEventTracker.reportCropProportion("4_3");
                break;
            case R.id.vids_crop_ratio_3_4_btn:
                cropInfo.ratioType = 4;
                selectRatioButton(ratio34Button);
                setCropRatio(3, 4, true);
                MergeEventTracker.reportCropProportion("3_4");
                break;
            case R.id.vids_crop_ratio_9_16_btn:
                cropInfo.ratioType = 6;
                selectRatioButton(ratio916Button);
                setCropRatio(9, 16, true);
                MergeEventTracker.reportCropProportion("9_16");
                break;
            case R.id.vids_crop_ratio_16_9_btn:
                cropInfo.ratioType = 5;
                selectRatioButton(ratio169Button);
                setCropRatio(16, 9, true);
                MergeEventTracker.reportCropProportion("16_9");
                break;
            default:
                break;
        }
    }

    /**
     * Any type outside 1 to 6 reports as "free".
     */
    private String getRatioStrFromInfo(){
        switch (cropInfo.ratioType) {
            case 1:
                return "free";
            case 2:
                return "1_1";
            case 3:
                return "4_3";
            case 4:
                return "3_4";
            case 6:
                return "9_16";
            case 5:
                return "16_9";
            default:
                return "free";
        }
    }

    @Override
    public void onCropMoving(float tranX, float tranY) {

    }

    @Override
    public void onCropScaling(float scale, float angle) {

    }

    /**
     * The rect is read only when a gesture ends; onCropMoving and onCropScaling store nothing, so
     * cropInfo never holds a mid-gesture state.
     */
    @Override
    public void onMoveFinished() {
        setCropRect(cropImageView.getCropRatioRect());
    }

    @Override
    public void onResizeFinished() {
        setCropRect(cropImageView.getCropRatioRect());
    }


    /**
     * The ratio and lock are applied and the crop reset before the rect is read back, so cropInfo
     * matches what the view now shows.
     */
    public final void setCropRatio(float ratioX, float ratioY, boolean isMaintainAspectRatio) {
        cropImageView.setCropRatio(ratioX, ratioY);
        cropImageView.setMaintainAspectRatio(isMaintainAspectRatio);
        cropImageView.resetCrop();

        setCropRect(cropImageView.getCropRatioRect());
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        PlayerHelper.handleActivityResult(this, requestCode, data);
    }

    /**
     * The values are copied into the existing cropRect rather than replacing it, and a null rect
     * leaves the stored crop as it was.
     */
    public final void setCropRect(RectF rect) {
        if (rect != null) {
            cropInfo.cropRect.set(rect);
        }
    }

    @Override
    public void setItem(Clip item) {
        PlayerHelper.setItem(this, item);
    }

    /**
     * Buttons are matched by identity: only the given button is selected and every other one is
     * deselected. A null button or an empty list changes nothing.
     */
    public final void selectRatioButton(CropRatioSelectableButton selectedButton) {
        if (selectedButton == null || ratioButtons == null || ratioButtons.isEmpty()) {
            return;
        }

        for (CropRatioSelectableButton it : ratioButtons) {
            if (it == null) {
                continue;
            }

            if (it == selectedButton) {
                it.select();
            } else {
                it.deselect();
            }
        }
    }

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
    }

    @Override
    public void setActive(boolean active) {
        PlayerHelper.setActive(this, active);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        PlayerHelper.seekTo(this, pageIndex);
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    /**
     * start only reports the current ratio, while stop saves and closes and reset goes through the
     * save-or-discard prompt.
     */
    @Override
    public void start() {
        MergeEventTracker.reportCropConfirm(getRatioStrFromInfo());
    }

    @Override
    public void stop() {
        saveAndClose();
    }

    @Override
    public void reset() {
        confirmClose();
    }

    @Override
    public void resume() {
        PlayerHelper.onResume(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void pause() {
        PlayerHelper.onStop(this);
    }

    /**
     * Needs bind first, since clip and editor are set there. The working clip goes into the local
     * timeline copy, and that copy is queued on the editor under the output name "function_crop"
     * and run.
     */
    @Override
    public void hide() {
        clip.updateClip(clipInfo);
        clip.focus.syncClip(clipInfo);
        editor.outputName = "function_crop";
        editor.preparePending(clip, 0, 0, this);
        editor.runPending();
    }

    /**
     * Only the filters are compared, so edits to other Clip fields never count as changes.
     */
    public final boolean hasChanges() {
        return !ClipUtils.isEqual(originalInfo.filter, clipInfo.filter);
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    public void setCropImageView(CropImageView cropImageView) {
        this.cropImageView = cropImageView;
    }

    public interface Callback {
    }
}
