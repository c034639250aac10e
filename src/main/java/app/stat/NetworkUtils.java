package app.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

/**
 * The device's network, as the statistics client sees it.
 */
public class NetworkUtils {
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) VidsMakerApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Requests go out only while a network is connected. */
    public static boolean isNetworkAllowed() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
