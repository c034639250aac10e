/*
 * Clicks Settings row 2 and checks that the latest dialog is a showing CustomDialog whose message
 * includes the feedback address string.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J15: the feedback row shows a dialog whose message carries the feedback address. */
@RunWith(RobolectricTestRunner.class)
public class J15FeedbackTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void feedbackDialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_content);

        StartupTestSupport.row(list, 2).performClick();

        // Read with no wait, so the dialog must be shown synchronously by the click.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A containment check, so other text around the address is allowed.
        assertTrue(dialog.messageView.getText().toString().contains(settings.getString(R.string.vids_feedback_email)));
    }
}
