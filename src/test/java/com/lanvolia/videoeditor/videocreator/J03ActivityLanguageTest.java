/*
 * Checks that a BaseActivity screen opens in the locale named by the stored k_alang value, counts
 * its start and reports "dau". The test first waits for the application's own start count of 1. It
 * then clears the analytics instance and the recorded uploads, so that only the screen's reports
 * remain. The screen must open in zh-TW, raise the count to 2 and have a "dau" event recorded.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.bytes.MediaUtils;
import app.prefs.AppPreferences;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.main.setting.item.UserPlanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import sdk.EventUploader;

/** J03: a BaseActivity opens in the language stored under k_alang, reports "dau" and counts the start. */
@RunWith(RobolectricTestRunner.class)
public class J03ActivityLanguageTest {

    @Rule
    public StartupTestSupport.FreshLanguage language = new StartupTestSupport.FreshLanguage();

    @Test
    public void activityAppliesStoredLanguageAndReports() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).putString2("k_alang", "繁體中文");
        // The application counts its own start first; the screen then reports itself through a new EventReporter.
        SharedPreferences session = app.getSharedPreferences("sp_stat_session", Context.MODE_PRIVATE);
        VideoLibraryFixture.waitFor(() -> session.getInt("k_start_count", 0) == 1);
        MediaUtils.analytics = null;
        // The uploads are cleared under the same class lock that dauReported reads them with.
        synchronized (EventUploader.class) {
            EventUploader.events.clear();
        }

        UserPlanActivity activity = Robolectric.buildActivity(UserPlanActivity.class).setup().get();

        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", locale.getLanguage());
        assertEquals("TW", locale.getCountry());
        // A count of 2 is the application's start plus this screen's start. Reporting can lag
        // behind, so both conditions are polled.
        VideoLibraryFixture.waitFor(() -> session.getInt("k_start_count", 0) == 2 && dauReported());
    }

    private static boolean dauReported() {
        synchronized (EventUploader.class) {
            // Each recorded event is an array whose first entry must be "video_creator_v1" and
            // whose second must be "dau".
            return EventUploader.events.stream().anyMatch(e -> e[0].equals("video_creator_v1") && e[1].equals("dau"));
        }
    }
}
