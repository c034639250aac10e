/*
 * Covers the storage request that Home's video-edit entrance makes when permission is missing. A
 * helper waits for Home to start PermissionActivity, checks the intent's operation code and
 * permission array, and builds that screen. The tests then give the system's answer by calling
 * onRequestPermissionsResult directly. When granted, a local broadcast and the picker start are
 * awaited. When denied, the rationale dialog's positive button leads to a second request with
 * operation 2, which must start an activity for a result.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import app.dialog.CustomDialog;
import app.permission.constants.StoragePermissions;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.base.andpermission.PermissionActivity;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J08: a Home entry without storage permission asks for it through PermissionActivity; granted,
 * the entry's picker opens and action_storage_permission_granted is sent; denied, the rationale
 * dialog shows and, the permission being denied for good, leads to the app-settings route.
 */
@RunWith(RobolectricTestRunner.class)
public class J08StoragePermissionTest {
    /**
     * The same array is both the expected intent extra and the permissions passed back in the
     * simulated result.
     */
    private static final String[] STORAGE = StoragePermissions.storagePermissions;

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void grantedRunsTheEntry() {
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean granted = new AtomicBoolean();
        // Registered before the click so a broadcast sent during the flow is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                granted.set(true);
            }
        }, new IntentFilter("action_storage_permission_granted"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.home_page_video_edit_entrance).performClick();
        PermissionActivity request = requestScreen(home, 1);
        // The shadow application grants first, so any later check of the permission state agrees
        // with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Stands in for the system dialog's answer; request code 1 matches the operation the
        // helper checked.
        request.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The broadcast and the picker start are awaited rather than checked at once; peek leaves
        // the intent in place for the next line to take.
        VideoLibraryFixture.waitFor(granted::get);
        VideoLibraryFixture.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(NewMediaPickerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedShowsRationaleThenSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.home_page_video_edit_entrance).performClick();
        PermissionActivity request = requestScreen(home, 1);
        // Nothing is granted in this test, so the permission stays denied in the shadow as well.
        request.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The rationale is the latest dialog once it is a CustomDialog that is showing.
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog rationale = ShadowDialog.getLatestDialog();
        ((CustomDialog) rationale).positiveButton.performClick();

        // The activity says no rationale is to be shown any more: denied for good.
        requestScreen(home, 2);
    }

    /**
     * Waits until Home has started something, takes that intent and checks it targets
     * PermissionActivity with the given operation and the storage array. A missing operation extra
     * reads as 0 and fails. The screen is then built from that same intent.
     */
    private static PermissionActivity requestScreen(HomeActivity home, int operation) {
        VideoLibraryFixture.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(operation, intent.getIntExtra("KEY_INPUT_OPERATION", 0));
        assertArrayEquals(STORAGE, intent.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        if (operation == 1) {
            // The screen's system request lands on the same (last-in-first-out) started-activity
            // list as home's: take it off so the next wait sees only what the flow starts after.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(screen).getNextStartedActivity().getAction());
        }
        // Only operation 2 has to start an activity for a result from the screen; for other
        // operations the check passes.
        assertTrue(operation != 2 || shadowOf(screen).peekNextStartedActivityForResult() != null);
        return screen;
    }
}
