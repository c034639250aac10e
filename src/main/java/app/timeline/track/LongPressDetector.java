/*
 * Classifies one gesture as a long press or a drag from the stream of touch events, with the
 * controller feeding it each event and reading its two public flags. A down records position and
 * time. Later moves set longPressed once the timeout has passed, or dragging once the finger
 * leaves the touch slop, and whichever is set first wins because later moves return early. Up or
 * cancel clears dragging and the down time, while longPressed stays set until the next down.
 */
package app.timeline.track;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.media.bytes.VibratorCallback;

import java.util.concurrent.TimeUnit;

public class LongPressDetector {

    public long longPressTimeout = 500L;

    public int downX;
    public int downY;
    public long downTime = 0L;

    public boolean dragging;
    public boolean longPressed;

    public void handleTouch(Context context, MotionEvent ev) {
        // Slop is the platform's density-scaled distance, reread on every event.
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int curX = (int) ev.getX();
        int curY = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                downTime = System.currentTimeMillis();
                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || longPressed) {
                    break;
                }
                // Time is checked before distance, so a move that is both late and far counts as a
                // long press: down at 0 ms, then a move at 520 ms and 40 px away sets longPressed
                // because 520 >= 500.
                if (System.currentTimeMillis() - downTime >= longPressTimeout) {
                    longPressed = true;
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);
                    // After the first 100 ms vibration, an RxJava timer hands the same vibrator to
                    // VibratorCallback 100 ms later.
                    io.reactivex.Observable.timer(100L, TimeUnit.MILLISECONDS).subscribe(new VibratorCallback(vibrator));
                } else if (Math.abs(downX - curX) > touchSlop || Math.abs(downY - curY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                downTime = 0L;
                break;
            default:
                break;
        }
    }
}
