/*
 * When a MosaicPanel animation ends, this re-enables scaling and moving on the panel's media
 * player. It then creates a fresh prompt view, stores it on the panel and shows the slide hint
 * with auto-dismiss off.
 */
package app.merge.mosaic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class MosaicPanelAnimatorListener extends AnimatorListenerAdapter {
  public final MosaicPanel owner;
  public MosaicPanelAnimatorListener(MosaicPanel toolView) {
    owner = toolView;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    MosaicPanel.getMediaPlayer(owner).setEnableScaleAndMove(true);
    MosaicPanel.setZoomHint(owner, new MosaicPromptView(MosaicPanel.getViewContext(owner)));
    MosaicPanel.getZoomHint(owner).showSlideHint(MosaicPanel.getMediaPlayer(owner), false);
  }
}
