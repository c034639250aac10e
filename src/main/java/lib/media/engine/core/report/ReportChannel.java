package lib.media.engine.core.report;

import log.dispatch.Logger;

/**
 * A channel the media engine reports through; given to LogHub as one of its sinks.
 */
public interface ReportChannel extends Logger {
}
