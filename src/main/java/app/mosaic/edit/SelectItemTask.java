/*
 * Queued selection: makes the given key current and resets moved; draw then uses that item if it
 * exists.
 */
package app.mosaic.edit;

import app.filter.core.BaseFilter;

final class SelectItemTask extends BaseFilter.Command
{
    private final MosaicView obj;
    private final long id;

    SelectItemTask(MosaicView source, long id) {
        source.super();
        this.obj = source;
        this.id = id;
    }

    @Override
    public void execute() {
        obj.currentId = id;
        obj.moved = false;
        obj.requestRedraw();
    }
}
