/*
 * Builds Settings over a temporary storage root and checks the list row by row: the title of each
 * position, the video folder shown in row 1 and the version shown in row 4. The positions fixed
 * here are the ones the other tests click by index.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J13: Settings lists its rows in the code's order, with the video folder of the storage and the version name. */
@RunWith(RobolectricTestRunner.class)
public class J13SettingsListTest {

    /**
     * Gives each test a fresh storage root, used both to set up the fixture and to build the
     * expected folder path.
     */
    @Rule
    public VideoLibraryFixture.TempStorage storage = new VideoLibraryFixture.TempStorage();

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
        // Set up on the rule's root before Settings is built, so the location row reads this root.
        new VideoLibraryFixture(storage.getRoot(), true);
    }

    @Test
    public void settingsRows() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_content);
        // The expected order: row 0 language, 1 video location, 2 feedback, 3 rate us, 4 version,
        // 5 user plan, 6 privacy, 7 terms.
        int[] titles = {R.string.vids_languages, R.string.vids_setting_video_location, R.string.vids_feedback,
                R.string.vids_setting_item_rate_us, R.string.vids_update_version, R.string.gdpr_user_plan_title,
                R.string.vids_privacy_policy, R.string.vids_about_protocol};
        // Equal counts mean no row is added beyond the eight titles.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(settings.getString(titles[i]), text(StartupTestSupport.row(list, i), R.id.setting_item_title));
        }
        // The video folder is the VidCreator directory under the storage root.
        assertEquals(new File(storage.getRoot(), "VidCreator").getPath(), text(StartupTestSupport.row(list, 1), R.id.setting_item_message));
        // The version row shows the app's version name, which is 1.0 in this build.
        assertEquals("1.0", text(StartupTestSupport.row(list, 4), R.id.setting_item_version));
    }

    /**
     * Reads a TextView by id from a row view; the caller picks the view id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
