/*
 * On the debug screen, row 0 opens a dialog whose entered operator code is stored in sp_debug
 * under k_no and then appears at the end of row 0's title. Row 1 removes the key, and the title
 * then ends with the text null.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.main.setting.debug.DebugActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J18: the debug screen stores an entered operator code in sp_debug k_no, shows it, and clears it. */
@RunWith(RobolectricTestRunner.class)
public class J18DebugOperatorTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void operatorCode() {
        Context app = RuntimeEnvironment.getApplication();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        // The dialog is shown synchronously by the click, so it is the latest dialog straight
        // away.
        StartupTestSupport.row(debug.recyclerView, 0).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.op_editor)).setText("46001");
        // The positive button stores the entered text and updates the list before the checks
        // below.
        dialog.positiveButton.performClick();

        assertEquals("46001", app.getSharedPreferences("sp_debug", Context.MODE_PRIVATE).getString("k_no", null));
        // The title is refreshed at once and ends with the stored code.
        assertTrue(title(debug, 0).endsWith("46001"));

        StartupTestSupport.row(debug.recyclerView, 1).performClick();
        // The key is removed rather than set to an empty string, so the read returns its null
        // default.
        assertNull(app.getSharedPreferences("sp_debug", Context.MODE_PRIVATE).getString("k_no", null));
        assertTrue(title(debug, 0).endsWith("null"));
    }

    /**
     * Reads the title of the row at the given position, as the title shows the current code.
     */
    private static String title(DebugActivity debug, int position) {
        return ((TextView) StartupTestSupport.row(debug.recyclerView, position)
                .findViewById(R.id.setting_item_title)).getText().toString();
    }
}
