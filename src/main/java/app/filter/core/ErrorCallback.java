package app.filter.core;

/**
 * Told when a filter or group fails on the GL thread (program, framebuffer, texture upload).
 */
public interface ErrorCallback {
    void onError(String cause);
}
