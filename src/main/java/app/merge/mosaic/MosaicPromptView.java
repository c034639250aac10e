/*
 * Shows a one-time guide bubble over the media player, either a slide and two-finger-move hint or
 * a zoom hint. Each show method returns early if a bubble is already up, the player is null, or
 * the hint's preference flag is already cleared. Otherwise it clears the flag, starts or skips a
 * dismiss timer, fills in the texts and icons, and adds itself as a foreground view of the player.
 * dismiss removes it again. A touch on the bubble, or the timer ending when autoDisappear is on,
 * leads to dismiss.
 */
package app.merge.mosaic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import video.edit.prefs.CaptionPrefs;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class MosaicPromptView extends FrameLayout {
  public TextView titleText;
  public TextView subtitleText;
  public ImageView leftIcon;
  public ImageView rightIcon;
  public MergeMediaPlayer player;
  /**
   * Guards both show methods and dismiss, so the view is added to and removed from the player once
   * per showing.
   */
  public boolean visible;
  public boolean zoomMode;
  public boolean autoDisappear;
  /**
   * Holds the dismiss timer started by cancelAnimator, or null when none has been started.
   */
  public ValueAnimator animator;

  public MosaicPromptView(Context context) {
    super(context, null, 0);

    LayoutInflater.from(context).inflate(
        R.layout.vids_mosaic_prompt_view_layout, this);

    titleText = findViewById(R.id.vids_mosaic_prompt_view_prompt_tv);
    subtitleText = findViewById(R.id.vids_mosaic_prompt_view_prompt_tv_two);
    leftIcon = findViewById(R.id.vids_mosaic_prompt_view_prompt_iv_one);
    rightIcon = findViewById(R.id.vids_mosaic_prompt_view_prompt_iv_two);
  }

  public void showSlideHint(MergeMediaPlayer mediaPlayer, boolean isReset) {
    if (visible) {
      return;
    }
    if (mediaPlayer == null) {
      return;
    }
    boolean needShow = CaptionPrefs.getInstance(getContext()).getPreferences().getBoolean(
        "k_mrg_msc_sld_bbbl", true);
    if (!needShow) {
      return;
    }
    // The flag is cleared before the view is added, so this hint appears at most once for the
    // stored preferences.
    CaptionPrefs.getInstance(getContext()).putBoolean2("k_mrg_msc_sld_bbbl", false);
    // Must run before cancelAnimator, which reads autoDisappear to decide whether to start the
    // timer.
    setAutoDisappear(isReset);
    cancelAnimator();
    player = mediaPlayer;

    titleText.setText(R.string.vids_merge_mosaic_slide_bubble_text);
    subtitleText.setText(R.string.vids_merge_mosaic_two_finger_move_guide);
    subtitleText.setVisibility(VISIBLE);
    leftIcon.setImageResource(R.drawable.vids_mosaic_prompt_slide_icon);
    rightIcon.setImageResource(R.drawable.vids_mosaic_prompt_two_finglers_move);
    player.addForegroundView(this);
    zoomMode = false;
    visible = true;
  }

  public void showZoomHint(MergeMediaPlayer mediaPlayer, boolean isReset) {
    if (visible) {
      return;
    }
    if (mediaPlayer == null) {
      return;
    }
    boolean needShow = CaptionPrefs.getInstance(getContext()).getPreferences().getBoolean(
        "k_mrg_msc_zmng_bbbl", true);
    if (!needShow) {
      return;
    }
    CaptionPrefs.getInstance(getContext()).putBoolean2("k_mrg_msc_zmng_bbbl", false);
    setAutoDisappear(isReset);
    cancelAnimator();
    player = mediaPlayer;
    titleText.setText(R.string.vids_merge_mosaic_zoom_bubble_text);
    // The zoom hint uses one line of text, so the second line is hidden; showSlideHint makes it
    // visible again.
    subtitleText.setVisibility(GONE);
    leftIcon.setImageResource(R.drawable.vids_mosaic_prompt_zoom_out_icon);
    rightIcon.setImageResource(R.drawable.vids_mosaic_prompt_zoom_in_icon);
    player.addForegroundView(this);
    zoomMode = true;
    visible = true;
  }

  public void dismiss() {
    if (!visible) {
      return;
    }
    // Cleared first so that a second call, such as from the timer listener during a touch, returns
    // at once.
    visible = false;
    if (zoomMode) {
      if (player != null) {
        player.removeForegroundView(this);
      }
      player = null;
    } else {
      if (player != null) {
        player.removeForegroundView(this);
      }
      player = null;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Cancelling fires PromptAnimatorListener.onAnimationCancel, which dismisses when
    // autoDisappear is on. The dismiss call below covers the case without auto-dismiss and
    // otherwise returns early.
    if (animator != null) {
      animator.cancel();
    }
    dismiss();
    return super.onTouchEvent(event);
  }

  public static boolean isAutoDisappear(MosaicPromptView promptView) {
    return promptView.autoDisappear;
  }

  public void setAutoDisappear(boolean val) {
    autoDisappear = val;
  }

  // Cancels any running timer and starts a 3 second dismiss timer when auto disappear is on
  public final void cancelAnimator() {
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    if (autoDisappear) {
      // A 0-to-1 animator serves as the timer. No update listener is added, so only the end and
      // cancel callbacks matter.
      animator = ValueAnimator.ofInt(0, 1).setDuration(3000L);
      animator.addListener(new PromptAnimatorListener(this));
      animator.start();
    }
  }
}
