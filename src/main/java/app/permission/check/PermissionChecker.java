/*
 * Decides whether every requested permission is usable by checking each one through up to three
 * layers in order: the runtime grant, the app-ops mode for the permission's op code, and the
 * system permission controller reached through hidden classes by reflection. A permission fails as
 * soon as any layer denies it, and the method returns false at the first failing permission. It
 * returns true only when all of them pass. Reflection failures in the second and third layers are
 * swallowed and leave that layer counted as granted. Each outcome is logged under the "permchk"
 * tag.
 */
package app.permission.check;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.media.text.CommonUtils;
import app.util.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class PermissionChecker {
    /**
     * An empty argument list skips the loop and yields true, while a null entry throws
     * IllegalArgumentException before that entry is checked.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : Arrays.asList(permissions)) {
            if (permission == null) {
                throw new IllegalArgumentException("permission is null");
            }
            StringBuilder message = new StringBuilder("Permission <");
            // Below API 23 the runtime grant is assumed. Otherwise checkSelfPermission must return PERMISSION_GRANTED (0).
            boolean ok = Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission) == 0;
            if (ok) {
                Logger.debug("permchk", message.append(permission).append("> is granted").toString());
                Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appOpsClass = appOps.getClass();
                // -1 marks that no op code is known yet; it stays -1 below API 23 or when the
                // lookup throws.
                int ops = -1;
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        // permissionToOpCode is static, so the receiver passed to invoke is
                        // ignored.
                        ops = (int) AppOpsManager.class.getMethod("permissionToOpCode", String.class)
                                .invoke(AppOpsManager.class, permission);
                    } catch (Exception ignored) {
                    }
                }
                if (ops < 0) {
                    // Fallback op codes for RECORD_AUDIO and CAMERA
                    if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                        ops = 27;
                    } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                        ops = 26;
                    }
                }
                // Starts as granted, so a missing op code or a failed checkOp call lets this layer
                // pass.
                boolean ok2 = true;
                // Only a non-negative op code is checked, so a permission with no mapped op skips this
                // layer.
                if (ops >= 0) {
                    try {
                        Method checkOp = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                        int mode = (int) checkOp.invoke(appOps, ops, Binder.getCallingUid(), context.getPackageName());
                        // Any mode other than MODE_ALLOWED counts as a denial.
                        ok2 = mode == AppOpsManager.MODE_ALLOWED;
                    } catch (Exception ignored) {
                    }
                }
                if (ok2) {
                    Logger.debug("permchk", "Permission <" + permission + "> is granted by op manager");
                    // Same default-to-granted rule: if any hidden class or method is missing, the
                    // exception is dropped and the permission passes.
                    boolean granted = true;
                    try {
                        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                        Method getService = serviceManagerClass.getMethod("getService", String.class);
                        // Looks up the "permission" system service binder and turns it into a
                        // controller proxy through the stub's asInterface.
                        IBinder service = (IBinder) getService.invoke(serviceManagerClass, "permission");
                        Class<?> stubClass = Class.forName("android.os.IPermissionController$Stub");
                        Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
                        Object permissionController = asInterface.invoke(stubClass, service);
                        Method checkPermission = permissionController.getClass().getDeclaredMethod("checkPermission", String.class, int.class, int.class);
                        // Checked against this process's own pid and uid.
                        granted = (boolean) checkPermission.invoke(permissionController, permission, Process.myPid(), Process.myUid());
                    } catch (Exception ignored) {
                    }
                    if (granted) {
                        Logger.debug("permchk", "Permission <" + permission + "> is granted by permission controller");
                    } else {
                        Logger.debug("permchk", CommonUtils.builder("Permission <", permission).append("> is denied by permission controller").toString());
                        return false;
                    }
                } else {
                    Logger.debug("permchk", CommonUtils.builder("Permission <", permission).append("> is denied by op manager").toString());
                    return false;
                }
            } else {
                Logger.debug("permchk", CommonUtils.builder("Permission <", permission).append("> is denied").toString());
                return false;
            }
        }
        return true;
    }
}
