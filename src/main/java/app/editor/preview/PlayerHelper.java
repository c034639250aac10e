/*
 * Static helpers that ThumbnailTimelineView delegates its MergePlayerView calls to, each taking
 * the view as its first argument.
 */
package app.editor.preview;

import android.content.Intent;

import app.editor.project.Clip;
import app.editor.project.Timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public final class PlayerHelper {

    public static void clearPlayer(MergePlayerView playerView) {
    }

    public static void seekTo(MergePlayerView playerView, int i) {
    }

    public static void handleActivityResult(MergePlayerView playerView, int i, Intent intent) {
    }

    public static void setItem(MergePlayerView playerView, Clip clip) {
    }

    /**
     * Applies the timeline mode and render mode before setDataSource, so the player has both
     * settings in place when it receives the timeline; playerView is not consulted.
     */
    public static void setupPlayer(MergePlayerView playerView, MergeMediaPlayer mediaPlayer, int timelineMode, int renderMode, Timeline timeline) {
        mediaPlayer.setTimelineMode(timelineMode);
        mediaPlayer.setRenderMode(renderMode);
        mediaPlayer.setDataSource(timeline);
    }

    public static void setActive(MergePlayerView playerView, boolean z) {
    }

    public static void onStop(MergePlayerView playerView) {
    }

    public static void onResume(MergePlayerView playerView) {
    }
}
