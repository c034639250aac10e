/*
 * Builds the user-plan screen through a controller and checks the toggle starts on with the
 * agreeing text. One click flips both the toggle and the text. Pausing the screen then stores
 * false under k_upn in sp_gdpr.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.main.setting.item.UserPlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17: the user-experience plan shows k_upn (on by default), the toggle flips it, leaving stores it. */
@RunWith(RobolectricTestRunner.class)
public class J17UserPlanTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void toggleUserPlan() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept so the screen can be paused later, which is when the value is
        // stored.
        ActivityController<UserPlanActivity> controller = Robolectric.buildActivity(UserPlanActivity.class).setup();
        UserPlanActivity activity = controller.get();
        View toggle = activity.findViewById(R.id.iv_toggle);
        TextView content = activity.findViewById(R.id.tv_content);
        // Selected on a clean start, so the plan's default is on.
        assertTrue(toggle.isSelected());
        assertEquals(activity.getString(R.string.gdpr_user_plan_content), content.getText().toString());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(activity.getString(R.string.gdpr_user_plan_content_deny), content.getText().toString());

        // The value is written on pause; reading with default true means only a stored false
        // passes.
        controller.pause();
        assertFalse(app.getSharedPreferences("sp_gdpr", Context.MODE_PRIVATE).getBoolean("k_upn", true));
    }
}
