package app.core.storage.task;

import app.util.Logger;

import io.reactivex.functions.Consumer;

/**
 * The Rx error consumer for background tasks: logs the error instead of letting it reach the
 * global handler.
 */
public enum ErrorHandler implements Consumer<Throwable> {
    INSTANCE;

    @Override
    public void accept(Throwable throwable) {
        Logger.error("ThreadTask", "task failed", throwable);
    }
}
