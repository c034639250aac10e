/*
 * Switches the merge editor's preview area between the media player and a custom view supplied by
 * the subtitle tool. Each direction sets the holder view and the custom container to opposite
 * visibilities. The player's media controller is enabled only while the player is shown.
 */
package app.editor.export;

import android.view.View;

import app.caption.editor.SubtitleToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeViewSwitcher implements SubtitleToolView.Callback {
    public final MergeVideoAndImageActivity activity;
    public final SubtitleToolView mediaHolder;

    public MergeViewSwitcher(MergeVideoAndImageActivity activity, SubtitleToolView holder) {
        this.activity = activity;
        this.mediaHolder = holder;
    }

    @Override
    public void showPlayer() {
        this.mediaHolder.getView().setVisibility(View.VISIBLE);
        // Custom views are removed here, so each showCustomView that follows a showPlayer starts
        // from an empty container.
        MergeVideoAndImageActivity.getCustomViewContainer(this.activity).removeAllViews();
        MergeVideoAndImageActivity.getCustomViewContainer(this.activity).setVisibility(View.GONE);
        MergeVideoAndImageActivity.getPlayerView(this.activity).setMediaControllerEnable(true);
    }

    @Override
    public void showCustomView(View view) {
        this.mediaHolder.getView().setVisibility(View.GONE);
        MergeVideoAndImageActivity.getCustomViewContainer(this.activity).setVisibility(View.VISIBLE);
        MergeVideoAndImageActivity.getCustomViewContainer(this.activity).addView(view);
        MergeVideoAndImageActivity.getPlayerView(this.activity).setMediaControllerEnable(false);
    }
}
