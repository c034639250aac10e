/*
 * Restores the mosaic panel after its preview. The panel's view is shown, the player container is
 * emptied and hidden, and the media controller is enabled again on the activity's player, not on
 * the merge renderer used by the music tool.
 */
package app.editor.export;

import android.view.View;

import app.merge.mosaic.MosaicPanel;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeViewSwitchListener implements MosaicPanel.MosaicToolCallback {

    public final MergeVideoAndImageActivity activity;

    public final MosaicPanel view;

    public MergeViewSwitchListener(MergeVideoAndImageActivity activity,
        MosaicPanel view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void resetPlayerView() {
        view.getView().setVisibility(View.VISIBLE);
        MergeVideoAndImageActivity.getPlayerContainer(activity).removeAllViews();
        MergeVideoAndImageActivity.getPlayerContainer(activity).setVisibility(View.GONE);
        MergeVideoAndImageActivity.getPlayer(activity)
            .setMediaControllerEnable(true);
    }
}
