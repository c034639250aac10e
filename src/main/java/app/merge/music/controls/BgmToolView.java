/*
 * Drives the background-music editing panel over a merge timeline. bind() takes a source Timeline
 * and works on the copy returned by its copy() method, held in bgmPlayer. It sizes the multi-track
 * bar from the summed clip durations and places one piece per music track. Track bar listeners
 * keep the cursor text, playback position and selected track id in step. The add button either
 * opens a music picker, whose result arrives in onActivityResult, or opens a BgmToolbarView panel
 * through editTrack. On close, applyChanges pushes the copy into the activity's edit controller if
 * it differs from the source, and finishEditing restores the host screen.
 */
package app.merge.music.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.preview.ThumbnailTimelineView;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.loader.AudioInfo;
import app.media.text.CommonUtils;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeSeekListener;
import app.editor.export.PendingMergeAction;
import app.timeline.track.Piece;
import app.util.Logger;
import app.video.music.model.MusicTrack;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are public and read by the listener classes in this package through the static accessors.
 * bind must run before the close, confirm or track-bar paths fire, because they read bgmPlayer,
 * mediaPlayer and totalDuration.
 */
public class BgmToolView extends ThumbnailTimelineView {
    public MultiTrackBar trackBar;
    /**
     * Working copy made in bind; every add, remove and update in this view goes to its texts and
     * clips, never to musicSource.
     */
    public Timeline bgmPlayer;
    public MergeMediaPlayer mediaPlayer;
    public TextView timeText;
    public TextView rightTimeText;
    public ImageView pointer;
    public View pointerLine;
    public long totalDuration;
    public int position;
    /**
     * Timeline given to bind; it serves only as the baseline that hasUnsavedChanges compares the
     * working copy against.
     */
    public Timeline musicSource;
    public PendingMergeAction editor;

    public interface Callback {
        void resetPlayerView();

        void applyRatio(float nowRatio);
    }

    public Callback callback;
    public BgmToolbarView volumePanel;
    public Context context;
    public ImageView addButton;
    /**
     * Id of the piece under the cursor, or -1 when there is none; the add button uses it to choose
     * between picking new music and editing that track.
     */
    public long selectedTrackId = -1;
    /**
     * Both this and volume are filled by bind from the scale of the last clip.
     */
    public float lastVolume;
    public boolean hasEffect;
    public float volume;

