/*
 * Opens the language dialog from Settings row 0 and picks entries by their position in the dialog
 * list. Picking the current language, English, must store nothing, start nothing and send no
 * broadcast. Picking position 3 must store "Español" under k_alang and send LANGUAGE_CHANGED. It
 * must also restart Home with NEW_TASK and CLEAR_TOP, and that Home, built from the same intent,
 * comes up in Spanish.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.settings.dialog.StateListDialog;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J14: the language row's radio dialog lists the languages; the current one changes nothing,
 * another is stored under k_alang, restarts Home in its locale, whose words it shows, and sends
 * LANGUAGE_CHANGED.
 */
@RunWith(RobolectricTestRunner.class)
public class J14LanguageTest {

    /**
     * A rule from StartupTestSupport wraps each test; this class has no setUp of its own.
     */
    @Rule
    public StartupTestSupport.FreshLanguage language = new StartupTestSupport.FreshLanguage();

    @Test
    public void changeLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean changed = new AtomicBoolean();
        // Registered before any pick, so the broadcast from the second pick is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.set(true);
            }
        }, new IntentFilter("com.videocreator.LANGUAGE_CHANGED"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_content);

        // English, the current language: nothing changes.
        pick(list, 0);
        // A null default shows the key was never written, not written with the English value.
        assertNull(app.getSharedPreferences("sp_vids_maker", Context.MODE_PRIVATE).getString("k_alang", null));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(changed.get());

        // Position 3 in the dialog list is Spanish.
        pick(list, 3);
        assertEquals("Español", app.getSharedPreferences("sp_vids_maker", Context.MODE_PRIVATE).getString("k_alang", null));
        // The broadcast flag is set by the time pick returns, since pick waits for the dialog to
        // close.
        assertTrue(changed.get());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Exact equality: any other flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        // Home's standard launch mode: CLEAR_TOP finishes the old Home and makes a new one in the new locale
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(restart.getComponent(), 0).launchMode);
        // Building Home from the restart intent shows it takes up the stored language: the first
        // locale is "es" and a translated string is on screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("es", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Editar vídeo", ((TextView) home.findViewById(R.id.home_page_video_edit_text)).getText().toString());
    }

    /**
     * Each call reopens the dialog through row 0, waits until it shows, clicks the child at the
     * given position and waits until it is dismissed, so the next check runs after the choice is
     * handled.
     */
    private static void pick(RecyclerView list, int index) {
        StartupTestSupport.row(list, 0).performClick();
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StateListDialog
                && ShadowDialog.getLatestDialog().isShowing());
        StateListDialog dialog = (StateListDialog) ShadowDialog.getLatestDialog();
        dialog.listContainer.getChildAt(index).performClick();
        VideoLibraryFixture.waitFor(() -> !dialog.isShowing());
    }
}
