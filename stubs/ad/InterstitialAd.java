/*
 * STAND-IN for the interstitial ad service the editor asks for after an export. The ad SDK is
 * not available here, so this shows no ad: it is never showing, and show() goes straight on to
 * what follows the ad.
 */
package ad;

import android.app.Activity;

public final class InterstitialAd {

    public static boolean isShowing() {
        return false;
    }

    /**
     * Shows no ad and runs onClosed at once, as if the ad had been closed.
     */
    public static void show(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
