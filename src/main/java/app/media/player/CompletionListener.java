/*
 * Handles the end of playback. It clears the player's dataSource, so isPlayingOrPrepared no longer
 * matches the finished source, and sets the state to COMPLETED. It then marks the picker's
 * selected item STOPPED, refreshes its row and clears the selection, as AudioPlayer.stop does.
 */
package app.media.player;

import android.media.MediaPlayer;

import app.media.files.MusicPickerCallbackImpl;
import app.media.loader.AudioInfo;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class CompletionListener implements MediaPlayer.OnCompletionListener {

    public final AudioPlayer player;

    public CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.dataSource = null;
        player.state = AudioPlayer.PlayerState.COMPLETED;
        // The picker is updated only when a callback is set and an item is still selected.
        if (player.pickerCallback != null) {
            MusicPickerCallbackImpl pckCallback = (MusicPickerCallbackImpl)player.pickerCallback;
            if (MusicPickerActivity.getSelectedMusic(pckCallback.activity) != null) {
                MusicPickerActivity.getSelectedMusic(pckCallback.activity).playState = AudioInfo.PlayState.STOPPED;
                MusicPickerActivity.refreshItemForSource(pckCallback.activity, MusicPickerActivity.getGroupIndex(pckCallback.activity), MusicPickerActivity.getItemIndex(pckCallback.activity));
                MusicPickerActivity.setSelectedMusic(pckCallback.activity, null);
            }
        }
    }
}
