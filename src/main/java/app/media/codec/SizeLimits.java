package app.media.codec;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.media.bytes.MediaUtils;
import app.prefs.AppPreferences;

/**
 * The stored encoder size limits ("k_v_mrl_213" landscape, "k_v_mrp_213" portrait), each kept as "WIDTHxHEIGHT".
 */
public final class SizeLimits {

    public static final SharedPreferences preferences = AppPreferences.getInstance(MediaUtils.appContext).getPreferences();

    private SizeLimits() {
    }

    /** "1280x720" gives {1280, 720}; null for an empty or malformed value. */
    public static int[] parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
