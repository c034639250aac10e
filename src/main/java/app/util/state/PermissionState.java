package app.util.state;

import app.gdpr.callback.ConsentChangeListener;

/**
 * The permission callback still waiting for the user's answer, if any.
 */
public class PermissionState {
    public static ConsentChangeListener pending;
}
