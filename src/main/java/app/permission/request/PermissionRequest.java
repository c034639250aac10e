/*
 * Drives one permission request from the builder calls to the result callbacks. A caller sets the
 * permissions and the onGranted and onDenied actions, then calls start or startDelayed. start asks
 * the shared checker which permissions are still denied. It then reports at once, shows a
 * rationale panel for permissions the source flags, or opens PermissionActivity with itself as the
 * activity's static listener. dispatchResult re-checks all permissions and calls onGranted with
 * the full list when none is denied, otherwise onDenied with the denied ones. The source must be a
 * ContextSource, since several methods cast it.
 */
package app.permission.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.permission.check.PermissionChecker;
import app.permission.constants.Action;
import app.permission.constants.PermissionAction;
import app.permission.constants.PermissionRationale;
import app.permission.source.ContextSource;
import app.permission.source.PermissionSource;
import app.util.MainHandler;

import com.lanvolia.videoeditor.videocreator.base.andpermission.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest
        implements PermissionRequestBuilder,
        PermissionAction,
        PermissionActivity.PermissionListener {
    /**
     * Shared by all requests; startDelayed posts to it.
     */
    public static final MainHandler handler = new MainHandler();
    public static final PermissionChecker checker = new PermissionChecker();
    public PermissionSource source;
    public String[] permissions;
    /**
     * Filled by start and read by startPermissionActivity, so start must run before the activity
     * is launched.
     */
    public String[] deniedPermissions;
    public Action<List<String>> onGranted;
    public Action<List<String>> onDenied;
    /**
     * The panel is built around this request, and start casts this field back to ToolPanel.
     */
    public PermissionRationale<List<String>> rationale = new ToolPanel(this);

    @Override
    public PermissionRequestBuilder onGranted(Action<List<String>> onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    @Override
    public PermissionRequestBuilder permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionRequestBuilder onDenied(Action<List<String>> onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    @Override
    public void startDelayed() {
        // Hands this request to a DispatchRunnable that the main handler runs after 100 ms.
        handler.runDelayed(new DispatchRunnable(this), 100L);
    }

    @Override
    public void start() {
        List<String> deniedList = getDeniedPermissions(checker, source, permissions);
        deniedPermissions = deniedList.toArray(new String[deniedList.size()]);
        if (deniedPermissions.length > 0) {
            PermissionSource permissionSource = this.source;
            // Collects the denied permissions the source wants explained; with camera and audio
            // denied and only camera flagged, the panel receives just camera.
            List<String> rationaleList = new ArrayList<>(1);
            String[] rationalePermissions = deniedPermissions;
            for (String permission : rationalePermissions) {
                boolean shouldShow = permissionSource.shouldShowRationale(permission);
                if (shouldShow) {
                    rationaleList.add(permission);
                }
            }
            if (rationaleList.size() > 0) {
                PermissionRationale<List<String>> permissionRationale = this.rationale;
                Context context2 = ((ContextSource) this.source).context;
                ToolPanel toolPanel = (ToolPanel) permissionRationale;
                // If any permission needs a rationale, the panel is shown instead of the activity,
                // and the panel receives this request so it can continue.
                toolPanel.showRationale(context2, rationaleList, this);
            } else {
                startPermissionActivity();
            }
        } else {
            // Nothing is denied, so results go straight to the callbacks without any UI.
            dispatchResult();
        }
    }

    /**
     * Checks each permission on its own, so the list keeps input order and holds only the failing
     * ones; empty input gives an empty list.
     */
    public static List<String> getDeniedPermissions(PermissionChecker checker, PermissionSource source, String... permissions) {
        List<String> deniedList = new ArrayList<>(1);
        PermissionChecker permissionChecker = checker;
        Context context = ((ContextSource) source).context;
        String[] permissionsArray = permissions;
        for (String permission : permissionsArray) {
            boolean hasPermission;
            hasPermission = permissionChecker.hasPermissions(context, permission);
            if (!hasPermission) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    public PermissionRequest(PermissionSource source) {
        this.source = source;
    }

    public static void dispatch(PermissionRequest request) {
        request.dispatchResult();
    }

    public final void dispatchResult() {
        // Re-checks instead of reusing deniedPermissions, so grants made since start are taken
        // into account.
        List<String> deniedList = getDeniedPermissions(checker, source, permissions);
        if (deniedList.isEmpty()) {
            Action<List<String>> onGranted = this.onGranted;
            if (onGranted != null) {
                List<String> permissionList = Arrays.asList(permissions);
                // If onGranted throws, the error is logged and onDenied receives the full
                // permission list, not a denied subset.
                try {
                    onGranted.onAction(permissionList);
                } catch (Exception e) {
                    Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e);
                    Action<List<String>> onDenied = this.onDenied;
                    if (onDenied != null) {
                        onDenied.onAction(permissionList);
                    }
                }
            }
        } else {
            Action<List<String>> onDenied = this.onDenied;
            if (onDenied != null) {
                onDenied.onAction(deniedList);
            }
        }
    }

    public void startPermissionActivity() {
        Context context = ((ContextSource) source).context;
        // Only the permissions denied at start are passed to the activity, together with operation
        // code 1.
        String[] permissions = deniedPermissions;

        // Static hook through which the activity reports back, so a later request replaces an
        // earlier one.
        PermissionActivity.permissionListener = this;

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("KEY_INPUT_OPERATION", 1);
        intent.putExtra("KEY_INPUT_PERMISSIONS", permissions);
        // Starting an activity from a non-Activity context needs an extra intent flag, which is
        // added here.
        if(!(context instanceof Activity)) {
            intent.setFlags(268435456);
        }
        context.startActivity(intent);
    }
}
