/*
 * Builds the consent screen on its own, checks that no consent is stored yet, and presses agree.
 * It then checks three effects: the flag is written, Home is started and the screen is finishing.
 * The flag is read back through the app's SharedPreferences file rather than GdprPreferences, so
 * the file name and key are fixed by the test.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.gdpr.span.GdprPreferences;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J05: the agree button stores k_aepy=true in sp_gdpr, opens Home and closes the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class J05ConsentTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void agreeStoresConsentAndOpensHome() {
        Context app = RuntimeEnvironment.getApplication();
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        // The default false means an absent key counts as not agreed, so this passes on a clean
        // start.
        assertFalse(GdprPreferences.getInstance(app).getPreferences().getBoolean("k_aepy", false));

        // The click runs synchronously, so the stored value, the started intent and the finishing
        // state can be checked straight after.
        activity.findViewById(R.id.gdpr_agree_button).performClick();

        // Reading the raw "sp_gdpr" file pins the storage location that the splash routing in J04
        // also depends on.
        assertTrue(app.getSharedPreferences("sp_gdpr", Context.MODE_PRIVATE).getBoolean("k_aepy", false));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
