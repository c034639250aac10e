/*
 * A two-tab panel, canvas ratio on page 0 and background image on page 1, that edits copies of a
 * timeline and a clip and, on confirm, writes them back to the merge editor. bindData copies the
 * inputs, builds a one-clip preview timeline and binds both tools to it. Confirming goes through
 * onConfirm, which may wait for a custom background behind a loading view, then saveEdits applies
 * the background to the copied clips, pushes them to the editor through the callback and exits.
 * Closing with changes asks whether to save first. Player lifecycle calls are forwarded to
 * PlayerHelper.
 */
package video.merge.canvas.ui;

import android.support.v4.view.PagerAdapter;
import app.media.bytes.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.export.PendingMergeAction;
import app.editor.export.MergeEditListener;
import app.editor.export.MergeEventTracker;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;
import app.merge.background.model.BgImageInfo;
import app.merge.background.ui.BgToolView;
import app.merge.timeline.canvas.CanvasRatioView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.VMTabLayout;
import com.lanvolia.videoeditor.videocreator.base.ui.VidsMakerViewPager;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.Collections;

public class CanvasBackgroundView extends ConstraintLayout implements View.OnClickListener, MergePlayerView {
    /**
     * Cast to MergeEditListener in saveEdits and finishMerge; while null, nothing reaches the
     * editor and the panel never exits.
     */
    public CanvasCallback callback;
    public CanvasRatioView canvasTool;
    /**
     * Result of copy() from bindData; applyBackground edits it and saveEdits copies it into the
     * editor.
     */
    public Timeline canvasInfo;
    public Context context;
    public BgToolView backgroundTool;
    public VMTabLayout tabLayout;
    public View loadingView;
    public PendingMergeAction tracker;
    /**
     * Copy of the clip being edited, also the only clip of the preview timeline given to both
     * tools.
     */
    public Clip selectedBackground;
    public VidsMakerViewPager viewPager;

