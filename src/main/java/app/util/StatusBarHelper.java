package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.media.bytes.MediaUtils;

/**
 * Status bar colour, icon shade and layout of the app's screens.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        return MediaUtils.getStatusBarHeight(context);
    }

    /**
     * Colours the status bar; lightBar asks for dark icons (for a light colour).
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Lets the content reach under the status bar, which keeps its colour. */
    public static void setTransparentStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** A full-bleed screen with the given status bar colour over it. */
    public static void apply(Activity activity, int color, boolean lightBar) {
        setStatusBarColor(activity, color, lightBar);
        setTransparentStatusBar(activity);
    }
}
