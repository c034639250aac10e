/*
 * Describes one cell of the share grid: an app activity, or the "more" cell when overflow is set.
 * It sorts by ascending rank, then by newer lastUseTime first; for example, rank 0 precedes rank
 * 4, and two rank-4 entries used at 500 and 100 order 500 first.
 */
package app.share;

import android.graphics.drawable.Drawable;

public class ShareTarget implements Comparable{
    public String packageName;
    public String className;
    //App图标
    public Drawable icon;
    //标题
    public String label;
    public long lastUseTime;
    public int rank;
    public boolean overflow;
    @Override
    public int compareTo(Object o) {
        ShareTarget other  = (ShareTarget)o;
        if (rank == other.rank) {
            if (lastUseTime == other.lastUseTime) {
                return 0;
            } else if (lastUseTime > other.lastUseTime) {
                return -1;
            }
            return 1;
        } else if(rank <= other.rank) {
            return -1;
        }
        return 1;
    }
}