    public BgmToolView(Context ctx) {
        super(ctx, null, 0);
        this.context = ctx;
        inflate(context, R.layout.vids_merge_bgm_tool_layout, this);
        findViewById(R.id.merge_bgm_close).setOnClickListener(v -> confirmClose());
        // Confirm first sorts the tracks and reports the count, then saves and leaves the panel.
        findViewById(R.id.merge_bgm_confirm).setOnClickListener(v -> {
            trackConfirmClick();
            applyChanges();
        });
        trackBar = findViewById(R.id.merge_bgm_multi_track_bar);
        // Thumbnail strip is added to the bar with full width and the snippet background height.
        trackBar.addPictureWall(timelineView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        // Fires as the cursor moves. The player follows only when the flag is set and the time
        // lies inside the timeline. The first changed piece becomes the selection and switches the
        // button to the edit icon; an empty list clears the selection back to -1 and restores the
        // add icon.
        trackBar.setMultiTrackMoveListener((time, changedTracks, b) -> {
            if (b && time <= totalDuration) {
                mediaPlayer.seekTo((int) time);
            }
            if (changedTracks.size() > 0) {
                addButton.setImageResource(R.drawable.vids_merge_edit_icon);
                Piece changedTrack = (Piece) changedTracks.get(0);
                selectedTrackId = changedTrack.segmentId;
            } else {
                addButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
                selectedTrackId = -1;
            }
            timeText.setText(RangeSeekBarContainer.formatTime(time, totalDuration));
        });
        trackBar.setMoveListener(new DragListener(this));
        trackBar.setDragListener(new MoveListener(this));
        // The bar reports whether there is room at the cursor, and updateControls enables or dims
        // the pointer and add button to match.
        trackBar.setSpaceCheckListener(this::updateControls);
        // A tap that is not a drag and reports no free space opens the tapped track's edit panel,
        // pausing rendering first; every tap is reported, whatever the flags.
        trackBar.setSelectListener((item, dragging, spaceEnough) -> {
            if (!dragging && !spaceEnough) {
                long id = ((Piece) item).segmentId;
                if (mediaPlayer != null) {
                    mediaPlayer.pauseRender();
                }
                editTrack(findTrackById(id));
                MergeEventTracker.reportBgmEditClick();
                MergeEventTracker.reportBgmAddShow("piece");
            }
            MergeEventTracker.reportMultiTrackItemClick("function_bgm");
        });
        // These lookups come after the listeners are registered; that works because the listener
        // bodies only run later, once these fields are filled.
        timeText = findViewById(R.id.merge_bgm_time);
        rightTimeText = findViewById(R.id.merge_bgm_right_time);
        pointerLine = findViewById(R.id.merge_bgm_pointer_line);
        pointer = findViewById(R.id.merge_bgm_pointer);
        addButton = findViewById(R.id.merge_bgm_add_btn);
        addButton.setOnClickListener(v -> {
            // With no selection, the music picker opens with request code 1003, which
            // onActivityResult matches; otherwise the selected track goes to the edit panel.
            if (selectedTrackId < 0) {
                Intent intent =new Intent(context, MusicPickerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity)context).startActivityForResult(intent, 1003);
                Bundle eventBundle = new Bundle();
                eventBundle.putString("page", "merge_function_bgm_page");
                eventBundle.putString("btn", "bgm_add");
                MediaUtils.reportEvent("click", eventBundle);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pauseRender();
                }
                editTrack(findTrackById(selectedTrackId));
                MergeEventTracker.reportBgmEditClick();
                MergeEventTracker.reportBgmAddShow("edit");
            }
        });
    }

    /**
     * Writes the edited range, volume, loop flag and position into the working-copy track with
     * this id; an unknown id changes nothing and logs nothing.
     */
    public static void updateMusic(BgmToolView view, long id, int musicStartTime, int musicEndTime,
                                   int positionLeft, int positionRight, float musicVolume, boolean looper) {
        MusicTrack track = view.findTrackById(id);
        if (track != null) {
            track.musicStartTime = musicStartTime;
            track.musicEndTime = musicEndTime;
            track.musicVolume = musicVolume;
            track.looper = looper;
            track.positionLeft = positionLeft;
            track.positionRight = positionRight;
            Logger.debug("BGMToolView", CommonUtils.builder("updateMusic").append(track.toString()).toString());
        }
    }

    /**
     * The piece is removed from the bar and the selection cleared even when no track with this id
     * is in the list.
     */
    public static void removeMusic(BgmToolView view, long id) {
        MusicTrack track = view.findTrackById(id);
        if (track != null) {
            view.bgmPlayer.texts.remove(track);
        }
        view.trackBar.removePiece(id);
        view.selectedTrackId = -1;
        view.addButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
    }

    /**
     * Every clip in the working copy gets the same scale, and the value is passed on to the
     * callback, which has to be a MergeSeekListener.
     */
    public static void setClipsVolume(BgmToolView view, float volume) {
        for (Clip clip : view.bgmPlayer.clips) {
            clip.scale = volume;
        }
        if (view.callback != null) {
            ((MergeSeekListener) view.callback).applyRatio(volume);
        }
    }

    // Start of the first music track after the given time, or the total duration if there is none
    public static int getNextTrackStart(BgmToolView view, int time) {
        // With totalDuration 10000, tracks starting at 2000 and 6000 and time 3000, only 6000 lies
        // after the time, so 6000 is returned; with time 7000 the result is 10000. A start equal
        // to the time does not count.
        long limit = view.totalDuration;
        List<MusicTrack> tracks = view.bgmPlayer.texts;
        if (tracks != null) {
            for (MusicTrack track : tracks) {
                int start = (int) track.positionLeft;
                if (start > time) {
                    limit = Math.min(limit, start);
                }
            }
        }
        return (int) limit;
    }

    /**
     * Static accessors from here down give the listener classes access to the view's fields; each
     * setter returns the value it stores.
     */
    public static long getTotalDuration(BgmToolView view) {
        return view.totalDuration;
    }

    public static long setSelectedTrackId(BgmToolView view, long id) {
        view.selectedTrackId = id;
        return id;
    }

    public static BgmToolbarView setVolumePanel(BgmToolView view, BgmToolbarView panel) {
        view.volumePanel = panel;
        return panel;
    }

    public static void addMusic(BgmToolView view, long id, String musicPath, String musicName, int musicStartTime,
                                int musicEndTime, float musicVolume, int positionLeft, int positionRight,
                                boolean looper, int trackIndex) {
        view.addMusicToList(id, musicPath, musicName, musicStartTime, musicEndTime, musicVolume,
                positionLeft, positionRight, looper, trackIndex);
    }

    public static float setLastVolume(BgmToolView view, float volume) {
        view.lastVolume = volume;
        return volume;
    }

    public static TextView getTimeText(BgmToolView view) {
        return view.timeText;
    }

    public static long getSelectedTrackId(BgmToolView view) {
        return view.selectedTrackId;
    }

    public static MusicTrack findTrack(BgmToolView view, long id) {
        return view.findTrackById(id);
    }

    public static Callback getCallback(BgmToolView view) {
        return view.callback;
    }

    public static int getPosition(BgmToolView view) {
        return view.position;
    }

    public static MergeMediaPlayer getMediaPlayer(BgmToolView view) {
        return view.mediaPlayer;
    }

    public static float getLastVolume(BgmToolView view) {
        return view.lastVolume;
    }

    public static MultiTrackBar getTrackBar(BgmToolView view) {
        return view.trackBar;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Horizontal scrolling of the thumbnail timeline is mirrored on the track bar so pieces
        // stay aligned with frames.
        trackBar.scrollHorizontalBy(dx);
    }

    @Override
    public void resume() {
        setActive(true);
        hideVolumePanel();
    }

    @Override
    public void hide() {
        // The working copy is handed to the pending merge action under the function name and run
        // at once.
        editor.outputName = "function_bgm";
        editor.preparePending(bgmPlayer, 0, 0, this);
        editor.runPending();
    }

    @Override
    public void setItem(Clip item) {
        hideVolumePanel();
    }

    /**
     * Leaves edit mode and restores the player view and activity controls; without a callback
     * nothing happens.
     */
    public final void finishEditing() {
        if (callback != null) {
            MergeSeekListener cb = (MergeSeekListener) callback;
            MergeVideoAndImageActivity.setEditMode(cb.activity, false);
            cb.resetPlayerView();
            MergeVideoAndImageActivity.setControlsVisible(cb.activity, true);
        }
    }

    public final void confirmClose() {
        List<MusicTrack> tracks = bgmPlayer.texts;
        if (tracks != null) {
            // The difference is clamped to -1..1 before the int cast, so large long gaps cannot
            // overflow: starts 5000 and 2000 give 3000, clamped to 1.
            Collections.sort(tracks, (p1, p2) -> (int) Math.max(Math.min(p1.positionLeft - p2.positionLeft, 1), -1));
        }
        // When tracks changed, the user chooses between saving and discarding; discarding leaves
        // the source timeline as it was.
        if (hasUnsavedChanges()) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View customView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(customView, R.id.emoji_title, View.GONE, R.id.emoji_message)).setText(R.string.vids_cut_save_query);
            dialog.setCustomView(customView);
            dialog.setPositiveButton(R.string.vids_common_save, (d, which) -> {
                d.dismiss();
                applyChanges();
                MergeEventTracker.reportBackDialogConfirm("function_bgm");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (d, which) -> {
                d.dismiss();
                finishEditing();
            });
            CommonUtils.showDialog(dialog, true, "function_bgm");
        } else {
            // With no changes, the volume read in bind is applied back to the activity before
            // leaving.
            if (callback != null) {
                MergeVideoAndImageActivity.applyVolume(((MergeSeekListener) callback).activity, this.volume);
            }
            finishEditing();
        }
    }

    @Override
    public void reset() {
        // With no attached volume panel, back behaves like close. Otherwise only the panel preview
        // is paused and the player view reset, and the panel is not removed here.
        if (volumePanel == null || !volumePanel.isAttachedToWindow()) {
            confirmClose();
        } else {
            hideVolumePanel();
            if (callback != null) {
                ((MergeSeekListener) callback).resetPlayerView();
            }
        }
    }

    public final void applyChanges() {
        // The copy is pushed only when tracks changed and a callback exists, but finishEditing
        // runs in every case.
        if (hasUnsavedChanges()) {
            if (callback != null) {
                Timeline musicPlayer = this.bgmPlayer;
                MergeVideoAndImageActivity.getEditController(((MergeSeekListener) callback).activity).copyFrom(musicPlayer);
            }
        }
        finishEditing();
    }

    @Override
    public void start() {
        trackConfirmClick();
    }

    @Override
    public void stop() {
        applyChanges();
    }

    @Override
    public void release() {
        hideVolumePanel();
    }

    public final void trackConfirmClick() {
        List<MusicTrack> tracks = bgmPlayer.texts;
        if (tracks != null) {
            // Same clamped order as in confirmClose; the number of tracks is reported as the event
            // value.
            Collections.sort(tracks, (p1, p2) -> (int) Math.max(Math.min(p1.positionLeft - p2.positionLeft, 1), -1));
            final int length = bgmPlayer.texts.size();
            Bundle eventBundle = CommonUtils.bundleOf("page", "merge_function_bgm_page", "btn", "confirm");
            eventBundle.putInt("value", length);
            MediaUtils.reportEvent("click", eventBundle);
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // The stored position is what DragListener shows in the cursor text when a drag starts.
        position = pageIndex;
        trackBar.scrollToTime(pageIndex, false);
    }

    public final void updateControls(boolean force) {
        // Controls are live when forced or when a track id above zero is selected; otherwise the
        // line and time use the no-space colours and the pointer and add button are disabled.
        final boolean widget = force || selectedTrackId > 0;
        pointerLine.setBackgroundColor(widget ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
        timeText.setTextColor(widget ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
        pointer.setEnabled(widget);
        addButton.setEnabled(widget);
    }

    @Override
    public View getView() {
        return this;
    }

    public final boolean hasUnsavedChanges() {
        // Only the track lists are compared, so changes made through setClipsVolume alone do not
        // count as unsaved.
        return !ClipUtils.isEqual(musicSource.texts, bgmPlayer.texts);
    }

    public void bind(MergeMediaPlayer mePlayer, Timeline timeline,
                     Clip chooseItem, PendingMergeAction editor) {
        this.mediaPlayer = mePlayer;
        this.musicSource = timeline;
        this.bgmPlayer = musicSource.copy();
        // Progress is read now, before setPlayer, and used for the deferred scroll below, 10 past
        // the current point.
        final long cur = mediaPlayer.getProgress() + 10;
        setPlayer(mediaPlayer, 0, 1, bgmPlayer);
        this.editor = editor;

        // Duration is the sum of all clips; volume and lastVolume end up from the last clip, and
        // hasEffect is true if any clip has sound. With no clips the duration is 0 and volume stays
        // as it was.
        totalDuration = 0;
        for (Clip texts : bgmPlayer.clips) {
            totalDuration += ClipUtils.getDuration(0, texts);
            volume = texts.scale;
            lastVolume = volume;
            hasEffect = hasEffect || texts.hasAudio;
        }
        // Ratio is half the frame width per thousand: a 120 px frame gives 0.06, shared by the
        // thumbnails and the bar.
        final double ratio = getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width) / 2000.0;
        loadThumbnails(bgmPlayer, 0, ratio);

        trackBar.setRatio(ratio);
        trackBar.setMaxDuration(totalDuration);
        rightTimeText.setText(RangeSeekBarContainer.formatTime(totalDuration, totalDuration));
        // One piece per track, on its trackIndex row and spanning positionLeft to positionRight.
        for (MusicTrack text : bgmPlayer.texts) {
            trackBar.addPiece(text.trackIndex, text.id, text.musicName,
                     text.positionLeft, text.positionRight);
        }
        // Queued on the bar's message loop, so the scroll and selection update run after bind
        // returns, with the pieces already added.
        trackBar.post(() -> {
            trackBar.scrollToTime(cur, false);
            trackBar.updateSelection(true);
        });
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Only results for the picker's request code are handled, and only the first selected
        // audio is used; data must not be null.
        if (requestCode == 1003) {
            List<AudioInfo> audioInfos = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
            if (audioInfos != null && audioInfos.size() > 0) {
                AudioInfo audio = audioInfos.get(0);
                // If the bar has no room at the cursor, a toast is shown and no track is created.
                if (trackBar != null && !trackBar.canInsertAtCurrentTime()) {
                    MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitle_duration_limit_prompt);
                } else {
                    MusicTrack track = new MusicTrack();
                    // Id -1 marks a track not yet in the list; positionRight is not set here.
                    track.id = -1;
                    track.musicName = audio.displayName;
                    track.musicPath = audio.path;
                    track.musicStartTime = 0;
                    track.musicEndTime = audio.duration;
                    track.musicVolume = 1.0f;

                    final long startOffset = trackBar.getCurTime();
                    // Loop when the time left after the cursor exceeds the audio length: total
                    // 60000, cursor 20000 and audio 30000 give 40000 > 30000, so it loops.
                    track.looper = totalDuration - startOffset > audio.duration;
                    track.positionLeft = startOffset;
                    editTrack(track);
                    MergeEventTracker.reportBgmAddShow("edit");
                }
            }
        }
    }

    /**
     * Opens a new BgmToolbarView for the track each time, giving MusicEditCallback the track's
     * volume and lastVolume as they are now. It hides the callback's view, shows the activity's
     * panel container holding the panel and disables the player's controller. The callback must be
     * a non-null MergeSeekListener.
     */
    public final void editTrack(MusicTrack track) {
        float copyVolume = track.musicVolume;
        float previousVolume = lastVolume;
        volumePanel = new BgmToolbarView(context);
        volumePanel.bind(lastVolume, hasEffect, track, new MusicEditCallback(this, track, copyVolume, previousVolume));
        MergeSeekListener listener = (MergeSeekListener) this.callback;
        listener.view.getView().setVisibility(View.GONE);
        MergeVideoAndImageActivity.getPanelContainer(listener.activity).setVisibility(View.VISIBLE);
        MergeVideoAndImageActivity.getPanelContainer(listener.activity).addView(volumePanel);
        MergeVideoAndImageActivity.getPlayerView(listener.activity).setMediaControllerEnable(false);
    }

    /**
     * Linear search of the working list; the first track with the id wins, and null comes back
     * when the list is missing or holds no match.
     */
    public final MusicTrack findTrackById(long id) {
        List<MusicTrack> tracks = bgmPlayer.texts;
        if (tracks == null) {
            return null;
        }
        for (MusicTrack track : tracks) {
            if (track.id == id) {
                return track;
            }
        }
        return null;
    }

    /**
     * Upsert by id: the list is created if missing, a new id is appended, and an existing track is
     * updated in place with copyFrom, so other references to it see the new values.
     */
    public final void addMusicToList(long id, String musicPath, String musicName, int musicStartTime,
                                     int musicEndTime, float musicVolume, int positionLeft, int positionRight,
                                     boolean looper, int trackIndex) {
        MusicTrack track = new MusicTrack();
        track.id = id;
        track.musicName = musicName;
        track.musicPath = musicPath;
        track.musicStartTime = musicStartTime;
        track.musicEndTime = musicEndTime;
        track.musicVolume = musicVolume;
        track.looper = looper;
        track.positionLeft = positionLeft;
        track.positionRight = positionRight;
        track.trackIndex = trackIndex;
        Timeline timeline = bgmPlayer;
        if (timeline.texts == null) {
            timeline.texts = new ArrayList<>();
        }
        MusicTrack existing = findTrackById(id);
        if (existing == null) {
            bgmPlayer.texts.add(track);
        } else {
            existing.copyFrom(track);
        }
        Logger.debug("BGMToolView", CommonUtils.builder("addMusicToList:").append(track.toString()).toString());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideVolumePanel();
    }

    /**
     * Only pauses the panel's preview; the panel stays where it is, and a null panel is ignored.
     */
    public final void hideVolumePanel() {
        if (volumePanel != null) {
            volumePanel.pausePreview();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
