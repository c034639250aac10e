/*
 * Handles the positive button of a music download dialog that was built for one list entry. It
 * marks the picker as visible in shared state, closes the dialog, starts preparing music for the
 * stored entry and then logs an analytics event.
 */
package app.media.files;

import android.content.DialogInterface;

import app.media.loader.AudioInfo;
import media.picker.MusicPickerState;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class MusicDownloadOkListener implements DialogInterface.OnClickListener {

	public final MusicPickerActivity activity;
	/**
	 * position, id and callback are fixed at construction, so the click always acts on the entry
	 * the dialog was opened for.
	 */
	public final int position;
	public final int id;
	public final AudioInfo callback;

	public MusicDownloadOkListener(MusicPickerActivity activity, int position, int id, AudioInfo callback) {
		this.activity = activity;
		this.position = position;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MusicPickerState.pickerVisible = true;
		dialog.dismiss();
		MusicPickerActivity.prepareMusicFor(this.activity, this.position, id, callback);
		// The event carries no extra parameters.
		MusicPickerActivity.logEventFor(this.activity, "musicdown_nowifi_ok", null);
	}
}
