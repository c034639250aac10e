/*
 * Registers a fake 3-second MP3 with ShadowMediaExtractor, opens a 10-second video and starts the
 * background-music tool, id 1002. pickSong clicks add and checks that MusicPickerActivity was
 * started for a result with request code 1003. It then feeds the song back under "SELECTED_MEDIAS"
 * and waits for the toolbar's preview player. The test adds one track and deletes it again, then
 * picks the song again and edits its range, volumes and loop. It dismisses the close query and
 * confirms the tool. Finally it checks the single MusicTrack in timeline.texts and the scale of
 * every clip.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.editor.project.Clip;
import app.media.loader.AudioInfo;
import app.merge.music.controls.BgmToolView;
import app.merge.music.controls.BgmToolbarView;
import app.util.VideoLibraryFixture;
import app.video.music.model.MusicTrack;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * J31: the add button asks MusicPickerActivity for a song (request 1003); the returned 3 s song is
 * added at the cursor of a 10 s video and loops to the end; its range, volumes and loop are set in
 * the toolbar; delete removes a track; the tool's confirm stores the tracks and the original-audio
 * volume in the timeline, and close asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class J31BackgroundMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test fills this in before the first pickSong call, and pickSong returns it as the
     * picker's only result.
     */
    private AudioInfo song;

    private BgmToolbarView pickSong(MergeVideoAndImageActivity activity) {
        activity.findViewById(R.id.merge_bgm_add_btn).performClick();
        // Robolectric only records the launch, so the picker never runs and its result is
        // delivered by hand below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MusicPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1003, request.requestCode);
        ArrayList<AudioInfo> picked = new ArrayList<>();
        picked.add(song);
        // receiveResult passes this intent to the activity's onActivityResult with the recorded
        // request code, as a real picker returning would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", picked));
        // The toolbar for the new track appears inside extraContainer after the result, so it is
        // found there by type.
        BgmToolbarView toolbar = EditorTestSupport.find(activity.extraContainer, BgmToolbarView.class);
        // the preview player is prepared on its own thread; the toolbar is used once it is ready
        VideoLibraryFixture.waitFor(() -> toolbar.player.state != 0);
        return toolbar;
    }

    @Test
    public void pickedSongIsEditedAndStored() throws Exception {
        File file = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 2048 zero bytes only make the file exist; the track and its 3,000,000 µs
            // duration come from the extractor registration below.
            out.write(new byte[2048]);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[16]);
        song = new AudioInfo();
        song.path = file.getPath();
        song.displayName = "song";
        // 3000 ms is the same length as the 3,000,000 µs set on the format.
        song.duration = 3000;

        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));
        MergeVideoAndImageActivity.selectClip(activity, activity.timeline.clips.get(0), false, true);
        EditorTestSupport.clickTool(activity, 1002);
        BgmToolView tool = EditorTestSupport.find(activity.findViewById(android.R.id.content), BgmToolView.class);

        // a first song, deleted again
        BgmToolbarView toolbar = pickSong(activity);
        toolbar.findViewById(R.id.merge_bgm_toolbar_confirm).performClick();
        assertEquals(1, tool.bgmPlayer.texts.size());
        // This add click is followed by no picker result; the toolbar found afterwards is used to
        // delete the track, which empties bgmPlayer.texts.
        activity.findViewById(R.id.merge_bgm_add_btn).performClick();
        toolbar = EditorTestSupport.find(activity.extraContainer, BgmToolbarView.class);
        toolbar.findViewById(R.id.merge_bgm_toolbar_delete).performClick();
        assertEquals(0, tool.bgmPlayer.texts.size());

        // the song kept: shorter than the 10 s left, so it loops
        toolbar = pickSong(activity);
        CheckBox loop = toolbar.findViewById(R.id.merge_bgm_toolbar_checkbox);
        // Loop starts checked here, where the 3 s song is shorter than the 10 s of video after the
        // cursor.
        assertTrue(loop.isChecked());
        // The picked span of 500 to 2500 ms of the song becomes musicStartTime and musicEndTime.
        toolbar.rangePickView.setRange(new Pair<>(500, 2500));
        ((SeekBar) toolbar.findViewById(R.id.merge_bgm_toolbar_music_seek_bar)).setProgress(50);
        ((SeekBar) toolbar.findViewById(R.id.merge_bgm_toolbar_audio_seek_bar)).setProgress(150);
        // Music bar progress 50 becomes musicVolume 0.5, and audio bar progress 150 becomes scale
        // 1.5 on every clip, that is progress divided by 100.
        toolbar.findViewById(R.id.merge_bgm_toolbar_confirm).performClick();

        activity.findViewById(R.id.merge_bgm_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        // dismiss() closes the query without answering it, so the tool stays open and its confirm
        // button can still be clicked.
        query.dismiss();
        activity.findViewById(R.id.merge_bgm_confirm).performClick();

        List<MusicTrack> tracks = activity.timeline.texts;
        assertEquals(1, tracks.size());
        MusicTrack track = tracks.get(0);
        assertEquals(song.path, track.musicPath);
        assertEquals(500L, track.musicStartTime);
        assertEquals(2500L, track.musicEndTime);
        assertEquals(0.5f, track.musicVolume, 0.001f);
        assertTrue(track.looper);
        assertEquals(0L, track.positionLeft);
        // With looping on, the track covers the whole video, from 0 to 10000 ms.
        assertEquals(10000L, track.positionRight);
        for (Clip clip : activity.timeline.clips) {
            assertEquals(1.5f, clip.scale, 0.001f);
        }
    }
}
