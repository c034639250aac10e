package app.video.inoutro.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.merge.inoutro.template.TextElement;

import java.util.List;

/**
 * IntroOutroPanelView.createEditViews 的输入监听：
 * 同步编辑文本到模板列表并镜像到其他模版。
 * TemplateTextWatcher -> IntroOutroPanelView：面板持有引用。
 * TemplateTextWatcher -> TextElement：当前编辑的文本元素。
 * TemplateTextWatcher -> TextElement：模板列表持有引用。
 */
public class TemplateTextWatcher implements android.text.TextWatcher {
    /** 面板持有引用。 */
    public final IntroOutroPanelView panel;
    /** 文本元素引用。 */
    public final TextElement item;
    /** 模板列表持有引用。 */
    public final List templates;
    /** 当前模板的唯一 ID。 */
    public final String groupId;

    /**
     * 构造文本变更监听并绑定目标元素与模板列表。
     *
     * @param panel 目标面板。
     * @param item 元素对象。
     * @param list 模板元素列表。
     * @param templateId 当前模板的唯一 ID。
     */
    public TemplateTextWatcher(IntroOutroPanelView panel, TextElement item, List list, String templateId) {
        this.panel = panel;
        this.item = item;
        this.templates = list;
        this.groupId = templateId;
    }

    /**
     * 在文本发生变更后同步到目标列表并镜像到其他模版。
     *
     * @param s 编辑内容。
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is attached before the box's initial setText, so this also runs once with
        // the existing content.
        this.item.content = s.toString();

        // templates is the other orientation's element list. Only the first element with the same
        // name is updated.
        for (TextElement next : (List<TextElement>) this.templates) {
            if (TextUtils.equals(next.name, this.item.name)) {
                next.content = s.toString();
                break;
            }
        }

        // Every other template then gets the same text, matched by element name. groupId names the
        // template to skip.
        IntroOutroPanelView.propagateText(panel, this.groupId, this.item.name, s.toString());
    }

    /**
     * 文本变更前的回调（此处不处理）。
     *
     * @param s 变更前文本。
     * @param start 变更起始位置。
     * @param count 替换字符数量。
     * @param after 变更后新增字符数量。
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 文本变更回调（此处不处理）。
     *
     * @param s 变更后文本。
     * @param start 变更起始位置。
     * @param before 变更前字符数量。
     * @param count 新增字符数量。
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
