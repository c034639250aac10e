/*
 * Sets a network traffic tag on the current thread through TrafficStats, and only when tagging is
 * enabled. In debug mode it also logs the tag and thread name, and warns with a stack dump if the
 * thread already carries a tag. A stored tag of 0 or 0xffffffff does not count as already set.
 */
package app.stat;

import app.util.Logger;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import app.media.text.CommonUtils;

public class TrafficStatsHelper {

  /**
   * Fixed at class load, while enabled can be changed at runtime; needsSharing copies enabled only
   * once and does not follow later changes.
   */
  public static final boolean debug = DebugConfig.trafficDebug;

  public static boolean enabled = DebugConfig.trafficTagEnabled;

  /**
   * Whether a task's thread tag must be cleared after it: only when tags are set at all.
   */
  public static boolean needsSharing = enabled;

  @SuppressLint("NewApi")
  public static void setTrafficTag(int tag) {
    if (enabled) {
      if (debug) {
        Logger.debug(CommonUtils.builder("BTrafficStatsUtils"
            + "set tag 0x").append(Integer.toHexString(tag))
            .append(" for ").append(Thread.currentThread().getName()).toString());
        int curTag = TrafficStats.getThreadStatsTag();
        if (curTag != 0 && curTag != 0xffffffff) {
          Logger.warn(CommonUtils.builder("Bad logic! traffic tag already set: 0x")
              .append(Integer.toHexString(curTag)).toString());
          Thread.dumpStack();
        }
      }
      // Sets the tag only for the calling thread, so work on other threads is not tagged.
      TrafficStats.setThreadStatsTag(tag);
    }

  }

}
