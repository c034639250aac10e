/*
 * Drives the merge player's intro and outro overlays from playback progress. onInit must run
 * first: it resets state, walks every clip to sum totalDuration, keeps the intro and outro clips,
 * and passes their volumes to the player. onProgressUpdate then shows the intro only while
 * progress lies in [0, intro duration), and shows the outro only in the closing window [total −
 * outro duration, total]. When the outro is shown it also hides the intro, so the outro wins where
 * the windows overlap. Both methods do nothing while enabled is false.
 */
package app.video.inoutro.playback;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;
import app.editor.timeline.ClipUtils;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

/**
 * BaseRender 实现：在播放进度中控制 intro/outro 的显示与透明度。
 */
public class IntroOutroPlayer extends BaseRender {

    /**
     * 当前 timeline 中的 intro 片段。
     */
    public Clip introItem;
    /**
     * 当前 timeline 中的 outro 片段。
     */
    public Clip outroItem;
    /**
     * 整个 timeline 的总时长（用于判断 outro 时间段）。
     */
    public long totalDuration;

    /**
     * 初始化：扫描 timeline 中的 intro/outro，并交给播放器。
     */
    @Override
    public void onInit(Timeline timeline) {
        if (!enabled) {
            return;
        }
        // Cleared before scanning so that a re-init with a timeline that has no intro or outro
        // does not keep the previous clip.
        introItem = null;
        outroItem = null;
        totalDuration = 0L;

        for (Clip clip : timeline.clips) {
            // Every clip counts, intro and outro included. For example, durations 2,000,000 +
            // 10,000,000 + 3,000,000 give 15,000,000, the end of the outro window.
            totalDuration += ClipUtils.getDuration(0, clip);
            // If several clips qualify, the last one wins, but the player receives volume info for
            // each one.
            if (clip.isIntro()) {
                this.introItem = clip;
                player.setIntroInfo(clip.volume);
            } else if (clip.isOutro()) {
                this.outroItem = clip;
                player.setOutroInfo(clip.volume);
            }
        }
    }

    /**
     * 播放进度变更：根据时间点控制 intro/outro 的叠层显示与透明度。
     */
    @Override
    public void onProgressUpdate(Timeline timeline, long progressUs) {
        if (!enabled) {
            return;
        }
        if (introItem != null) {
            // Shown first and then hidden again outside the window, so the net effect is visible
            // only inside it.
            player.showIntro();
            long introDurUs = ClipUtils.getDuration(0, introItem);
            // The window is half-open. With an intro of 2,000,000, progress 1,999,999 shows it and
            // 2,000,000 hides it.
            if (progressUs >= 0 && progressUs < introDurUs) {
                player.setIntroAlpha(1.0f);
                player.hideOutro();
            } else {
                player.hideIntro();
            }
        } else {
            player.hideIntro();
        }

        if (outroItem != null) {
            long outroDurUs = ClipUtils.getDuration(0, outroItem);
            // The window is closed at both ends. With a total of 15,000,000 and an outro of
            // 3,000,000, the outro shows from 12,000,000 through 15,000,000.
            if (progressUs >= totalDuration - outroDurUs && progressUs <= totalDuration) {
                player.showOutro();
                player.hideIntro();
                player.setOutroAlpha(1.0f);
                // Returning here skips the hideOutro below, which runs when there is no outro or
                // progress is outside its window.
                return;
            }
        }
        player.hideOutro();
    }

    public IntroOutroPlayer(MergeMediaPlayer player) {
        super(player);
    }
}