    /**
     * Serves exactly two pages, both views built once in the constructor and reused on every
     * instantiateItem.
     */
    private class CanvasPagerAdapter extends PagerAdapter {
        public CanvasPagerAdapter(CanvasTabListener canvasTabListener) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(getCanvasTool(CanvasBackgroundView.this));
                return getCanvasTool(CanvasBackgroundView.this);
            }
            container.addView(getBackgroundTool(CanvasBackgroundView.this));
            return getBackgroundTool(CanvasBackgroundView.this);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            throw new UnsupportedOperationException("Required method destroyItem was not overridden");
        }
    }

    public interface CanvasCallback {
    }

    public CanvasBackgroundView(Context context) {
        super(context, null, 0);
        this.context = context;
        inflate(this.context, R.layout.vids_merge_canvas_and_background_tool_layout, this);
        ImageView closeView = (ImageView) findViewById(R.id.merge_canvas_and_background_close);
        ImageView confirmView = (ImageView) findViewById(R.id.merge_canvas_and_background_confirm);
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        this.canvasTool = new CanvasRatioView(this.context);
        this.canvasTool.setContainerView(this);
        this.backgroundTool = new BgToolView(this.context);
        this.backgroundTool.setContainerView(this);
        this.viewPager = (VidsMakerViewPager) findViewById(R.id.merge_canvas_and_background_view_pager);
        this.viewPager.setScrollable(false);
        this.viewPager.setAdapter(new CanvasPagerAdapter(null));
        // With two pages and a limit of two, both tool views stay attached while tabs change.
        this.viewPager.setOffscreenPageLimit(2);
        this.tabLayout = (VMTabLayout) findViewById(R.id.merge_canvas_and_background_tab_layout);
        // Tabs are created from the adapter here, so their labels can only be set afterwards; the
        // null checks skip a missing tab.
        this.tabLayout.setupWithViewPager(this.viewPager);
        TabLayout.Tab tab = this.tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setText(R.string.vids_common_canvas);
        }
        tab = this.tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setText(R.string.vids_background_image);
        }
        this.tabLayout.addOnTabSelectedListener(new CanvasTabListener(this));
        this.loadingView = findViewById(R.id.merge_canvas_and_background_loading_view);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        PlayerHelper.handleActivityResult(this, requestCode, data);
    }

    @Override
    public void setItem(Clip item) {
        PlayerHelper.setItem(this, item);
    }

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline activeTrack) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, activeTrack);
    }

    @Override
    public void setActive(boolean active) {
        PlayerHelper.setActive(this, active);
    }

    @Override
    public void setPageIndex(int index) {
        PlayerHelper.seekTo(this, index);
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    /**
     * start only sends the confirm event; stop confirms, reset behaves like close, and pause and
     * resume go to PlayerHelper.
     */
    @Override
    public void start() {
        reportConfirm();
    }

    @Override
    public void stop() {
        onConfirm();
    }

    @Override
    public void pause() {
        PlayerHelper.onStop(this);
    }

    @Override
    public void reset() {
        onCloseRequested();
    }

    @Override
    public void resume() {
        PlayerHelper.onResume(this);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Stores the results of copy() rather than the passed objects, so edits reach the editor only
     * through saveEdits. Modes 0 and 2 are passed unchanged to PlayerHelper. Afterwards tab 0 is
     * selected, or tab 1 when tab 0 is missing, and nothing is selected when both are.
     */
    public void bindData(MergeMediaPlayer player, Timeline canvasInfo, Clip defaultBackground, PendingMergeAction tracker) {
        this.canvasInfo = canvasInfo.copy();
        this.selectedBackground = defaultBackground.copy();
        Timeline singleClipInfo = new Timeline();
        singleClipInfo.focus.copyFrom(this.canvasInfo.focus);
        // singletonList gives a fixed one-element list, so the preview timeline always holds just
        // the selected clip.
        singleClipInfo.clips = Collections.singletonList(this.selectedBackground);
        setPlayer(player, 0, 2, singleClipInfo);
        this.tracker = tracker;
        this.canvasTool.bind(player, singleClipInfo, this.selectedBackground);
        this.backgroundTool.bind(player, singleClipInfo, this.selectedBackground);
        TabLayout.Tab tab = this.tabLayout.getTabAt(0);
        if (tab == null) {
            tab = this.tabLayout.getTabAt(1);
            if (tab == null) {
                return;
            }
        }
        tab.select();
    }

    /**
     * True when either tool reports an edit; select-all alone does not count here.
     */
    public final boolean hasChanges() {
        return hasCanvasChanges() || hasBackground();
    }

    public final boolean hasBackground() {
        return this.backgroundTool.isChanged();
    }

    public final boolean hasCanvasChanges() {
        return this.canvasTool.hasChanges();
    }

    /**
     * Builds one "click" event from the current tool state. For example, a canvas position of -916
     * gives value "9_16", -1 gives an empty string and any unlisted position gives "free".
     * Transition type 1 or 2 gives "recommend", 3 or 4 gives "native", and a null or other type
     * keeps the literal "null". The three flags are sent as 1 or 0.
     */
    public final void reportConfirm() {
        long ratioId = this.canvasTool.getCanvasInfo().position;
        String ratioStr = ratioId == -1 ? "" : ratioId == -11 ? "1_1" : ratioId == -916 ? "9_16" : ratioId == -169 ? "16_9" : "free";
        String bgType = "null";
        if (this.selectedBackground.transition != null) {
            if (this.selectedBackground.transition.type == 2 || this.selectedBackground.transition.type == 1) {
                bgType = "recommend";
            } else if (this.selectedBackground.transition.type == 3 || this.selectedBackground.transition.type == 4) {
                bgType = "native";
            }
        }
        int selectAll = this.backgroundTool.isSelectAllChecked() ? 1 : 0;
        int canvasChanges = (hasCanvasChanges() || hasBackground()) ? 1 : 0;
        int blurChanged = this.backgroundTool.isBlurChanged() ? 1 : 0;
        Bundle bundle = CommonUtils.bundleOf("page", "merge_function_canvas_background_page", "btn", "confirm");
        bundle.putString("value", ratioStr);
        bundle.putString("type", bgType);
        bundle.putInt("state", selectAll);
        bundle.putInt("isAdjust", canvasChanges);
        bundle.putInt("changeBlur", blurChanged);
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Static accessors the pager adapter uses to reach the two tool views.
     */
    public static CanvasRatioView getCanvasTool(CanvasBackgroundView view) {
        return view.canvasTool;
    }

    public static BgToolView getBackgroundTool(CanvasBackgroundView view) {
        return view.backgroundTool;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merge_canvas_and_background_close:
                onCloseRequested();
                return;
            // When a custom background is being prepared, onConfirm returns before saving, so the
            // event can be reported before the save finishes.
            case R.id.merge_canvas_and_background_confirm:
                onConfirm();
                reportConfirm();
                return;
            default:
                return;
        }
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. The loading view stays up until prepareBackground
     * invokes the lambda, which saves and then hides it; without a custom background the save runs
     * at once.
     */
    public final void onConfirm() {
        if (this.backgroundTool.hasCustomBackground()) {
            this.loadingView.setVisibility(0);
            this.backgroundTool.prepareBackground(() -> {
                saveEdits();
                this.loadingView.setVisibility(8);
            });
            return;
        }
        saveEdits();
    }

    /**
     * Applies pending edits to the copied timeline when select-all is checked even with no other
     * change, then hands that copy to the tracker under the "function_canvas_background" name and
     * runs its pending action. Unlike saveEdits it neither calls the callback nor exits.
     */
    @Override
    public void hide() {
        if (this.backgroundTool.isSelectAllChecked() || hasChanges()) {
            applyBackground();
        }
        this.tracker.outputName = "function_canvas_background";
        this.tracker.preparePending(this.canvasInfo, 0, 0, this);
        this.tracker.runPending();
    }

    /**
     * Without changes it exits at once. Otherwise a dialog offers Save, which runs onConfirm and
     * reports the back-dialog confirm, or Give up, which exits without saving.
     */
    public final void onCloseRequested() {
        if (hasChanges()) {
            CustomDialog customDialog = new CustomDialog(this.context);
            customDialog.setTitleVisible(false);
            customDialog.setCloseButtonVisible(false);
            View view = LayoutInflater.from(this.context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(view, R.id.emoji_title, 8, R.id.emoji_message)).setText(R.string.vids_cut_save_query);
            customDialog.setCustomView(view);
            customDialog.setPositiveButton(R.string.vids_common_save, (dialog, which) -> {
                dialog.dismiss();
                onConfirm();
                MergeEventTracker.reportBackDialogConfirm("function_canvas_background");
            });
            customDialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialog, which) -> {
                dialog.dismiss();
                finishMerge();
            });
            CommonUtils.showDialog(customDialog, true, "function_canvas_background");
            return;
        }
        finishMerge();
    }

    /**
     * All three flags are read before applyBackground changes anything. Select-all replaces the
     * editor's whole timeline through copyFrom; otherwise only the selected clip is updated. The
     * focus is copied and the editor refreshed in both cases, and finishMerge runs even when
     * nothing changed.
     */
    public final void saveEdits() {
        boolean changeCanvas = hasCanvasChanges();
        boolean changeBackground = hasBackground();
        boolean selectAll = this.backgroundTool.isSelectAllChecked();
        if (selectAll || changeCanvas || changeBackground) {
            applyBackground();
            if (changeCanvas) {
                // Set after applyBackground, since that call copies the canvas tool's state over
                // focus.
                this.canvasInfo.focus.changed = true;
            }
            if (this.callback != null) {
                Timeline newTimeline = this.canvasInfo;
                Clip bgClip = this.selectedBackground;
                boolean selectAll2 = this.backgroundTool.isSelectAllChecked();
                MergeEditListener mergeEditListener = (MergeEditListener) this.callback;
                if (selectAll2) {
                    MergeVideoAndImageActivity.getEditor(mergeEditListener.activity).copyFrom(newTimeline);
                } else {
                    MergeVideoAndImageActivity.getEditor(mergeEditListener.activity).updateClip(bgClip);
                }
                MergeVideoAndImageActivity.getEditor(mergeEditListener.activity).focus.copyFrom(newTimeline.focus);
                ClipUtils.refresh(MergeVideoAndImageActivity.getEditor(mergeEditListener.activity));
            }
        }
        finishMerge();
    }

    /**
     * Always copies the canvas tool's state into focus first. With select-all, every clip for
     * which isEdgeClip is false gets the same background object; otherwise only the first clip
     * whose clipId matches the selected one is changed. For example, with clips A, B and C and B
     * selected, B is updated and the loop returns before C. If no clip matches, only focus
     * changes.
     */
    public final void applyBackground() {
        this.canvasInfo.focus.copyFrom(this.canvasTool.getCanvasInfo());
        boolean selectAll = this.backgroundTool.isSelectAllChecked();
        BgImageInfo bgInfo = this.backgroundTool.getBackgroundInfo();
        for (Clip clip : this.canvasInfo.clips) {
            if (selectAll) {
                if (!clip.isEdgeClip()) {
                    clip.transition = bgInfo;
                }
            } else if (clip.clipId == this.selectedBackground.clipId) {
                clip.transition = bgInfo;
                return;
            }
        }
    }

    /**
     * Without a callback this does nothing and the panel stays open.
     */
    public final void finishMerge() {
        if (this.callback != null) {
            MergeEditListener mergeEditListener = (MergeEditListener) this.callback;
            MergeVideoAndImageActivity.exitMerge(mergeEditListener.activity);
        }
    }

    public void setCallback(CanvasCallback arg) {
        this.callback = arg;
    }
}
