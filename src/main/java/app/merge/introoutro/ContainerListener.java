package app.merge.introoutro;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;

/**
 * Serves as the intro/outro template container's delete callback and keeps the IntroOutroTool it
 * was created with.
 */
public class ContainerListener implements IntroOutroTemplateContainer.TemplateDeleteCallback {

    public final IntroOutroTool fragment;

    public ContainerListener(IntroOutroTool fragment) {
        this.fragment = fragment;
    }
}
