package app.permission.request;

/**
 * Delivers a request's result once PermissionActivity is done.
 */
public class DispatchRunnable implements Runnable {
    public final PermissionRequest request;

    public DispatchRunnable(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        PermissionRequest.dispatch(request);
    }
}
