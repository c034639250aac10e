/*
 * Adjusts the subtitle tool for the soft keyboard. When the keyboard hides, the edit toolbar's
 * bottom padding is cleared. When padding is requested, the toolbar is padded by the keyboard's
 * measured height and editing is paused.
 */
package app.editor.export;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.caption.editor.SubtitleToolView;
import app.util.KeyboardMonitor;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MergeKeyboardListener implements KeyboardMonitor.KeyboardListener {

    public final MergeVideoAndImageActivity activity;

    public MergeKeyboardListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardHidden() {
        Logger.debug(
            "MergeVideoAndImage",
            "keyboardHide...."
        );

        // 关闭键盘，如果当前位于字幕编辑界面，需要重置一下 editToolBar 的位置
        if (MergeVideoAndImageActivity.currentTool(activity) instanceof SubtitleToolView) {
            ((SubtitleToolView) MergeVideoAndImageActivity.currentTool(activity)).setEditToolBarPaddingBottom(
                0);
        }
    }

    @Override
    public void applyKeyboardPadding(SubtitleToolView trimToolView) {
        InputMethodManager imm = (InputMethodManager)
            MergeVideoAndImageActivity.getEditorView(activity).getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The height stays 0 when the input method service is missing or the reflective lookup
        // throws, which leaves the toolbar unpadded.
        int keyboardHeight = 0;
        if (imm != null) {
            try {
                // getInputMethodWindowVisibleHeight is not public API, so it is looked up and made
                // accessible by reflection. Each failure type is printed and then swallowed.
                Class clazz = imm.getClass();
                Method method = clazz.getDeclaredMethod("getInputMethodWindowVisibleHeight");
                method.setAccessible(true);
                keyboardHeight = (int) method.invoke(imm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Padding is applied to the view passed in rather than to the activity's current tool, and
        // it is set before pauseEditing runs.
        trimToolView.setEditToolBarPaddingBottom(keyboardHeight);
        trimToolView.pauseEditing();
    }
}
