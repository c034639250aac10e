package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import app.media.bytes.MediaUtils;

import java.lang.reflect.Method;

/**
 * Display cutout (notch) facts. From Android P on the system reports cutouts; before it, each
 * vendor (Huawei, Xiaomi, Vivo, Oppo) has its own way to tell whether the screen has a notch and
 * how tall it is. Results the player and guide reuse are kept in the static fields.
 */
public class CutoutHelper {
    /** Whether the notch is shown (Huawei lets the user hide it); null until known. */
    public static Boolean hasNotch;
    public static Integer cachedNotchHeight;
    /** Cutout margins per display rotation, measured once. */
    public static android.graphics.Rect leftRect;
    public static android.graphics.Rect topRect;
    public static android.graphics.Rect rightRect;
    public static android.graphics.Rect bottomRect;

    public static boolean supportsDisplayCutout() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isLaidOut(View view) {
        return view != null && view.isLaidOut();
    }

    /** True when the user chose to hide the notch (recorded in {@link #hasNotch}). */
    public static boolean isNotchHidden() {
        return hasNotch != null && !hasNotch;
    }

    private static Object callStatic(Context context, String className, String method, Class<?>[] types, Object... args) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(className);
            Method m = cls.getMethod(method, types);
            return m.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Whether the screen has a notch, asked the device vendor's way. */
    public static boolean hasNotch(Context context) {
        if (MediaUtils.isHuaweiDevice()) {
            return Boolean.TRUE.equals(callStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class[0]));
        }
        if (MediaUtils.isXiaomiDevice()) {
            Object value = callStatic(context, "android.os.SystemProperties", "getInt",
                    new Class[]{String.class, int.class}, "ro.miui.notch", 0);
            return value instanceof Integer && (Integer) value == 1;
        }
        if (MediaUtils.isVivoDevice()) {
            // 0x20: the vivo "has notch" feature flag
            return Boolean.TRUE.equals(callStatic(context, "android.util.FtFeature", "isFeatureSupport", new Class[]{int.class}, 0x20));
        }
        if (MediaUtils.isOppoDevice()) {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        return false;
    }

    /** {width, height} of a Huawei notch in pixels; {0, 0} when unknown. */
    public static int[] getHuaweiNotchSize(Context context) {
        Object size = callStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "getNotchSize", new Class[0]);
        return size instanceof int[] && ((int[]) size).length >= 2 ? (int[]) size : new int[]{0, 0};
    }

    /** The system's "notch_height" dimension (Xiaomi); 0 when absent. */
    public static Integer getXiaomiNotchHeight(Context context) {
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Vivo notches are 27dp tall. */
    public static Integer getVivoNotchHeight(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                context.getResources().getDisplayMetrics()));
    }

    public static int getNotchHeight(Context context) {
        if (MediaUtils.isHuaweiDevice()) return getHuaweiNotchSize(context)[1];
        if (MediaUtils.isXiaomiDevice()) return getXiaomiNotchHeight(context);
        if (MediaUtils.isVivoDevice()) return getVivoNotchHeight(context);
        if (MediaUtils.isOppoDevice()) return MediaUtils.getOppoNotchHeight(context);
        return 0;
    }

    /** {width, height} of the notch; only Huawei reports a width. */
    public static int[] getNotchSize(Context context) {
        if (MediaUtils.isHuaweiDevice()) return getHuaweiNotchSize(context);
        return new int[]{0, getNotchHeight(context)};
    }

    /** Height of the cutout band: the notch height, or the status bar where none is reported. */
    public static int getCutoutHeight(Context context) {
        int height = getXiaomiNotchHeight(context);
        return height > 0 ? height : MediaUtils.getStatusBarHeight(context);
    }
}
