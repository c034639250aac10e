package lib.app.editor.core.base.util.thread;

import android.os.Handler;

/**
 * The main thread's handler, set once by the Application.
 */
public class MainThread {
    public static Handler handler;
}
