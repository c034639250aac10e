/*
 * Collects device and app properties once into a shared static map, then builds an encoded
 * parameter suffix from a copy of it on each request. buildUrlSuffix takes the class lock, strips
 * required keys from the caller's exclusion list, and fills the cache through initBaseInfo. It
 * then adds the current network type to a copy, drops the excluded keys and any empty values, and
 * encodes the rest as UTF-8. initBaseInfo fills the cache only while baseParams is null; later
 * calls may still add "lc" if it is absent. Every value goes through putIfNotEmpty, so a probe
 * that yields null or an empty string leaves its key out.
 */
package app.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.timeline.ClipUtils;

public final class BaseInfoHelper {

  /**
   * Stays null until the first initBaseInfo call and is then a shared cache changed in place;
   * buildUrlSuffix works on a copy so per-call values never reach it.
   */
  public static Map<String, String> baseParams = null;

  /**
   * Keys a caller may not exclude: any of them found in excepts is removed from that list before
   * exclusions are applied.
   */
  public static String[] neededParams =
          new String[] {"pkg", "lc", "model", "tk", "v", "vn"};

  public static String buildUrlSuffix(Context context, List<String> excepts) {
    synchronized (BaseInfoHelper.class) {
      for (String a : neededParams) {
        if (excepts.contains(a)) {
          if (StatConfig.logWarnings) {
            Log.w(
                    "base.StatService",
                    "Your excepts is illeage because you want remove the neededParams of UrlSuffix!"
                            + "");
          }

          // This changes the caller's list, so excepts must be modifiable or the remove throws.
          excepts.remove(a);
        }
      }

      Map<String, String> params = new HashMap<String, String>();
      initBaseInfo(context);
      // The copy keeps the network type and the exclusions per call, since the network can change
      // between calls while the cache does not.
      Map<String, String> baseTmp = new HashMap<String, String>(baseParams);
      putIfNotEmpty("ntt", ClipUtils.getNetworkType(context), baseTmp);
      for (String except : excepts) {
        baseTmp.remove(except);
      }
      for (String key : baseTmp.keySet()) {
        String o = baseTmp.get(key);
        if (!TextUtils.isEmpty(o)) {
          params.put(key, o);
        }
      }
      return ClipUtils.encodeParams(params, "UTF-8");
    }
  }

  public static void initBaseInfo(Context context) {
    // Only the first call probes the device; after that the cached values are reused as they
    // stand.
    if (baseParams == null) {
      baseParams = new HashMap<String, String>();
      putIfNotEmpty("pkg", context.getApplicationContext().getPackageName(), baseParams);
      String h = "";
      try {
        // Each probe has its own try block, so one failure leaves its key out without stopping the
        // probes after it.
        DisplayMetrics dis = ClipUtils.getDisplayMetrics(context);
        if (dis != null) {
          h = String.valueOf(dis.heightPixels);
        }
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "Failed to get height info!", e);
        }
      }
      putIfNotEmpty("h", h, baseParams);
      String w = "";
      try {
        DisplayMetrics dis = ClipUtils.getDisplayMetrics(context);
        if (dis != null) {
          w = String.valueOf(dis.widthPixels);
        }
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "Failed to get width info!", e);
        }
      }
      putIfNotEmpty("w", w, baseParams);
      // If the package lookup fails, v stays -1, and "-1" is non-empty, so "v" is still stored.
      int v = -1;
      try {
        String pkgName = context.getPackageName();
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        if (pkgInfo != null) {
          v = pkgInfo.versionCode;
        }
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "Failed to get PkgVersionCode!", e);
        }
      }
      putIfNotEmpty("v", String.valueOf(v), baseParams);
      // versionName may be null, in which case putIfNotEmpty leaves "vn" out.
      String vn = "";
      try {
        String pkgName = context.getPackageName();
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        if (pkgInfo != null) {
          vn = pkgInfo.versionName;
        }
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "Failed to get PkgVersionName!", e);
        }
      }
      putIfNotEmpty("vn", vn, baseParams);
      String model = "";
      try {
        model = Build.MODEL;
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "failed to get the model info.", e);
        }
      }
      putIfNotEmpty("model", model, baseParams);

      putIfNotEmpty("vendor", ClipUtils.getVendor(), baseParams);

      putIfNotEmpty("sdk", ClipUtils.getSdkVersion(), baseParams);

      putIfNotEmpty("dpi", ClipUtils.getDensityDpi(context), baseParams);

      putIfNotEmpty("tk", AppKeyHelper.getToken(context), baseParams);

      String lc = "";
      try {
        lc = context.getResources().getConfiguration().locale.toString();
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "failed to getLocale Info!", e);
        }
      }
      putIfNotEmpty("locale", lc, baseParams);

      // Stays null if an exception is thrown, which leaves "signmd5" out; a hash that is null or
      // shorter than 32 characters gives "-1" instead.
      String signmd5 = null;
      try {
        String packageName = context.getApplicationInfo().packageName;
        PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        String signInfo = ClipUtils.getSignatureHash(packageInfo);
        if (signInfo != null && signInfo.length() >= 32) {
          long md5plus = 0;
          long high = 0;
          long low = 0;

          // fold hex digits 8..23 of the hash into two 32-bit halves and add them
          int n = 8;
          // substring(8, 24) gives 16 hex digits: the first 8 build high and the next 8 build low,
          // e.g. "0000000100000002" gives high 1, low 2, signmd5 "3"; a non-hex digit throws and
          // is caught below.
          String tmp = signInfo.substring(n, 3 * n);
          for (int i = 0; i < n; i++) {
            high = high * 16 + Integer.parseInt(tmp.substring(i, i + 1), 16);
          }
          for (int i = n; i < tmp.length(); i++) {
            low = low * 16 + Integer.parseInt(tmp.substring(i, i + 1), 16);
          }
          // Each half is at most 0xFFFFFFFF, so the sum can reach 33 bits and the mask keeps the
          // low 32, e.g. 0xFFFFFFFF + 1 gives 0.
          md5plus = (high + low) & 0xFFFFFFFFL;
          signmd5 = String.valueOf(md5plus);
        } else {
          signmd5 = "-1";
        }
      } catch (Exception e) {
        if (StatConfig.logErrors) {
          Log.e("BaseInfoHelper", "Failed to get signature!", e);
        }
      }
      putIfNotEmpty("signmd5", signmd5, baseParams);
    }

    String tk = "";
    if (!TextUtils.isEmpty(tk) && !baseParams.containsKey("op")) {
      putIfNotEmpty("op", ClipUtils.getOperator(context), baseParams);
    }
    // Runs on every call, not only the first, so if LocaleHelper returns empty the lookup is
    // retried next time.
    if (!baseParams.containsKey("lc")) {
      putIfNotEmpty("lc", LocaleHelper.getLocaleCode(context), baseParams);
    }
  }

  /**
   * Returns the same map; an empty or null value leaves any earlier entry for that name unchanged.
   */
  public static Map<String, String> putIfNotEmpty(String name, String value,
         Map<String, String> map) {
    if (!TextUtils.isEmpty(value)) {
      map.put(name, value);
    }
    return map;
  }
}
