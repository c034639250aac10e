/*
 * Turns seek bar progress into the working clip's duration for an ImageToolsView. Progress p
 * becomes (p + 1) / 10 seconds, is shown as text, is stored in milliseconds, and then the player's
 * progress display is refreshed.
 */
package app.merge.image.tools;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final ImageToolsView toolView;

	public SeekBarListener(ImageToolsView ImageToolsView) {
		toolView = ImageToolsView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, progress 24 gives 2.5, shown as "2.5s" and stored as 2500 ms. Progress 0
		// gives the minimum of 0.1 s.
		float duration = (progress + 1) / 10f;
		ImageToolsView.getDurationText(toolView).setText(String.format("%ss", duration));
		ImageToolsView.getEditClip(toolView).duration = (long)(duration * 1000);

        // The refresh is skipped when there is no player or controller yet.
        if(ImageToolsView.getPlayer(toolView) != null && ImageToolsView.getPlayer(toolView).getPlayerController() != null){
            ImageToolsView.getPlayer(toolView).getPlayerController().refreshProgress();
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
