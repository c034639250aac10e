/*
 * Handles the negative button of a play-music dialog: it closes the dialog and shows a short toast
 * saying playback was cancelled.
 */
package app.media.files;

import app.media.bytes.MediaUtils;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class MusicPlayCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The activity argument is not stored, because the click uses no activity state.
	 */
	public MusicPlayCancelListener(MusicPickerActivity activity) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MediaUtils.showShortToast(R.string.vids_play_music_cancel);
	}
}
