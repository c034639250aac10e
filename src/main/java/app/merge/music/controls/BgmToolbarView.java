/*
 * Toolbar for editing one background-music track. bind loads the track's path, volumes, loop flag
 * and picked range into the sliders and the range picker, then prepares a BgmPlayer for preview on
 * a separate thread. Preview plays the picked range with that player while the editor's video
 * player runs alongside it. Confirm turns the picker range and the slider values into a segment on
 * the editor's track bar, creating one when the track id is negative and updating it otherwise,
 * then releases the player. bind has to run before any click or loop toggle, because those use
 * player directly.
 */
package app.merge.music.controls;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.storage.task.ThreadUtils;
import app.editor.export.MergeSeekListener;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.timeline.track.Segment;
import app.video.music.model.MusicTrack;
import player.bgm.BgmPlayer;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class BgmToolbarView extends ConstraintLayout implements View.OnClickListener {
    public BGMRangePickView rangePickView;
    public SeekBar musicSeekBar;
    public SeekBar audioSeekBar;
    public CheckBox loopCheckBox;
    public ImageView deleteButton;
    public ImageView confirmButton;
    public TextView previewView;
    public Context context;

    public View audioContainer;
    public String dataSource;
    /**
     * Both volumes are kept on the slider scale, where progress / 100 gives 0 to 2; values sent to
     * the preview player are halved first.
     */
    public float musicVolume;
    public float audioVolume;
    public boolean loop;
    public boolean hasAudio;
    public MusicTrack clip;
    /**
     * Cast to MusicEditCallback wherever it is used; when it is null, the editor-side updates are
     * skipped but the local player still runs.
     */
    public BgmToolbarCallback callback;

    public interface BgmToolbarCallback {
    }

    public BgmPlayer player;

    public BgmToolbarView(Context context) {
        super(context, null, 0);
        this.context = context;
        View.inflate(this.context, R.layout.vids_merge_bgm_toolbar_layout, this);
        deleteButton = (ImageView) findViewById(R.id.merge_bgm_toolbar_delete);
        confirmButton = (ImageView) findViewById(R.id.merge_bgm_toolbar_confirm);
        rangePickView = (BGMRangePickView) findViewById(R.id.merge_bgm_toolbar_range_pick);
        musicSeekBar = (SeekBar) findViewById(R.id.merge_bgm_toolbar_music_seek_bar);
        audioContainer = findViewById(R.id.merge_bgm_toolbar_audio_container);
        audioSeekBar = (SeekBar) findViewById(R.id.merge_bgm_toolbar_audio_seek_bar);
        loopCheckBox = (CheckBox) findViewById(R.id.merge_bgm_toolbar_checkbox);
        previewView = (TextView) findViewById(R.id.merge_bgm_toolbar_preview);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        // The listener writes the player's loop flag, so toggling has to follow bind; bind creates
        // the player before its own setChecked call.
        loopCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            loop = isChecked;
            player.loop = isChecked;
        });
    }


    /**
     * Copies the track's settings into the fields and widgets, then prepares playback on a new
     * thread.
     */
    public void bind(float audioVolume, boolean hasAudio, MusicTrack clip, BgmToolbarCallback callback) {
        this.clip = clip;
        this.audioVolume = audioVolume;
        this.hasAudio = hasAudio;
        this.dataSource = clip.musicPath;
        this.musicVolume = clip.musicVolume;
        this.loop = clip.looper;
        this.callback = callback;

        this.player = new BgmPlayer();
        // The player gets half the stored value, so a track volume of 1.0 plays at 0.5, the same
        // result as halve.
        player.setVolume(musicVolume / 2);
        player.loop = loop;
        // On completion the player pauses, and the range picker and preview label are re-enabled
        // through runOnMainThread, because views must be touched on the main thread.
        player.onCompleteListener = _player -> {
            if (player.isPlaying()) {
                player.pause();
            }
            ThreadUtils.runOnMainThread(() -> {
                rangePickView.setEnabled(true);
                previewView.setEnabled(true);
            });
        };
        // A maximum of 200 lets the slider reach twice the base volume; a musicVolume of 0.8 sets
        // progress 80.
        musicSeekBar.setMax(200);
        musicSeekBar.setProgress((int) (musicVolume * 100));
        musicSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        audioSeekBar.setMax(200);
        audioSeekBar.setProgress((int) (this.audioVolume * 100));
        audioSeekBar.setOnSeekBarChangeListener(new AudioVolumeSeekListener(this));
        // The audio slider is hidden when there is no original audio, and confirm then keeps the
        // audioVolume passed to bind.
        audioContainer.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        rangePickView.setDataSource(dataSource);
        rangePickView.setAudioVolume(musicVolume / 2);
        // The track's start and end times are cast to int milliseconds for the picker.
        rangePickView.setRange(new Pair<>((int) clip.musicStartTime, (int) clip.musicEndTime));
        loopCheckBox.setChecked(loop);

        // The path, range and volume are set and prepare is called off the main thread. If prepare
        // returns false, the main thread removes the selected track from the editor, shows an
        // error toast and calls releasePlayer, which also resets the editor's player view.
        new Thread(() -> {
            player.setPath(dataSource);
            // Reads the range that setRange put into the picker above.
            player.setRange(rangePickView.getRange());
            player.setVolume(musicVolume / 2);
            if (!player.prepare()) {
                ThreadUtils.runOnMainThread(() -> {
                    if (this.callback != null) {
                        MusicEditCallback musicEditCallback = (MusicEditCallback) this.callback;
                        BgmToolView.removeMusic(musicEditCallback.view, musicEditCallback.view.selectedTrackId);
                        MediaUtils.showShortToast(R.string.vids_play_audio_error);
                    }
                    releasePlayer();
                });
            }
        }, "BGM Thread").start();
    }


    /**
     * Releases the preview player. With a callback, it also resets the editor's player view
     * through its MergeSeekListener and clears the editor's volume panel. Called after delete,
     * after confirm and after a failed prepare.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
        }
        if (callback != null) {
            MusicEditCallback musicEditCallback = (MusicEditCallback) BgmToolbarView.this.callback;
            MergeSeekListener callback = (MergeSeekListener) musicEditCallback.view.callback;
            // view.callback must be a MergeSeekListener.
            callback.resetPlayerView();
            BgmToolView.setVolumePanel(musicEditCallback.view, null);
        }
    }

    /**
     * Stops a running preview: it pauses the player, unlocks the range picker, restores the
     * Preview label, and pauses the editor's video, seeking it to clip.positionLeft cast to int.
     * It does nothing when no preview is playing or when bind has not run.
     */
    public void pausePreview() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            rangePickView.setEnabled(true);
            previewView.setText(R.string.vids_common_preview);
            if (BgmToolbarView.this.callback != null) {
                long position = clip.positionLeft;
                MusicEditCallback musicEditCallback = (MusicEditCallback) BgmToolbarView.this.callback;
                musicEditCallback.view.mediaPlayer.pause();
                musicEditCallback.view.mediaPlayer.seekTo((int) position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            // The preview is stopped first, so the editor's video is paused and repositioned
            // before the track is removed.
            pausePreview();
            if (callback != null) {
                MusicEditCallback musicEditCallback = (MusicEditCallback) callback;
                BgmToolView.removeMusic(musicEditCallback.view, musicEditCallback.view.selectedTrackId);
                Bundle args = new Bundle();
                args.putString("page", "merge_add_bgm_dialog");
                args.putString("btn", "delete");
                MediaUtils.reportEvent("click", args);
                musicEditCallback.view.trackBar.updateSelection(true);
            }
            releasePlayer();
        } else if (v == confirmButton) {
            pausePreview();
            Pair<Integer, Integer> range = rangePickView.getRange();
            // A range width of zero or less is refused with a toast. The toolbar stays open and
            // the player is kept.
            if (range.second - range.first <= 0) {
                MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_music_duration_limit_prompt);
                return;
            }
            // Without original audio the slider is hidden, so audioVolume keeps the value it was
            // bound with.
            if (hasAudio) {
                audioVolume = audioSeekBar.getProgress() / 100f;
            }
            // Slider progress 150 stores a musicVolume of 1.5.
            musicVolume = musicSeekBar.getProgress() / 100f;

            if (callback != null) {
                float audioVolume = this.audioVolume;
                float musicVolume = this.musicVolume;
                int isLoop = loop ? 1 : 0;
                long originMusicDuration = rangePickView.getMusicDurationMs();
                MusicEditCallback musicEditCallback = (MusicEditCallback) callback;
                // The stored audioVolume, on the 0 to 2 scale, becomes the editor's last volume,
                // which is then applied to the clips.
                BgmToolView.setLastVolume(musicEditCallback.view, audioVolume);
                BgmToolView.setClipsVolume(musicEditCallback.view, BgmToolView.getLastVolume(musicEditCallback.view));
                MusicTrack musicTrack = musicEditCallback.track;
                long id = musicTrack.id;
                int trackPositionLeft = (int) musicTrack.positionLeft;
                int duration = range.second - range.first;
                int rangeRight = trackPositionLeft + duration;
                // Worked example: positionLeft 1000 and range 2000..5000 give duration 3000 and
                // rangeRight 4000. If the next track starts at 3500, nextSpan is 2500 and right is
                // 3500 whether or not the track loops. If the next track starts at 6000, right is
                // 4000 without loop and 6000 with loop.
                int nextSpan = BgmToolView.getNextTrackStart(musicEditCallback.view, trackPositionLeft) - trackPositionLeft;
                // A looping track fills the gap up to the next track; otherwise it also ends with the picked range
                int right = isLoop == 1 ? nextSpan + trackPositionLeft : Math.min(rangeRight, nextSpan + trackPositionLeft);
                // A negative id marks a track that is not yet on the track bar. A segment is added
                // at the current time, and if that add returns a negative id the player is
                // released and nothing else changes. An existing track instead has its segment
                // range and music entry updated in place.
                if (id < 0) {
                    long newId = musicEditCallback.view.trackBar.addPieceAtCurrentTime(2000);
                    if (newId < 0) {
                        releasePlayer();
                        return;
                    }
                    musicEditCallback.view.trackBar.setSegmentText(newId, musicTrack.musicName);
                    musicEditCallback.view.trackBar.updateSegmentRange(newId, trackPositionLeft, right);
                    musicEditCallback.view.trackBar.updateSelection(false);


                    // The new segment's layer is passed to addMusic together with the range,
                    // volume, position and loop flag.
                    Segment segment = musicEditCallback.view.trackBar.findSegmentById(newId);

                    BgmToolView.addMusic(musicEditCallback.view, newId, musicTrack.musicPath, musicTrack.musicName, range.first, range.second, musicVolume, trackPositionLeft, right, isLoop ==
                            1, segment.layer);
                    // The new id becomes the editor's selected track.
                    BgmToolView.setSelectedTrackId(musicEditCallback.view, newId);
                } else {
                    musicEditCallback.view.trackBar.updateSegmentRange(id, trackPositionLeft, right);
                    musicEditCallback.view.trackBar.updateSelection(false);
                    BgmToolView.updateMusic(musicEditCallback.view, id, range.first, range.second, trackPositionLeft, right, musicVolume, isLoop == 1);
                }
                // Flags for the click event. isCutOriMusic is 1 when the range trims either end of
                // the source, so a range of 0..duration gives 0. isEdit is 1 for an existing
                // track. The two volume flags compare the callback's startValue and endValue with
                // the confirmed volumes.
                int isCutOriMusic = range.first > 0 || range.second < originMusicDuration ? 1 : 0;
                int isEdit = id >= 0 ? 1 : 0;
                int isAdjustMusicVolume = (musicEditCallback.startValue == musicVolume) ? 1 : 0;
                int isAdjustAudioVolume = (musicEditCallback.endValue == audioVolume) ? 1 : 0;
                Bundle args = CommonUtils.bundleOf("page", "merge_add_bgm_dialog", "btn", "confirm");
                args.putInt("isLoop", isLoop);
                args.putInt("isCutOriMusic", isCutOriMusic);
                args.putInt("isEdit", isEdit);
                args.putInt("isAdjustMusicVolume", isAdjustMusicVolume);
                args.putInt("isAdjustAudioVolume", isAdjustAudioVolume);
                MediaUtils.reportEvent("click", args);
            }
            // Runs after both branches and also when callback is null, so every confirm that
            // passes the range check ends the preview player; a failed segment add releases it
            // earlier and returns.
            releasePlayer();

        } else if (v == previewView) {
            // Preview toggles between start and stop, and it uses player directly, so bind must
            // have run.
            if (player.isPlaying()) {
                pausePreview();
            } else {
                // The range is read again so that picker edits made since the last preview take
                // effect, and the player seeks to 0 before starting.
                player.setRange(rangePickView.getRange());
                player.seekTo(0);
                player.start();
                // The picker stays locked while playing; pausePreview and the completion listener
                // unlock it.
                rangePickView.setEnabled(false);
                previewView.setText(R.string.vids_common_stop);
                if (callback != null) {
                    MusicEditCallback musicEditCallback = (MusicEditCallback) callback;
                    // Editor clips play at half the audio slider value while the editor's video
                    // plays, so progress 120 gives 0.6.
                    BgmToolView.setClipsVolume(musicEditCallback.view, audioSeekBar.getProgress() / 100.0f / 2);
                    musicEditCallback.view.mediaPlayer.play();
                }
                CommonUtils.reportEvent("page", "merge_add_bgm_dialog", "btn", "preview", "click");
            }
        }
    }

    /**
     * These static helpers let the listener classes read fields and call halve through a passed
     * instance.
     */
    public static float halveVolume(BgmToolbarView view, float volume) {
        return view.halve(volume);
    }

    public static BgmPlayer getPlayer(BgmToolbarView view) {
        return view.player;
    }

    public static BGMRangePickView getRangePickView(BgmToolbarView view) {
        return view.rangePickView;
    }

    public static BgmToolbarCallback getCallback(BgmToolbarView view) {
        return view.callback;
    }

    /**
     * Halves a slider-scale volume, turning 0..2 into 0..1.
     */
    public final float halve(float volume) {
        return volume / 2;
    }

    /**
     * Releases the player when the toolbar leaves the window; unlike releasePlayer, it does not
     * touch editor state.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
        }
    }
}
