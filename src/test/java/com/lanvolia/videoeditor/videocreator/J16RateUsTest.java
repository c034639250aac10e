/*
 * Clicks Settings row 3 twice. The first time the shadow starts any intent, so the store intent is
 * checked as built: a market URI for this package, aimed at the store's package. Before the second
 * click, activity checking is turned on and only a browser for https VIEW intents is registered.
 * Starting the store intent then fails, and the intent started instead must be the store's web URL
 * for the same package.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** J16: "Rate us" opens the store app on the app's page, or the store's web page in a browser. */
@RunWith(RobolectricTestRunner.class)
public class J16RateUsTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void rateUs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_content);

        // Activity checking is off at this point, so the market intent is recorded without having
        // to resolve.
        StartupTestSupport.row(list, 3).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // No store app, a browser only.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT is needed because implicit startActivity intents only match filters with that
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only https is added, so the market URI still resolves to nothing.
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);

        StartupTestSupport.row(list, 3).performClick();
        // The first click's intent was already taken off, so this one is the fallback.
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
    }
}
