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
        MergeExoGLVideoView.setImagePosition(view, MergeExoGLVideoView.getImagePosition(view)
                + currTimestamp - MergeExoGLVideoView.getPlayStartTime(view));
        MergeExoGLVideoView.setPlayStartTime(view, currTimestamp);
        if (MergeExoGLVideoView.getImagePosition(view) < MergeExoGLVideoView.getImageDurationMs(view)) {
            MergeExoGLVideoView.getProgressHandler(view).sendEmptyMessageDelayed(1, 50);
        } else {//播放完成
            MergeExoGLVideoView.setImagePosition(view, MergeExoGLVideoView.getImageDurationMs(view));
            MergeExoGLVideoView.notifyCompletion(view);
        }
    }
}
