/*
 * Checks sharing from the home screen's Videos tab from end to end. One video file and one fake
 * ACTION_SEND target are set up, the row's share icon opens the sheet, and tapping the sheet's
 * only entry must start that target. The started intent is checked for its action, component and
 * type, a FileProvider stream that opens to the same file, and the read grant. The target's
 * last-use time must then be stored and the sheet closed. ShareFixture builds the fake targets,
 * and ShareRulesTest uses it too.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import app.dialog.CustomDialog;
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
import java.util.Arrays;

/**
 * J11: the share icon of a row in the Videos tab opens the share sheet of the apps that take
 * ACTION_SEND video/*; tapping one sends it the video as a FileProvider stream and stores that
 * app's last-use time in sp_share.
 */
@RunWith(RobolectricTestRunner.class)
public class J11ShareVideoTest {
    /**
     * Gives each test its own storage folder, and the fixture's sdcard root is made inside it.
     */
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    @Test
    public void shareFromVideosTab() throws Exception {
        // Clears the static usage store, so no instance from an earlier test is carried into this
        // one.
        ShareUsageStore.instance = null;
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        // Exactly one target is registered, so the sheet must list exactly one entry.
        ComponentName target = ShareFixture.addSendTarget(fixture.app, "com.example.chat", "video/*");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = VideoLibraryFixture.videosTab(home, 1);
        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.durec_video_share).performClick();

        // The sheet is not in place right after the click, so the test polls until the latest
        // dialog is a showing CustomDialog.
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.vids_share_list_recycle_view);
        // The sheet sets no title and no buttons: the dialog shows none of them.
        assertEquals(Arrays.asList("Share to", target.getClassName()),
                VideoLibraryFixture.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // With a single target nothing is folded away, so the adapter holds just that entry.
        assertEquals(1, sheet.getAdapter().getItemCount());
        VideoLibraryFixture.itemView(sheet, 0).findViewById(R.id.vids_share_item_layout).performClick();

        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals("video/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI made of the app's authority, the vid_creator root and
        // the file name.
        assertEquals("content://com.lanvolia.videoeditor.videocreator.fileprovider/vid_creator/holiday.mp4",
                String.valueOf(stream));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the resolver gives a descriptor the same size as the file, which
        // shows the provider maps it to the real video.
        assertEquals(video.length(), home.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        // The key joins "lastUseTime", the class name and 0, e.g.
        // lastUseTimecom.example.chat.ShareActivity0. With a default of 0, any stored time must be
        // positive.
        long used = fixture.app.getSharedPreferences("sp_share", 0).getLong("lastUseTime" + target.getClassName() + 0, 0);
        assertTrue(used > 0);
        // The sheet has closed once a target is chosen.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Share targets of the share tests. */
    static final class ShareFixture {
        /** Makes an activity of pkg that takes ACTION_SEND of mimeType. */
        static ComponentName addSendTarget(android.app.Application app, String pkg, String mimeType) throws Exception {
            // Names the fake activity pkg + ".ShareActivity", e.g. com.example.chat.ShareActivity,
            // and the sheet shows that class name as the target's label.
            ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // Lookups for implicit activity starts match only filters that carry CATEGORY_DEFAULT,
            // so without it the target would not be listed.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // addDataType throws MalformedMimeTypeException on a malformed type, which is why the
            // method declares throws Exception.
            filter.addDataType(mimeType);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
            return component;
        }
    }
}
