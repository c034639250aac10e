package com.app.video.editor;

import log.dispatch.Logger;

/**
 * The log sink LogHub fans its messages, errors and exceptions out to.
 */
public interface AppLogger extends Logger {
    void logMessage(String tag, String message, String extras);

    void logError(String tag, Throwable tr);

    void logException(Throwable tr);
}
