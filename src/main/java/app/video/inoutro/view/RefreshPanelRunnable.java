/*
 * Deferred rebuild of a panel's text boxes for one item, posted by setIntroOutroInfo so that it
 * runs after the current work.
 */
package app.video.inoutro.view;

import app.editor.overlay.IntroOutroInfo;

/**
 * IntroOutroPanelView.setIntroOutroInfo 的任务回调：
 * 将模板配置刷新到面板并同步编辑状态。
 * RefreshPanelRunnable -> IntroOutroPanelView：面板持有引用。
 * RefreshPanelRunnable -> IntroOutroInfo：用于判断当前项是否仍有效。
 */
public class RefreshPanelRunnable implements Runnable {
    /** 面板持有引用。 */
    public final IntroOutroPanelView panel;
    /** 当前项引用。 */
    public final IntroOutroInfo item;

    /**
     * 构造刷新任务并绑定面板与当前项。
     *
     * @param panel 目标面板。
     * @param item 快照信息。
     */
    public RefreshPanelRunnable(IntroOutroPanelView panel, IntroOutroInfo item) {
        this.panel = panel;
        this.item = item;
    }

    /**
     * 执行面板刷新，并在当前项未被替换时重建编辑文本。
     */
    @Override
    public void run() {
        // The identity check drops this run if a different item was set in the meantime, so boxes
        // are never built for a replaced item.
        if (item == panel.currentItem) {
            panel.frameContainer.removeAllViews();
            panel.createEditViews(item.templateName, item.hElementList, item.vElementList, item.isVertical);
            // Runs after building and mirrors this item's deleted flags into the other templates.
            IntroOutroPanelView.syncDeletedState(panel, item);
        }
    }
}
