package app.media.bytes;

import android.os.Vibrator;

import io.reactivex.functions.Consumer;

/**
 * Stops the long-press vibration when the timer LongPressDetector starts fires.
 */
public class VibratorCallback implements Consumer<Long> {
    public Vibrator vibrator;

    public VibratorCallback(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void accept(Long tick) {
        vibrator.cancel();
    }
}
