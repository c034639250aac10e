/*
 * Restores the background-music tool's layout after playback and forwards seek ratios to the
 * activity.
 */
package app.editor.export;

import android.view.View;

import app.merge.music.controls.BgmToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeSeekListener implements BgmToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public final BgmToolView view;

    public MergeSeekListener(MergeVideoAndImageActivity activity,
        BgmToolView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void resetPlayerView() {
        // The tool view is shown again while the separate player container is emptied and hidden.
        // The merge renderer's media controller is then turned back on.
        view.getView().setVisibility(View.VISIBLE);
        MergeVideoAndImageActivity.getPlayerContainer(activity).removeAllViews();
        MergeVideoAndImageActivity.getPlayerContainer(activity).setVisibility(View.GONE);
        MergeVideoAndImageActivity.getMergeRender(activity)
            .setMediaControllerEnable(true);
    }

    @Override
    public void applyRatio(float nowRatio) {
        MergeVideoAndImageActivity.applySeekRatio(activity, nowRatio);
    }

}
