/*
 * Drives a repeating progress poll on a looper thread: each message's what names a callback in the
 * owner's registry, and while that callback's view is still playing, the handler posts the
 * player's position and duration to the view and re-sends the same message after the callback's
 * delay. Once playback stops, the chain ends and pending messages for that id are dropped.
 */
package app.media.codec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.merge.music.controls.RangeLayoutParams;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class CallbackHandler extends Handler {
  public final CallbackRegistry owner;

  public CallbackHandler(CallbackRegistry owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    int callbackId = msg.what;
    CallbackRegistry.Callback callback;
    // The registry map is read under its own lock so that callbacks registered or removed on other
    // threads are seen consistently here.
    synchronized (owner.callbacks) {
      callback = owner.callbacks.get(callbackId);
    }
    if (callback == null) {
      return;
    }
    Object data = msg.obj;
    boolean currentTimeEnd = true;
    // Every registered callback is assumed to be a RangeLayoutParams; any other Callback type
    // makes this cast throw.
    if (BGMRangePickView.isPlayingFor(((RangeLayoutParams) callback).view)) {
      int curMS = BGMRangePickView.getAudioPlayer(((RangeLayoutParams)callback).view) != null ? BGMRangePickView.getAudioPlayer(((RangeLayoutParams)callback).view).currentPositionMs : 0;
      int totalMS = BGMRangePickView.getAudioPlayer(((RangeLayoutParams)callback).view) != null ? BGMRangePickView.getAudioPlayer(((RangeLayoutParams)callback).view).durationMs : 0;
      BGMRangePickView.postProgressFor(((RangeLayoutParams)callback).view, curMS, totalMS, false);
      currentTimeEnd = false;
    }
    if (currentTimeEnd) {
      removeMessages(callbackId);
    } else {
      Message newMsg = Message.obtain();
      newMsg.what = callbackId;
      newMsg.obj = data;
      sendMessageDelayed(newMsg, callback.delayMillis);
    }
  }
}
