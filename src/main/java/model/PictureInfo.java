/*
 * Holds one picture overlay's saved state: its id, its position and width relative to the wall
 * view, its aspect ratio, rotation, image path, name, track and time range. equals compares
 * content field by field, and toString writes every field, one per line.
 */
package model;

import android.text.TextUtils;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

public class PictureInfo {

    /**
     * PictureWall stores this id in the item's startTime field and finds the item on the wall by
     * it.
     */
    public long id;
    /**
     * centerX and centerY are fractions of the wall view's width and height. Restoring a centerX
     * of 0.5 on a 1080-pixel-wide view places the item at 540.
     */
    public float centerX;
    public float centerY;
    /**
     * width is the item's inner width divided by the view width. aspectRatio is inner width over
     * inner height, so restoring width 0.5 and aspectRatio 2 on a 1000-pixel view gives 500 by
     * 250, plus padding on each side.
     */
    public float width;
    public float aspectRatio;
    public float rotate;
    public String path;
    public String pictureName;
    public int trackIndex;
    /**
     * The playback controller shows the picture while the current position is between startTime
     * and endTime, both ends included.
     */
    public long startTime;
    public long endTime;

    /**
     * Float fields go through ClipUtils.isEqual instead of ==. id takes no part, so infos
     * with different ids but the same content are equal. Strings use TextUtils.equals, where two
     * nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PictureInfo)) {
            return false;
        }
        PictureInfo item = (PictureInfo) obj;

        // compare float fields using a utility method
        if (!ClipUtils.isEqual(centerX, item.centerX)) {
            return false;
        }
        if (!ClipUtils.isEqual(centerY, item.centerY)) {
            return false;
        }
        if (!ClipUtils.isEqual(rotate, item.rotate)) {
            return false;
        }
        if (!ClipUtils.isEqual(width, item.width)) {
            return false;
        }
        if (!ClipUtils.isEqual(aspectRatio, item.aspectRatio)) {
            return false;
        }

        // compare other fields
        return TextUtils.equals(path, item.path)
                && TextUtils.equals(pictureName, item.pictureName)
                && trackIndex == item.trackIndex
                && startTime == item.startTime
                && endTime == item.endTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = CommonUtils.builder("id:").append(id).append("\n")
                .append("centerX:").append(centerX).append("\n")
                .append("centerY:").append(centerY).append("\n")
                .append("width:").append(width).append("\n")
                .append("aspectRatio:").append(aspectRatio).append("\n")
                .append("rotate:").append(rotate).append("\n")
                .append("path:").append(path).append("\n")
                .append("pictureName:").append(pictureName).append("\n")
                .append("trackIndex:").append(trackIndex).append("\n")
                .append("startTime:").append(startTime).append("\n")
                .append("endTime:").append(endTime).append("\n");
        return sb.toString();
    }
}
