package app.stat;

/**
 * Re-reads the device's network state when the service state changes.
 */
public interface StateController {
    void refresh();
}
