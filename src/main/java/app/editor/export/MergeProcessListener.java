/*
 * Mirrors the exporter's lifecycle in the activity's UI. Start shows the progress view, progress
 * updates it, and error, cancel or finish hide it. Error and cancel reset merge state, re-enable
 * the merge button and report failure events. Finish stores the output and moves on to an
 * interstitial ad.
 */
package app.editor.export;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeProcessListener implements MergeExporter.ExportListener {

    public final MergeVideoAndImageActivity activity;

    public MergeProcessListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMergeStart() {
        MergeVideoAndImageActivity.getProgressView(activity).show();
    }

    @Override
    public void onMergeProgress(int progress) {
        MergeVideoAndImageActivity.getProgressView(activity).setProgress(progress);
    }

    @Override
    public void onMergeError(Exception error) {
        // The exporter's message becomes the reported failure cause.
        MergeVideoAndImageActivity.resetMergeState(activity);
        MergeVideoAndImageActivity.getProgressView(activity).hide();
        MergeVideoAndImageActivity.getMergeButton(activity).setEnabled(true);
        MergeEventTracker.reportMergeSaveFail(error.getMessage());
    }

    @Override
    public void onMergeCancel() {
        MergeVideoAndImageActivity.resetMergeState(activity);
        MergeVideoAndImageActivity.getProgressView(activity).hide();
        // One cancel sends two events: a cancel click, then a fail with cause user_cancel.
        MergeEventTracker.reportMergeSaveCancel("main");
        MergeEventTracker.reportMergeSaveFail("user_cancel");
        MergeVideoAndImageActivity.getMergeButton(activity).setEnabled(true);

    }

    @Override
    public void onMergeFinish(String outputPath, boolean shareAfterSave) {
        // The merge button is not re-enabled on finish. The finish flag, output path and share
        // flag are stored before the ad step.
        MergeVideoAndImageActivity.setFinished(activity, true);
        MergeVideoAndImageActivity.setOutputPath(activity, outputPath);
        MergeVideoAndImageActivity.setSaveFlag(activity, shareAfterSave);
        MergeVideoAndImageActivity.getProgressView(activity).hide();
        Logger.debug(
            "MergeVideoAndImage",
            "ScreenAdUtils onMergeStop: isInterstitialAdShow = " + MergeVideoAndImageActivity.isInterstitialAdShown(activity)
        );
        // showInterstitialAd runs only when no interstitial is already shown, so a finish during
        // an ad does not trigger a second one.
        if (MergeVideoAndImageActivity.isInterstitialAdShown(activity)) {
            return;
        }
        MergeVideoAndImageActivity.showInterstitialAd(activity);
    }
}
