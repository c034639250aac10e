package app.permission.request;

import android.content.Context;

import java.util.List;

import app.permission.constants.PermissionAction;
import app.permission.constants.PermissionRationale;

/**
 * The request's default rationale: it explains nothing itself and goes straight on to the system
 * request (the app explains a denial afterwards, in its own dialog).
 */
public class ToolPanel implements PermissionRationale<List<String>> {
    public final PermissionRequest request;

    public ToolPanel(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void showRationale(Context context, List<String> data, PermissionAction action) {
        action.startPermissionActivity();
    }
}
