package app.editor.common.widget.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast showing a custom view, made on the application context so it outlives the screen that
 * asked for it.
 */
public class ToastCompat {
    public final Toast toast;

    public ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat make(Context context, View view, int duration) {
        Context app = context.getApplicationContext();
        Toast toast = new Toast(app != null ? app : context);
        toast.setView(view);
        toast.setDuration(duration);
        return new ToastCompat(toast);
    }
}
