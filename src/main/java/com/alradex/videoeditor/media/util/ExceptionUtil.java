package com.alradex.videoeditor.media.util;

/**
 * The failures the media engine reports to its callers.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** Audio and video of an output could not be brought into sync. */
    public static class AVSyncException extends Exception {
        public AVSyncException(String message) {
            super(message);
        }
    }

    /** The output would exceed the largest file the storage accepts. */
    public static class FileTooLargeException extends Exception {
        public FileTooLargeException(String message) {
            super(message);
        }
    }

    /** Not enough free storage for the output. */
    public static class OutOfSpaceException extends Exception {
        public OutOfSpaceException(String message) {
            super(message);
        }
    }

    /** A sample came with a negative presentation time. */
    public static class PTSNegativeException extends Exception {
        public PTSNegativeException(String message) {
            super(message);
        }
    }

    /** The source cannot be read or processed. */
    public static class UnsupportedFileException extends Exception {
        public UnsupportedFileException(String message) {
            super(message);
        }

        public UnsupportedFileException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
