package app.media.codec;

import android.os.Looper;
import android.util.SparseArray;

/**
 * Registry of repeating callbacks keyed by id. {@link CallbackHandler} looks a callback up by the message id and
 * posts it again after the callback's delay until it stops.
 */
public class CallbackRegistry {

    public final SparseArray<Callback> callbacks = new SparseArray<>();

    public final CallbackHandler handler = new CallbackHandler(this, Looper.getMainLooper());

    /**
     * Drops the callback; with {@code removePending} its queued messages are removed as well.
     */
    public void unregister(Callback callback, boolean removePending) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.remove(callback.id);
        }
        if (removePending) {
            handler.removeMessages(callback.id);
        }
    }

    /**
     * Registers the callback and starts its runs, at once when {@code now} or after its delay;
     * {@code restart} first drops runs already queued for it.
     */
    public void schedule(Callback callback, boolean now, boolean restart) {
        synchronized (callbacks) {
            callbacks.put(callback.id, callback);
        }
        if (restart) {
            handler.removeMessages(callback.id);
        }
        if (now) {
            handler.sendEmptyMessage(callback.id);
        } else {
            handler.sendEmptyMessageDelayed(callback.id, callback.delayMillis);
        }
    }

    /** A repeating callback: its message id and the delay between two runs. */
    public abstract static class Callback {
        public final int id;
        public final long delayMillis;

        public Callback(int id, int delayMillis) {
            this.id = id;
            this.delayMillis = delayMillis;
        }
    }
}
