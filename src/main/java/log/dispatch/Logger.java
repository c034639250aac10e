package log.dispatch;

/**
 * A log sink that LogHub keeps; LogHub hands each message to it as a
 * {@link com.app.video.editor.AppLogger}.
 */
public interface Logger {
}
