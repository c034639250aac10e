package lib.media.engine.core.report.error;

/**
 * Wraps an exception that is reported rather than thrown.
 */
public class ReportException extends Exception {
    public ReportException(Exception cause) {
        super(cause);
    }
}
