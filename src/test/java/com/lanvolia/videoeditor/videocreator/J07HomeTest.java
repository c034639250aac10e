/*
 * Builds Home with a recording analytics reporter installed. It checks the pager's two fragments,
 * the two tabs' custom titles and the events sent while Home is created. It then pages to the
 * second tab and clicks the settings button, checking the selected tab, the started Settings
 * screen and the latest event after each step.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import app.home.HomeFunctionFragment;
import app.localvideo.list.LocalVideosFragment;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * J07: Home shows the edit and videos tabs with their own tab views, pages between them, opens
 * Settings from its button, and its "show"/"click" events reach the reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class J07HomeTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void homeTabsAndSettings() {
        Context app = RuntimeEnvironment.getApplication();
        StartupTestSupport.RecordingReporter reporter = new StartupTestSupport.RecordingReporter(app);
        // Installed before Home is built, so the "show" events sent during creation are caught
        // too.
        MediaUtils.analytics = reporter;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_page_viewpaper);
        HomeActivity.HomePagerAdapter adapter = (HomeActivity.HomePagerAdapter) pager.getAdapter();
        // The pager's first item is the edit fragment and its second the local-videos fragment.
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof HomeFunctionFragment);
        assertTrue(adapter.getItem(1) instanceof LocalVideosFragment);

        TabLayout tabs = home.findViewById(R.id.home_page_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(home.getString(R.string.vids_common_edit), tabTitle(tabs, 0));
        assertEquals(home.getString(R.string.vids_common_videos), tabTitle(tabs, 1));
        // Exact list: after setup only the page show and the first tab's show have been sent, in
        // that order, so any extra event fails.
        assertEquals(Arrays.asList("show home_page", "show home_edit_tab"), reporter.events);

        pager.setCurrentItem(1);
        // Runs the tasks posted to the main looper, so the tab selection and its event follow the
        // page change before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        // Only the newest event is checked, so earlier ones do not matter here.
        assertEquals("show home_video_tab", reporter.events.get(reporter.events.size() - 1));

        home.findViewById(R.id.home_page_settings).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The click sends this event and starts Settings synchronously.
        assertEquals("click home_page/setting", reporter.events.get(reporter.events.size() - 1));
    }

    /**
     * Each tab's title is a TextView inside the custom view set on the tab, not the tab's own
     * text.
     */
    private static String tabTitle(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.home_tab_title)).getText().toString();
    }
}
