package app.merge.mosaic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class MosaicPanelAnimatorListener extends AnimatorListenerAdapter {
  public final MosaicToolView owner;
  public MosaicPanelAnimatorListener(MosaicToolView toolView) {
    owner = toolView;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    // Scaling and moving are enabled only after the panel animation ends. A new prompt is built
    // each time, but its slide hint still shows at most once, with no auto dismiss.
    MosaicToolView.getMediaPlayer(owner).setEnableScaleAndMove(true);
    MosaicToolView.setZoomHint(owner, new MosaicPromptView(MosaicToolView.getViewContext(owner)));
    MosaicToolView.getZoomHint(owner).showSlideHint(MosaicToolView.getMediaPlayer(owner), false);
  }
}
