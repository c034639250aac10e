package app.video.inoutro.view;

import android.text.TextUtils;
import android.view.View;

import app.merge.inoutro.template.TextElement;

import java.util.List;

/**
 * IntroOutroPanelView.createEditViews 的关闭按钮监听：
 * 标记编辑项删除并通知关闭事件。
 * CloseButtonClickListener -> IntroOutroPanelView：面板持有引用。
 * CloseButtonClickListener -> View：当前编辑项容器视图。
 * CloseButtonClickListener -> TextElement：当前编辑的文本元素。
 * CloseButtonClickListener -> TextElement：模板列表持有引用。
 */
public class CloseButtonClickListener implements View.OnClickListener {
    /** 面板持有引用。 */
    public final IntroOutroPanelView panel;
    /** 编辑项容器视图。 */
    public final View view;
    /** 文本元素引用。 */
    public final TextElement item;
    /** 模板列表持有引用。 */
    public final List templates;
    /** 当前模板的唯一 ID。 */
    public final String groupId;

    /**
     * 构造关闭按钮监听并绑定目标视图与元素。
     *
     * @param panel 目标面板。
     * @param view 视图。
     * @param item 元素对象。
     * @param list 模板元素列表。
     * @param templateId 当前模板的唯一 ID。
     */
    public CloseButtonClickListener(IntroOutroPanelView panel, View view, TextElement item, List list, String templateId) {
        this.panel = panel;
        this.view = view;
        this.item = item;
        this.templates = list;
        this.groupId = templateId;
    }

    /**
     * 点击关闭按钮：标记当前编辑项为删除并触发关闭回调。
     *
     * @param v 当前视图。
     */
    @Override
    public void onClick(View v) {
        // 从界面移除当前文本框
        panel.frameContainer.removeView(view);
        // 标记当前项为删除
        this.item.isDeleted = true;
        // 同步标记模板列表中的对应项为删除
        for (TextElement next : (List<TextElement>) this.templates) {
            // templates is the other orientation's element list. Only the first element with the
            // same name is marked.
            if (TextUtils.equals(next.name, this.item.name)) {
                next.isDeleted = true;
                break;
            }
        }

        // Other templates are marked by name as well. Nothing here clears isDeleted again, so the
        // box stays out of later rebuilds and renders.
        IntroOutroPanelView.markOtherClosed(panel, this.groupId, this.item.name);

        if (panel.listener != null) {
            // The listener is notified last, after every flag is set.
            panel.listener.onEditClosed(item.order);
        }
    }
}
