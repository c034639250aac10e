/*
 * On every seek, sets the player display size. When enabled, it uses the canvas size of the whole
 * timeline; otherwise it uses that of the clip at the seek position, or a square as wide as the
 * screen when no clip is there.
 */
package app.merge.timeline.render;

import android.content.Context;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.merge.render.BaseRender;
import app.merge.render.MergeRender;
import app.media.codec.FrameSize;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

/**
 * Resizes the player display to the canvas size of the timeline, or of the clip at the seek position
 *
 */
public class CanvasPreviewRender extends BaseRender {
    public MergeRender renderer;

    public CanvasPreviewRender(MergeMediaPlayer player) {
        super(player);
    }

    @Override
    public void onSeek(Timeline timeline, long pos) {
        // The merge renderer is fetched on the first seek and reused afterwards.
        if (renderer == null)
            renderer = player.getMergeRender();

        FrameSize sz;
        if (enabled)
            sz = ClipUtils.getCanvasSize(timeline, renderer);
        else {
            Clip clip = timeline.findClip(pos);
            if (clip != null)
                sz = ClipUtils.getCanvasSize(clip, renderer);
            else {
                Context c =VidsMakerApplication.appContext;
                int displaySize = MediaUtils.getScreenWidth(c);
                // On a 1080-pixel-wide screen this gives a 1080 by 1080 display.
                sz = new FrameSize(displaySize, displaySize);
            }
        }
        player.setDisplaySize(sz.width, sz.height);
    }
}
