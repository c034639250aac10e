/*
 * Runs the delete path end to end: a fixture video is listed in the Videos tab, opened in
 * PlayerActivity by a row tap, and deleted with the player's delete button and its confirm dialog.
 * The player is started from the intent the home activity recorded, and the list is checked only
 * after the player is finishing. waitFor is used wherever a result lands after posted work rather
 * than at once.
 */
package com.lanvolia.videoeditor.videocreator.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.localvideo.list.LocalVideosFragment;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * J12: a video opened from the Videos tab is deleted with the player's delete button: once
 * confirmed, the file and its MediaStore row are gone, "Deleted" is shown, the player closes and
 * the row leaves the list, which then shows its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class J12DeleteVideoTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    @Test
    public void deleteFromPlayer() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        // row gives the file a store entry, which store.find must no longer return after the
        // delete.
        fixture.row(video, 1_000, 5000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = VideoLibraryFixture.videosTab(home, 1);
        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.local_video_container).performClick();
        // Robolectric only records the started intent, so the player is started from it by hand.
        PlayerActivity player = VideoLibraryFixture.startPlayer(shadowOf(home).getNextStartedActivity()).get();
        VideoLibraryFixture.waitFor(() -> player.player.isPlaying());

        player.findViewById(R.id.media_controller_delete).performClick();
        // The delete tap stops playback before the prompt is shown.
        assertFalse(player.player.isPlaying());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.pos_btn).performClick();

        VideoLibraryFixture.waitFor(() -> !video.exists() && player.isFinishing());
        assertNull(fixture.store.find(video.getAbsolutePath()));
        assertEquals(player.getString(R.string.vids_del_success), VideoLibraryFixture.lastToastText());
        assertFalse(prompt.isShowing());
        // The file was the only listed video, so the list empties and the fragment at pager index
        // 1, the same tab read above, shows its empty view.
        VideoLibraryFixture.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, ((LocalVideosFragment) home.pagerAdapter.getItem(1)).emptyView.getVisibility());
    }
}
