/*
 * Broadcast receiver that sets the music picker's title. For the action
 * com.videocreator.action.SET_TITLE, it copies the standard title extra into the TextView taken
 * from the activity. Any other action is only logged.
 */
package app.media.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class TitleReceiver extends BroadcastReceiver {

	public final MusicPickerActivity activity;

	public TitleReceiver(MusicPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored without logging.
		if (intent != null) {
			String action = intent.getAction();
			Logger.debug("MusicPickerActivity", "action:" + action);
			// TextUtils.equals returns false when the action is null, so an intent without an
			// action changes nothing.
			if (TextUtils.equals(action, "com.videocreator.action.SET_TITLE")) {
				// If the extra is missing, title is null, and TextView shows empty text.
				String title = intent.getStringExtra("android.intent.extra.TITLE");
				TextView textView = MusicPickerActivity.getTitleView(this.activity);
				textView.setText(title);
			}
		}
	}
}
