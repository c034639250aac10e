/*
 * PictureWallView decoration: the first list goes to the base class, while the owning view and the
 * second list are kept in fields.
 */
package app.editor.preview;

import app.timeline.track.PictureWallView;

import java.util.List;

public class ThumbnailDecoration extends PictureWallView.Decoration {
    public final List items2;
    public final ThumbnailTimelineView owner;

    public ThumbnailDecoration(ThumbnailTimelineView owner, List list, List list1) {
        super(list);
        this.owner = owner;
        this.items2 = list1;
    }
}
