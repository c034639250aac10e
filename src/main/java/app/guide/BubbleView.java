package app.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Full-screen container of the guide's bubbles; the back key closes the guide through onDismiss.
 */
public class BubbleView extends FrameLayout {
    public Runnable onDismiss;

    public BubbleView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && onDismiss != null) {
                onDismiss.run();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
