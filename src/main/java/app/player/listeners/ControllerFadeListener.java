/*
 * Hides a controller's view once its fade animation ends, making it INVISIBLE so it keeps its
 * layout space; fadeOut attaches this listener and fadeIn attaches none.
 */
package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ControllerFadeListener extends AnimatorListenerAdapter {
    public final BaseMediaController controller;
    public ControllerFadeListener(BaseMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        controller.getMediaController().setVisibility(View.INVISIBLE);
    }
}
