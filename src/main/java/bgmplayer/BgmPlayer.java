/*
 * Keeps one underlying player.bgm.BgmPlayer matched to the music track that covers a timeline
 * position. seekTo finds that track and keeps the current player when the track's id, file, name
 * and range are unchanged, updating only volume and loop. Otherwise it releases the player and
 * prepares a new one for a private copy of the track. state records the outcome, and stop returns
 * to STOPED with neither player nor current track.
 */
package bgmplayer;

import android.text.TextUtils;

import app.util.Logger;
import app.video.music.model.MusicTrack;
import player.bgm.BgmPlayer.OnErrorListener;

import java.util.List;

public class BgmPlayer {

    public enum State {IDLE, PREPARED, PLAYING, PAUSED, STOPED, ERROR}

    public player.bgm.BgmPlayer mediaPlayer;
    /**
     * Starts as STOPED; IDLE holds only between creating a player and preparing it.
     */
    public State state = State.STOPED;
    public List<MusicTrack> tracks;
    public MusicTrack currentTrack; //当前 music Track
    public OnErrorListener errorListener;

    /**
     * 按播放位置查找所在的音乐片段，并据此更新播放器
     */
    public final void seekTo(int value) {
        // A missing or empty track list releases any player.
        if (tracks == null || tracks.size() == 0) {
            stop();
            return;
        }
        MusicTrack trackItem = null;
        for (MusicTrack item : tracks) {
            if (item != null) {
                // Both bounds are inclusive and the first match in list order wins, so where
                // tracks overlap the earlier listed one is used.
                if (value >= item.positionLeft && value <= item.positionRight) {
                    trackItem = item;
                    break;
                }
            }
        }
        // Volume and loop are not compared, so changing only those takes the update branch instead
        // of rebuilding the player.
        boolean match = currentTrack != null && trackItem != null && currentTrack.id == trackItem.id
                && TextUtils.equals(currentTrack.musicPath, trackItem.musicPath)
                && TextUtils.equals(currentTrack.musicName, trackItem.musicName)
                && currentTrack.musicStartTime == trackItem.musicStartTime
                && currentTrack.musicEndTime == trackItem.musicEndTime;
        if (!match) {
            // After stop the player is null, so a new one is built whenever the found track has a
            // path. A position outside every track, or a track without a path, leaves everything
            // stopped.
            stop();

            //copy
            if (trackItem != null && trackItem.musicPath != null) {
                // currentTrack is a separate object, so later edits to the listed track are only
                // noticed at the next seekTo comparison.
                MusicTrack trackItemCopy = new MusicTrack();
                trackItemCopy.copyFrom(trackItem);
                currentTrack = trackItemCopy;

                if (mediaPlayer == null) {
                    MusicTrack start = currentTrack;

                    mediaPlayer = new player.bgm.BgmPlayer();
                    mediaPlayer.setPath(start.musicPath);
                    mediaPlayer.onErrorListener = new PlayerErrorRelay(this);
                    mediaPlayer.setRange((int) start.musicStartTime, (int) start.musicEndTime);
                    state = State.IDLE;

                    // Player volume is half the track value: a musicVolume of 1.0 gives 0.5.
                    MusicTrack item = currentTrack;
                    //set info
                    if (mediaPlayer != null) {
                        //调整音量
                        mediaPlayer.setVolume(item.musicVolume / 2.0f);
                        //是否循环播放
                        mediaPlayer.loop = item.looper;
                    }

                    // A failed prepare goes through stop, leaving state STOPED and no player.
                    boolean ret = mediaPlayer.prepare();
                    if (!ret) {
                        stop();
                    } else {
                        state = State.PREPARED;
                    }
                }

            }
        } else { //update
            // The matching track's current values are copied in, so volume and loop edits reach
            // the running player without reopening the file.
            currentTrack.copyFrom(trackItem);
            Logger.debug("VideoEditBGMPlayer", "update music info..");

            MusicTrack item = currentTrack;
            //set info
            if (mediaPlayer != null) {
                //调整音量
                mediaPlayer.setVolume(item.musicVolume / 2.0f);
                //是否循环播放
                mediaPlayer.loop = item.looper;
            }
        }
    }

    public void pause() {
        // Pause only works from PLAYING; in any other state it only logs and leaves state as it
        // is.
        if (mediaPlayer != null && state == State.PLAYING) {
            mediaPlayer.pause();
            state = State.PAUSED;
        } else {
            Logger.debug("VideoEditBGMPlayer", "Failed to pause,BGMPlayer state is not PLAYING!");
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // The player is released first, then dropped, so the next seekTo has to build a fresh
            // one.
            mediaPlayer.release();
        }
        this.state = State.STOPED;
        this.mediaPlayer = null;
        currentTrack = null;
    }
}
