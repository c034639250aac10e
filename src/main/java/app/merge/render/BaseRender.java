/*
 * Base class for the per-feature renderers that MergeRender drives. It holds the player and an
 * enabled flag that setRenderMode toggles, and its three callbacks do nothing unless a subclass
 * overrides them.
 */
package app.merge.render;

import app.editor.project.Timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public abstract class BaseRender {
    public MergeMediaPlayer player;
    public boolean enabled;

    public BaseRender(MergeMediaPlayer player) {
        this.player = player;
    }

    public void onInit(Timeline config) {
    }

    public void onProgressUpdate(Timeline config, long progress) {
    }

    public void onSeek(Timeline config, long itemId) {
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
