/*
 * Orders clip wrappers newest first by the createTime of their VideoInfo, as a compare function.
 */
package app.clip.sort;

import app.media.model2.VideoInfo;

public class ClipTimeComparator {

    public static int compareByTime(ClipWrapper o1, ClipWrapper o2) {
        VideoInfo vi1 = (VideoInfo) o1.info;
        VideoInfo vi2 = (VideoInfo) o2.info;
        // Subtracting o1 from o2 sorts in descending order. Example: o1 at 2000 and o2 at 1000
        // give -1000, so -1 is returned and o1 comes first.
        long diff = vi2.createTime - vi1.createTime;
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
