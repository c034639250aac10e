/*
 * Implements the audio player's picker callback for one MusicPickerActivity; it declares no
 * methods of its own and only keeps the activity reference.
 */
package app.media.files;

import app.media.player.AudioPlayer;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class MusicPickerCallbackImpl implements AudioPlayer.PickerCallback {

	public final MusicPickerActivity activity;

	public MusicPickerCallbackImpl(MusicPickerActivity activity) {
		this.activity = activity;
	}
}
