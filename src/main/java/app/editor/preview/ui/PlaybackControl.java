/*
 * A contract for binding a MergeRender to a controller and moving its shown position.
 */
package app.editor.preview.ui;

import app.merge.render.MergeRender;

public interface PlaybackControl {

    public void setPlayer(MergeRender player);
    public void seekTo(int progress);

}
