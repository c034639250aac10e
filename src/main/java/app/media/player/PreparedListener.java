/*
 * Runs when asynchronous preparation ends. With autoPlay on, it starts playback only if the player
 * is still PREPARED, so a request replaced by stop or by an earlier failure is not started. It
 * then moves the state and the picker's selected item to PLAYING and refreshes that row. With
 * autoPlay off, it only reports success to the result listener.
 */
package app.media.player;

import android.media.MediaPlayer;

import app.media.files.MusicPickerCallbackImpl;
import app.media.loader.AudioInfo;

import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

public class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final AudioPlayer player;

    public PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player.autoPlay) {
            if (player.state == AudioPlayer.PlayerState.PREPARED) {
                try {
                    // It goes through player.mediaPlayer rather than mp; both are the player that
                    // play created.
                    player.mediaPlayer.start();
                    player.state = AudioPlayer.PlayerState.PLAYING;
                    if (player.pickerCallback != null) {
                        MusicPickerCallbackImpl pckCallback = (MusicPickerCallbackImpl)player.pickerCallback;
                        if (MusicPickerActivity.getSelectedMusic(pckCallback.activity) != null) {
                            MusicPickerActivity.getSelectedMusic(pckCallback.activity).playState = AudioInfo.PlayState.PLAYING;
                            MusicPickerActivity.refreshItemForSource(pckCallback.activity, MusicPickerActivity.getGroupIndex(pckCallback.activity), MusicPickerActivity.getItemIndex(pckCallback.activity));
                        }
                    }
                } catch(IllegalStateException e) {
                    // A start that throws is reported as code 5, which sets ERROR and clears the
                    // picker selection.
                    player.reportError("ERROR_START_ILLEGALSTATE", 5);
                }
            }
        } else {
            if (player.listener != null) {
                player.listener.onResult(true, "");
            }
        }
    }
}
