/*
 * Drives the playback clock for still images from wall time. Each message adds the time since the
 * last tick to the image position and reschedules itself every 50 ms until the image duration is
 * reached, then clamps the position and signals completion.
 */
package app.player.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class PlaybackProgressHandler extends Handler {
    public final MergeExoGLVideoView view;

    public PlaybackProgressHandler(MergeExoGLVideoView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        long currTimestamp = System.currentTimeMillis();
        // Example: position 1000, last start 10000 and now 10050 give 1050, and the start moves to
        // 10050.
        view.setImagePosition(view.getImagePosition()
                + currTimestamp - view.getPlayStartTime());
        view.setPlayStartTime(currTimestamp);
        if (view.getImagePosition() < view.getImageDurationMs()) {
            view.getProgressHandler().sendEmptyMessageDelayed(1, 50);
        } else {//播放完成
            view.setImagePosition(view.getImageDurationMs());
            view.notifyCompletion();
        }
    }
}
