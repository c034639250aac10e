/*
 * Passes MediaPlayer errors to reportError as code 9 with the message "what_extra"; returning true
 * marks the error as handled, so OnCompletionListener is not called.
 */
package app.media.player;

import android.media.MediaPlayer;

public class ErrorListener implements MediaPlayer.OnErrorListener {

    public final AudioPlayer player;

    public ErrorListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.dataSource = null;
        player.reportError(what+"_"+extra, 9);
        return true;
    }
}
