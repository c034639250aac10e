/*
 * Contract for an editor preview view that is driven by playback lifecycle calls, is bound to a
 * MergeMediaPlayer and Timeline through setPlayer, and is exposed as an Android View through
 * getView.
 */
package app.editor.preview;

import android.content.Intent;
import android.view.View;

import app.editor.project.Clip;
import app.editor.project.Timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public interface MergePlayerView {

    void hide();

    void reset();

    void release();

    void pause();

    void resume();

    void stop();

    void start();

    void setActive(boolean z);

    void onActivityResult(int i, Intent intent);

    void setPageIndex(int i);

    void setItem(Clip clip);

    void setPlayer(MergeMediaPlayer mediaPlayer, int timelineMode, int renderMode, Timeline timeline);

    View getView();
}
