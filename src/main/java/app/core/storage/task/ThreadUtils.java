package app.core.storage.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs work on the main thread (through one main-looper Handler) or in the background (on a
 * {@link DynamicThreadPool} whose workers exist only while there is work).
 */
public final class ThreadUtils {

    private static Handler mainHandler;
    private static DynamicThreadPool pool;

    private ThreadUtils() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static synchronized DynamicThreadPool getPool() {
        if (pool == null) {
            pool = new DynamicThreadPool(new LinkedList<Runnable>(), 0, 4, 2, Thread.NORM_PRIORITY);
        }
        return pool;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // main thread

    /** Runs at once when called on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    /** Always queues on the main thread, even when called from it. */
    public static void post(Runnable task) {
        getMainHandler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getMainHandler().postDelayed(task, delayMillis);
    }

    // background

    public static void execute(Runnable task) {
        getPool().execute(task);
    }

    /** Runs work in the background, then callback (if any) on the main thread. */
    public static void execute(final Runnable work, final Runnable callback) {
        execute(() -> {
            work.run();
            if (callback != null) {
                post(callback);
            }
        });
    }
}
