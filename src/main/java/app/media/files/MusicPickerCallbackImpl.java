package app.media.files;

import app.video.editor.core.media.files.panel.MusicPickerPanel;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

/**
 * Keeps the picker activity for the panel callback; it declares no methods of its own.
 */
public class MusicPickerCallbackImpl implements MusicPickerPanel.PickerCallback {

	public final MusicPickerActivity activity;

	public MusicPickerCallbackImpl(MusicPickerActivity activity) {
		this.activity = activity;
	}
}
