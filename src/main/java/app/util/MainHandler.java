package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread through one shared main-looper Handler (made by the first
 * instance).
 */
public class MainHandler {
    public static Handler handler;

    public MainHandler() {
        synchronized (MainHandler.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
    }

    /** Runs at once on the main thread, otherwise posts. */
    public void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
