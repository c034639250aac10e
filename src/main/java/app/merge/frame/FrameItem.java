/*
 * Describes one entry in the frame grid: an id and order, a thumbnail resource, resources for
 * square, portrait and landscape output, and a flag marking the entry that removes the frame.
 * copyFrom overwrites every field from another item. equals compares all seven fields.
 */
package app.merge.frame;

import app.media.text.CommonUtils;

public class FrameItem {
    public long id;
    public int orderId;
    public boolean isCancelItem;
    public int thumbRes;
    public int squareRes;
    public int portraitRes;
    public int landscapeRes;

    public void copyFrom(FrameItem other){
        // A null source leaves this item unchanged instead of throwing.
        if (other == null) {
            return;
        }

        this.id = other.id;
        this.orderId = other.orderId;
        this.thumbRes = other.thumbRes;
        this.squareRes = other.squareRes;
        this.portraitRes = other.portraitRes;
        this.landscapeRes = other.landscapeRes;
        this.isCancelItem = other.isCancelItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FrameItem)) return false;

        FrameItem item = (FrameItem) obj;
        // Equality is field by field, so two items with the same id but any different resource or
        // flag are not equal.
        return this.id == item.id && this.orderId == item.orderId
                && this.thumbRes == item.thumbRes
                && this.squareRes == item.squareRes
                && this.portraitRes == item.portraitRes
                && this.landscapeRes == item.landscapeRes
                && this.isCancelItem == item.isCancelItem;
    }

    @Override
    public String toString(){
        // Produces one "name:value" line per field, starting with the id.
        StringBuilder builder = CommonUtils.builder("id:");
        builder.append(id);
        builder.append("\norderId:").append(orderId);
        builder.append("\nthumbRes:").append(thumbRes);
        builder.append("\nsquareRes:").append(squareRes);
        builder.append("\nportraitRes:").append(portraitRes);
        builder.append("\nlandscapeRes:").append(landscapeRes);
        builder.append("\nisCancelItem:").append(isCancelItem);
        return builder.toString();
    }
}
