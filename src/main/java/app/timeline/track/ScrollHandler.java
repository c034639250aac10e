/*
 * Runs on the controller's looper. Message 100 forms a loop: each tick scrolls the bar by
 * scrollStep, shifts lastTouchX, repeats the move or resize and reposts itself after 20 ms until
 * the controller removes it. Message 200 is a one-shot scroll by arg2.
 */
package app.timeline.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that keeps scrolling the bar while a segment is held near its edges (what 100),
 * and forwards the scroll offsets of a plain drag to the bar (what 200).
 */
public class ScrollHandler extends Handler {

    public final MultiTrackController controller;

    public ScrollHandler(MultiTrackController controller, Looper myLooper) {
        super(myLooper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            // Queued ticks from repeated move events are removed so that only one loop runs.
            removeMessages(100);
            int deltaX = 0;
            if (msg.arg1 == 1) {
                deltaX = -controller.scrollStep;
            } else if (msg.arg1 == 2) {
                deltaX = controller.scrollStep;
            }
            controller.bar.scrollHorizontalBy(deltaX);
            // With scrollStep 12 and arg1 1, the bar scrolls -12 and lastTouchX drops by 12, so
            // the edit is recomputed 12 px further left.
            controller.lastTouchX += deltaX;

            if (msg.arg2 == 10) {
                controller.moveSegment(controller.lastTouchX, false);
            } else if (msg.arg2 == 20) {
                controller.resizeSegment(controller.lastTouchX, false);
            }

            // A fresh message is needed because the looper recycles the handled one.
            Message next = Message.obtain();
            next.what = 100;
            next.arg1 = msg.arg1;
            next.arg2 = msg.arg2;
            sendMessageDelayed(next, 20);
        } else if (msg.what == 200) {
            if (msg.arg1 == 30) {
                controller.bar.scrollHorizontalBy(msg.arg2);
            } else if (msg.arg1 == 40) {
                controller.bar.scrollVerticalBy(msg.arg2);
            }
        }
    }
}
