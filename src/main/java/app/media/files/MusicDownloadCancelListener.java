/*
 * Handles the negative button of a music download dialog: it clears the picker activity's
 * downloading flag, closes the dialog and shows a short toast saying the download was cancelled.
 */
package app.media.files;

import app.media.bytes.MediaUtils;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class MusicDownloadCancelListener implements DialogInterface.OnClickListener {

	public final MusicPickerActivity activity;

	public MusicDownloadCancelListener(MusicPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is reset through a static accessor on the activity, before the dialog closes.
		MusicPickerActivity.setDownloading(this.activity, false);
		dialog.dismiss();
		MediaUtils.showShortToast(R.string.vids_download_music_cancel);
	}
}
