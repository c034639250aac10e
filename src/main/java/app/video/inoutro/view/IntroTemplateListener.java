/*
 * Listener that the intro container gives its panel. Focus and per-box close events are ignored.
 * Closing the whole panel looks up the fragment's intro delete callback through IntroOutroTool and
 * calls onDelete(true, true). The container's deleteCallback must be a ContainerListener, or the
 * cast fails.
 */
package app.video.inoutro.view;

import app.merge.introoutro.ContainerListener;
import app.merge.introoutro.IntroOutroTool;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;

/**
 * IntroOutroTemplateContainer 的模板编辑监听器实现：
 * 负责处理模板编辑/关闭事件后的容器回调。
 */
public class IntroTemplateListener implements IntroOutroPanelView.TemplateViewListener {
    /** IntroTemplateListener -> IntroOutroTemplateContainer：所属容器引用。 */
    public final IntroOutroTemplateContainer container;

    /**
     * 创建监听器并绑定所属容器。
     * 参数：container 所属模板容器。
     */
    public IntroTemplateListener(IntroOutroTemplateContainer container) {
        this.container = container;
    }

    /**
     * 编辑聚焦时的回调（此处不处理）。
     *
     * @param order 编辑项序号。
     */
    @Override
    public void onEditFocused(int order) {
    }

    /**
     * 编辑关闭时的回调（此处不处理）。
     *
     * @param order 编辑项序号。
     */
    @Override
    public void onEditClosed(int order) {
    }

    /**
     * 模板面板关闭时触发回调并通知上层更新状态。
     *
     * @param view 触发关闭的视图。
     */
    @Override
    public void onPanelClosed(IntroOutroPanelView view) {
        // With no callback set, closing the panel only hides it, because the panel has already set
        // itself to GONE.
        if (container.deleteCallback != null) {
            ContainerListener containerListener = (ContainerListener) container.deleteCallback;
            if (IntroOutroTool.getIntroDeleteCallback(containerListener.fragment) != null) {
                IntroOutroTool.getIntroDeleteCallback(containerListener.fragment).onDelete(true, true);
            }
        }
    }
}
