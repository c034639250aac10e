/*
 * Dismisses its prompt view when the prompt's dismiss timer ends or is cancelled, but only while
 * the prompt has autoDisappear set; otherwise both callbacks do nothing.
 */
package app.merge.mosaic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class PromptAnimatorListener extends AnimatorListenerAdapter {
  public final MosaicPromptView prompt;

  public PromptAnimatorListener(MosaicPromptView promptView) {
    prompt = promptView;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    if (!MosaicPromptView.isAutoDisappear(prompt)) {
      return;
    }
    prompt.dismiss();
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (!MosaicPromptView.isAutoDisappear(prompt)) {
      return;
    }
    prompt.dismiss();
  }
}
