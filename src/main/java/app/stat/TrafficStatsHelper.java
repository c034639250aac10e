package app.stat;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import app.media.text.CommonUtils;

public class TrafficStatsHelper {

  public static final boolean debug = DebugConfig.trafficDebug;

  public static boolean enabled = DebugConfig.trafficTagEnabled;

  /**
   * Applies to the calling thread only, and only while enabled is true.
   */
  @SuppressLint("NewApi")
  public static void setTrafficTag(int tag) {
    if (enabled) {
      if (debug) {
        Logger.debug(CommonUtils.newBuilder("BTrafficStatsUtils"
            + "set tag 0x").append(Integer.toHexString(tag))
            .append(" for ").append(Thread.currentThread().getName()).toString());
        int curTag = TrafficStats.getThreadStatsTag();
        // Warns with a stack trace when a tag other than 0 or 0xffffffff (-1) is already set.
        if (curTag != 0 && curTag != 0xffffffff) {
          Logger.warn(CommonUtils.newBuilder("Bad logic! traffic tag already set: 0x")
              .append(Integer.toHexString(curTag)).toString());
          Thread.dumpStack();
        }
      }
      TrafficStats.setThreadStatsTag(tag);
    }

  }

}
