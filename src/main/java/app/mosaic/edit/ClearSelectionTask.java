/*
 * Queued command that deselects the current mosaic item when it runs, so draw skips painting, then
 * requests a redraw.
 */
package app.mosaic.edit;

import app.filter.core.BaseFilter;

final class ClearSelectionTask extends BaseFilter.Command
{
    private final MosaicView obj;

    ClearSelectionTask(MosaicView source) {
        source.super();
        this.obj = source;
    }

    @Override
    public void execute() {
        obj.currentId = null;
        obj.requestRedraw();
    }
}
