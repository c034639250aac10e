package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.prefs.AppPreferences;

import com.lanvolia.videoeditor.videocreator.main.setting.item.UserPlanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** J03: a BaseActivity opens in the language stored under k_alang. */
@RunWith(RobolectricTestRunner.class)
public class J03ActivityLanguageTest {

    @Rule
    public StartupTestSupport.FreshLanguage language = new StartupTestSupport.FreshLanguage();

    @Test
    public void activityAppliesStoredLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).putString2("k_alang", "繁體中文");

        UserPlanActivity activity = Robolectric.buildActivity(UserPlanActivity.class).setup().get();

        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", locale.getLanguage());
        assertEquals("TW", locale.getCountry());
    }
}
