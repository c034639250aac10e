package app.merge.introoutro;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import a.b.g.i.z;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

/**
 * 监听滑动
 */
public class PageChangeListener implements z.f_2 {

    public final IntroOutroTool fragment;

    public PageChangeListener(IntroOutroTool fragment) {
        this.fragment = fragment;
    }

    /**
     * Page 0 seeks to 0. Any other page seeks to total duration minus the outro clip length, plus
     * 1. For example, total 10000 and outro 3000 seek to 7001. With no outro clip it seeks to
     * total + 1. The int cast truncates values beyond int range.
     */
    @Override
    public void b(int position) {
        int seekTo = 0;
        MergeMediaPlayer player;
        if (position == 0) {
            CommonUtils.sendBundleEvent("page", "merge_function_inoutro_page", "item", "intro", "show");
            player = IntroOutroTool.getPlayer(this.fragment);
        } else {
            CommonUtils.sendBundleEvent("page", "merge_function_inoutro_page", "item", "outro", "show");
            long totalDuration = IntroOutroTool.getTotalDuration(this.fragment);
            Clip outroClip = IntroOutroTool.getOutroClipOf(this.fragment, IntroOutroTool.getProject(this.fragment));
            // seek just past the start of the outro clip
            long outroStart = outroClip != null
                    ? IntroOutroTool.getTotalDuration(this.fragment) - ClipUtils.getClipLength(0, outroClip)
                    : totalDuration;
            player = IntroOutroTool.getPlayer(this.fragment);
            seekTo = (int) outroStart + 1;
        }
        player.seekTo(seekTo);
    }

    @Override
    public void a(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }
}
