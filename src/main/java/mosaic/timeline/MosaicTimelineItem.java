/*
 * Describes a mosaic effect placed on a timeline track between startTime and endTime, identified
 * by itemId. copy makes a new item with a copied MosaicItem. equals compares all five fields, the
 * mosaic item through ClipUtils.isEqual.
 */
package mosaic.timeline;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;
import app.mosaic.edit.MosaicItem;

public class MosaicTimelineItem {
    public long itemId;
    public MosaicItem mosaicItem;
    public int trackId;
    /**
     * MosaicRender compares this and endTime with the playback time inside a clip, both ends
     * inclusive.
     */
    public long startTime;
    public long endTime;

    /**
     * Requires a non-null mosaicItem, since it calls copy on it.
     */
    public MosaicTimelineItem copy() {
        MosaicTimelineItem item = new MosaicTimelineItem();
        item.itemId = this.itemId;
        item.trackId = this.trackId;
        item.startTime = this.startTime;
        item.endTime = this.endTime;
        item.mosaicItem = this.mosaicItem.copy();
        return item;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MosaicTimelineItem)) {
            return false;
        }
        MosaicTimelineItem otherItem = (MosaicTimelineItem) other;
        return ClipUtils.isEqual(this.mosaicItem, otherItem.mosaicItem) && this.itemId == otherItem.itemId && this.trackId == otherItem.trackId && this.startTime == otherItem.startTime && this.endTime == otherItem.endTime;
    }

    @Override
    public String toString() {
        // The text is one name:value line per field, in the order id, trackId, mosaicItem,
        // startTime, endTime, and ends with a newline.
        StringBuilder builder = CommonUtils.builder("id:");
        builder.append(this.itemId);
        builder.append("\ntrackId:");
        builder.append(this.trackId);
        builder.append("\nmosaicItem:");
        builder.append(this.mosaicItem);
        builder.append("\nstartTime:");
        builder.append(this.startTime);
        builder.append("\nendTime:");
        builder.append(this.endTime);
        builder.append("\n");
        return builder.toString();
    }
}
