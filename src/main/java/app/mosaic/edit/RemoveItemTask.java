/*
 * Queued removal of the selected item: clears the selection, lastBitmap and moved, recycles the
 * item's mask, then requests a redraw.
 */
package app.mosaic.edit;

import app.filter.core.BaseFilter;

final class RemoveItemTask extends BaseFilter.Command
{
    private final MosaicView obj;
    private final long id;

    RemoveItemTask(MosaicView source, long id) {
        source.super();
        this.obj = source;
        this.id = id;
    }

    @Override
    public void execute() {
        obj.currentId = null;
        obj.lastBitmap = null;
        obj.moved = false;
        obj.releaseItem(id);
        obj.requestRedraw();
    }
}
