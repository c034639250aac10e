/*
 * Focus listener on each text box. On gaining focus it toggles the soft keyboard and reports the
 * element's order to the panel listener; losing focus does nothing.
 */
package app.video.inoutro.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.merge.inoutro.template.TextElement;

/**
 * IntroOutroPanelView.createEditViews 的焦点监听：
 * 触发输入法并通知编辑聚焦事件。
 * TextFocusListener -> IntroOutroPanelView：面板持有引用。
 * TextFocusListener -> TextElement：当前编辑的文本元素。
 */
public class TextFocusListener implements View.OnFocusChangeListener {
    /**
     * Supplies the context for the input service and the listener, both read at focus time, so a
     * listener set later still receives events.
     */
    public final IntroOutroPanelView panel;
    /** 文本元素引用。 */
    public final TextElement item;

    /**
     * 构造焦点监听并绑定面板与目标元素。
     *
     * @param panel 目标面板。
     * @param item 元素对象。
     */
    public TextFocusListener(IntroOutroPanelView panel, TextElement item) {
        this.panel = panel;
        this.item = item;
    }

    /**
     * 处理焦点变化，必要时触发输入法并回调编辑聚焦事件。
     *
     * @param v 当前视图。
     * @param hasFocus 是否获得焦点。
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) panel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            // The listener is optional, and the keyboard toggle happens even without one.
            if (panel.listener != null) {
                panel.listener.onEditFocused(item.order);
            }
        }
    }
}
