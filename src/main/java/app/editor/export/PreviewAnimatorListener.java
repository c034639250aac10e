/*
 * Disables the preview controller's buttons once an animation ends; start, cancel and repeat
 * events are ignored.
 */
package app.editor.export;

import android.animation.Animator;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

public class PreviewAnimatorListener implements Animator.AnimatorListener {
    public final MergeVideoAndImagePreviewActivity activity;

    public PreviewAnimatorListener(MergeVideoAndImagePreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * This also runs when an animation is cancelled, since Android calls onAnimationEnd after
     * onAnimationCancel.
     */
    public void onAnimationEnd(Animator animation) {
        MergeVideoAndImagePreviewActivity.getController(this.activity).setButtonsEnable(false);
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
