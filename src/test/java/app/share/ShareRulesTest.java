/*
 * Tests the rules of the share sheet that VideoUtils.shareVideo opens, and of the two screens that
 * share from their own controls. setUp gives each test a cleared usage store, a fresh video
 * library fixture and a plain Activity as host. shareWith builds on openSheet: it registers a
 * target, opens the sheet, taps the first entry and returns the intent that was started. The cases
 * are which stream URI a target gets, many targets folding into a more cell, the result page's
 * inline row and its rate broadcast, a missing file, and the player pausing and resuming around
 * the sheet.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import app.dialog.CustomDialog;
import app.media.model2.VideoInfo;
import app.util.VideoLibraryFixture;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Which stream a share target gets, the sheet's "more" cell, and sharing from the player and the result page (J11). */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {
    /**
     * Fresh storage for each test, and setUp makes the fixture's sdcard root inside it.
     */
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    private VideoLibraryFixture fixture;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Drops the static usage store, so no instance from an earlier test is reused.
        ShareUsageStore.instance = null;
        fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        // A plain Activity hosts the sheet for the tests that call shareVideo directly.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static VideoInfo info(File file) {
        // Only the path is filled in, and the other fields keep their defaults.
        VideoInfo info = new VideoInfo();
        info.path = file.getAbsolutePath();
        return info;
    }

    private static RecyclerView openSheet(Activity activity, VideoInfo video) {
        // Clears the recorded dialogs first, so the wait below sees this call's sheet and not one
        // left by an earlier open in the same test, as with the two shares in the media-store
        // test.
        ShadowDialog.reset();
        VideoUtils.shareVideo(activity, video, null);
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.vids_share_list_recycle_view);
    }

    /**
     * Each call registers pkg again, and addActivityIfNotPresent keeps the activity from being
     * added twice.
     */
    private Intent shareWith(String pkg, File video) throws Exception {
        J11ShareVideoTest.ShareFixture.addSendTarget(fixture.app, pkg, "video/*");
        RecyclerView sheet = openSheet(activity, info(video));
        // Taps the first entry, which is pkg when it is the only registered target.
        VideoLibraryFixture.itemView(sheet, 0).findViewById(R.id.vids_share_item_layout).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wechatGetsTheMediaStoreUriOfARowOrOfANewRow() throws Exception {
        File stored = fixture.video("", "stored.mp4", 4096, 5000);
        // Gives the file a media-store row and keeps its id for the expected URI.
        long id = fixture.row(stored, 1_000, 5000);
        Intent sent = shareWith("com.tencent.mm", stored);
        // For this package the stream is the media-store URI of the row, not the FileProvider URI
        // that the other targets get.
        assertEquals(Uri.parse("content://media/external/video/media/" + id), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // This file has no row yet, so sharing must insert one.
        File fresh = fixture.video("", "fresh.mp4", 4096, 7000);
        sent = shareWith("com.tencent.mm", fresh);
        ContentValues row = fixture.store.find(fresh.getAbsolutePath());
        assertNotNull(row);
        // The new row takes its duration from the 7000 given when the file was made.
        assertEquals(7000L, (long) row.getAsLong("duration"));
        // The URI uses the _id of the inserted row.
        assertEquals(Uri.parse("content://media/external/video/media/" + row.getAsLong("_id")),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreThanEightTargetsFoldIntoAMoreCell() throws Exception {
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        for (int i = 0; i < 10; i++) {
            J11ShareVideoTest.ShareFixture.addSendTarget(fixture.app, "com.example.app" + i, "video/*");
        }
        RecyclerView sheet = openSheet(activity, info(video));
        // Eight cells are shown: seven targets and the more cell at position 7.
        assertEquals(8, sheet.getAdapter().getItemCount());
        VideoLibraryFixture.itemView(sheet, 7).findViewById(R.id.vids_share_item_layout).performClick();
        // Tapping the more cell replaces it with all ten targets.
        assertEquals(10, sheet.getAdapter().getItemCount());
        // Laid out again, the sheet shows the last target too.
        assertNotNull(VideoLibraryFixture.itemView(sheet, 9));
        // The more cell only expands the list and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultPageSharesInlineAndThroughMore() throws Exception {
        File video = fixture.video("", "merged.mp4", 4096, 5000);
        List<ComponentName> targets = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            targets.add(J11ShareVideoTest.ShareFixture.addSendTarget(fixture.app, "com.example.app" + i, "video/*"));
        }
        // Collects the reason extra of each rate-trigger broadcast sent through
        // LocalBroadcastManager.
        List<String> rateReasons = new ArrayList<>();
        LocalBroadcastManager.getInstance(fixture.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rateReasons.add(intent.getStringExtra("reason"));
            }
        }, new IntentFilter("com.videocreator.action.trigger_rate"));
        // The page gets the merged file as extra_path, with type 0.
        Intent open = new Intent(fixture.app, VideoEditResultActivity.class)
                .putExtra("extra_path", video.getAbsolutePath()).putExtra("type", 0);
        ActivityController<VideoEditResultActivity> controller =
                Robolectric.buildActivity(VideoEditResultActivity.class, open).setup();
        VideoEditResultActivity page = controller.get();
        LinearLayout line = page.findViewById(R.id.share_content_line_1);
        // The inline share row is not filled at once, so the test waits until it holds four cells.
        VideoLibraryFixture.waitFor(() -> line.getChildCount() == 4);

        // The fourth cell opens the full sheet, which lists all five targets.
        line.getChildAt(3).findViewById(R.id.vids_share_item_layout).performClick();
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.vids_share_list_recycle_view);
        assertEquals(5, all.getAdapter().getItemCount());
        // The sheet is dismissed without a choice, so the intent read below can only come from the
        // inline cell.
        ShadowDialog.getLatestDialog().dismiss();

        line.getChildAt(1).findViewById(R.id.vids_share_item_layout).performClick();
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Which target sits in the second cell is not fixed here, so the test checks only that it
        // is one of the five.
        assertTrue(targets.contains(sent.getComponent()));
        assertEquals("content://com.lanvolia.videoeditor.videocreator.fileprovider/vid_creator/merged.mp4",
                String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The inline cell stores the last-use time under the same key form that the sheet uses.
        assertTrue(fixture.app.getSharedPreferences("sp_share", 0)
                .getLong("lastUseTime" + sent.getComponent().getClassName() + 0, 0) > 0);
        // The page finishes itself after starting the share.
        assertTrue(page.isFinishing());
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // reasons are read only after the page is torn down and the main looper drained.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one rate trigger arrives, with the reason resultShare.
        assertEquals(List.of("resultShare"), rateReasons);
    }

    @Test
    public void missingFileIsNotShared() throws Exception {
        // The path under the fixture root is never created.
        VideoUtils.shareVideo(activity, info(new File(fixture.root, "VidCreator/gone.mp4")), null);
        // Idling half a second lets any posted work run before the test asserts that no sheet
        // appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowDialog.getLatestDialog());
        // Instead of a sheet, the not-found toast is shown.
        assertEquals(activity.getString(R.string.vids_video_not_found), VideoLibraryFixture.lastToastText());
    }

    @Test
    public void playerPausesWhileSharingAndResumesWhenTheSheetIsCancelled() throws Exception {
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        ComponentName target = J11ShareVideoTest.ShareFixture.addSendTarget(fixture.app, "com.example.chat", "video/*");
        Intent play = new Intent(fixture.app, PlayerActivity.class).putExtra("path", video.getAbsolutePath());
        PlayerActivity player = VideoLibraryFixture.startPlayer(play).get();
        // A second of main-looper time lets playback start before the share.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.player.isPlaying());

        player.findViewById(R.id.media_controller_share).performClick();
        // Pressing share sets sharing and pauses playback at once, before the sheet is shown.
        assertTrue(player.sharing);
        assertFalse(player.player.isPlaying());
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Cancelling the sheet without a choice clears sharing and resumes playback.
        sheet.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.sharing);
        assertTrue(player.player.isPlaying());

        // Reset so the wait below finds the second sheet, not the cancelled one.
        ShadowDialog.reset();
        player.findViewById(R.id.media_controller_share).performClick();
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.vids_share_list_recycle_view);
        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.vids_share_item_layout).performClick();
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        assertEquals("content://com.lanvolia.videoeditor.videocreator.fileprovider/vid_creator/holiday.mp4",
                String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Choosing a target clears sharing as well.
        assertFalse(player.sharing);
    }
}
