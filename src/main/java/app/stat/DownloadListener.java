package app.stat;

import android.content.Context;

/**
 * Told about an HTTP task: a download's start, progress and end, a post's data, acknowledgement
 * or error. onResult hands a finished task on: its data when there is some, else its error.
 */
public interface DownloadListener {
    default void onStart(Context context, DownloadResult result, long bytes) {
    }

    default void onProgress(Context context, DownloadResult result, long downloadedBytes) {
    }

    default void onComplete(Context context, DownloadResult result, byte[] data) {
    }

    default void onReceiveAck(Context context, DownloadResult result, long time) {
    }

    default void onReceiveData(Context context, DownloadResult result, byte[] data) {
    }

    default void onReceiveError(Context context, DownloadResult result, long time) {
    }

    default void onResult(Context context, DownloadResult result, byte[] data) {
        result.status = result.statusCode;
        if (data != null) {
            onReceiveData(context, result, data);
        } else {
            onReceiveError(context, result, System.currentTimeMillis());
        }
    }
}
