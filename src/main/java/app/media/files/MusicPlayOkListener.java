/*
 * Handles the positive button of a play-music dialog that was built for one list entry. It marks
 * the picker as visible in shared state, starts playing the stored entry, closes the dialog and
 * logs an analytics event.
 */
package app.media.files;

import android.content.DialogInterface;

import app.media.loader.AudioInfo;
import media.picker.MusicPickerState;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class MusicPlayOkListener implements DialogInterface.OnClickListener {

	public final MusicPickerActivity activity;
	public final int position;
	public final int id;
	public final AudioInfo callback;

	public MusicPlayOkListener(MusicPickerActivity activity, int position, int id, AudioInfo callback) {
		this.activity = activity;
		this.position = position;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MusicPickerState.pickerVisible = true;
		// Playback is started before the dialog is dismissed, which is the reverse of the order
		// used by the download listener.
		MusicPickerActivity.playMusicFor(this.activity, this.position, this.id, this.callback);
		dialog.dismiss();
		MusicPickerActivity.logEventFor(activity, "musicplay_nowifi_ok", null);
	}
}
