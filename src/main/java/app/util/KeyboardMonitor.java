package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.caption.editor.SubtitleToolView;

/**
 * Watches a window's root view for the soft keyboard opening and closing (the visible part of
 * the window shrinking by more than a quarter of its height). When it opens over a subtitle tool
 * on screen, the listener pads that tool; when it closes, the listener is told.
 * The owner adds {@link #layoutListener} to the root view's ViewTreeObserver and removes it again.
 */
public class KeyboardMonitor {

    public interface KeyboardListener {
        void onKeyboardHidden();

        void applyKeyboardPadding(SubtitleToolView subtitleTool);
    }

    public final View rootView;
    public KeyboardListener listener;
    /** Height of the keyboard last seen; 0 while hidden. */
    public int lastHeight;
    /** Orientation the heights were measured in; a change starts over. */
    public int orientation;

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onLayout();
        }
    };

    public KeyboardMonitor(View rootView) {
        this.rootView = rootView;
    }

    private void onLayout() {
        int currentOrientation = rootView.getResources().getConfiguration().orientation;
        if (currentOrientation != orientation) {
            orientation = currentOrientation;
            lastHeight = 0;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        boolean shown = keyboardHeight > rootHeight / 4;
        if (shown && keyboardHeight != lastHeight) {
            lastHeight = keyboardHeight;
            SubtitleToolView tool = findShown(rootView);
            if (listener != null && tool != null) {
                listener.applyKeyboardPadding(tool);
            }
        } else if (!shown && lastHeight != 0) {
            lastHeight = 0;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private static SubtitleToolView findShown(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof SubtitleToolView) return (SubtitleToolView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SubtitleToolView found = findShown(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
