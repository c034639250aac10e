/*
 * Dispatches a controller's Handler messages: MSG_UPDATE refreshes progress and re-posts itself,
 * while MSG_HIDE fades the controller out if visible.
 */
package app.player.listeners;

import android.os.Handler;
import android.os.Message;

public class ControllerHandlerCallback implements Handler.Callback {
    public final BaseMediaController controller;
    public ControllerHandlerCallback(BaseMediaController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BaseMediaController.MSG_UPDATE:
                controller.updateProgress();
                // The loop ends once seeking starts or playback stops; the next showFor starts it
                // again.
                if (!controller.seeking && controller.isPlaying()) {
                    controller.handler.sendEmptyMessageDelayed(BaseMediaController.MSG_UPDATE, controller.getUpdatePlayTime());
                }
                break;
            case BaseMediaController.MSG_HIDE:
                controller.hideIfVisible();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
