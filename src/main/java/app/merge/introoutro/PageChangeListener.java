/*
 * Keeps the player in step with the intro/outro pager. Page 0 reports an intro page view and seeks
 * to 0. Any other page reports an outro view and seeks to just after where the outro clip begins.
 * Scroll callbacks do nothing.
 */
package app.merge.introoutro;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import android.support.v4.view.ViewPager;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

/**
 * 监听滑动
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final IntroOutroTool fragment;

    public PageChangeListener(IntroOutroTool fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        int seekTo = 0;
        MergeMediaPlayer player;
        if (position == 0) {
            CommonUtils.reportEvent("page", "merge_function_inoutro_page", "item", "intro", "show");
            player = this.fragment.player;
        } else {
            CommonUtils.reportEvent("page", "merge_function_inoutro_page", "item", "outro", "show");
            long totalDuration = this.fragment.totalDuration;
            Clip outroClip = this.fragment.getOutroClipOf(this.fragment.project);
            // seek just past the start of the outro clip
            long outroStart = outroClip != null
                    ? this.fragment.totalDuration - ClipUtils.getDuration(0, outroClip)
                    : totalDuration;
            player = this.fragment.player;
            // Example: a total of 10000 and an outro length of 2000 give outroStart 8000 and
            // seekTo 8001; with no outro clip it seeks to 10001.
            seekTo = (int) outroStart + 1;
        }
        player.seekTo(seekTo);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
