package app.vids.maker.core.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

/**
 * Home's receiver for VIDEO_CREATED: brings the videos tab (page 1), where the new video is
 * listed, to the front.
 */
public class VideoCreatedReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public VideoCreatedReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewPager viewPager = HomeActivity.getViewPager(activity);
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }
}
