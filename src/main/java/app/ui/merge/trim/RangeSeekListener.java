package app.ui.merge.trim;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;

/**
 * A {@link RangeSeekBar.RangeChangeListener} that writes the cursor positions into the range of the edited clip and seeks the
 * player while the cursors are moved.
 */
class RangeSeekListener implements RangeSeekBar.RangeChangeListener {

    private final TrimToolView trimView;

    RangeSeekListener(TrimToolView trimView) {
        this.trimView = trimView;
    }

    /**
     * The first moving event stores the player status in activeMode, which is -1 between drags.
     * TrimToolView reads it when the interaction ends.
     */
    @Override
    public void onRightCursorChanged(RangeSeekBar seekBar, long time, boolean moving) {
        if (moving && trimView.activeMode == -1) {
            trimView.activeMode = trimView.player.getStatus();
        }

        // The range is updated on every change, moving or not. Seeking happens only during a drag.
        trimView.clip.range.end = time;

        if (moving) {
            trimView.player.seekTo((int) time);
        }
    }

    @Override
    public void onLeftCursorChanged(RangeSeekBar seekBar, long time, boolean moving) {
        if (moving && trimView.activeMode == -1) {
            trimView.activeMode = trimView.player.getStatus();
        }

        // Same rule as the right cursor: the start is always written, and the player seeks only
        // while moving.
        trimView.clip.range.start = time;

        if (moving) {
            trimView.player.seekTo((int) time);
        }
    }
}
