/*
 * Gives the intro and outro tool the template container owned by the activity's merge renderer.
 * The container is fetched on every call rather than cached here.
 */
package app.editor.export;

import app.merge.introoutro.IntroOutroTool;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;

public class MergeIntroOutroListener implements IntroOutroTool.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeIntroOutroListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public IntroOutroTemplateContainer getIntroOutroContainer() {
        return MergeVideoAndImageActivity.getMergeRender(activity).getIntroOutroView();
    }
}
