/*
 * Hides the activity's animated view once an animation ends, overriding only the end callback of
 * AnimatorListenerAdapter.
 */
package app.editor.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeAnimationListener extends AnimatorListenerAdapter {

    public final MergeVideoAndImageActivity activity;

    public MergeAnimationListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE, unlike INVISIBLE, also gives up the view's layout space, so the views around it
        // reflow once the animation is over.
        MergeVideoAndImageActivity.getAnimatedView(activity).setVisibility(View.GONE);
    }
}
