package app.gif.edit;

/**
 * Progress of a GIF conversion: {@code current} out of {@code all}; current == all when the file is written.
 */
public interface ProgressListener {
    void onProgress(int current, int all);
}
