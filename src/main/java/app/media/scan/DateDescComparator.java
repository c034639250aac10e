/*
 * Orders MediaItem objects newest first by dateAdded, so a larger value comes earlier; equal dates
 * compare as 0, and other types throw ClassCastException.
 */
package app.media.scan;

import app.media.model.MediaItem;

import java.util.Comparator;

/**
 * 日期降序
 *
 */
public class DateDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MediaItem mediaInfo1 = (MediaItem)o1;
        MediaItem mediaInfo2 = (MediaItem)o2;
        return mediaInfo1.dateAdded < mediaInfo2.dateAdded ? 1 :
                (mediaInfo1.dateAdded == mediaInfo2.dateAdded ? 0 : -1);
    }
}
