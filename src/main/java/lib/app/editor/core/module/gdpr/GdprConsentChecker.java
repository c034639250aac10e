package lib.app.editor.core.module.gdpr;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.media.bytes.MediaUtils;

/**
 * Decides whether the user must be asked for consent: users in the EU/EEA, the UK and
 * Switzerland, found by the network's mobile country code, or by the locale's country when no
 * operator is known.
 */
public class GdprConsentChecker {
    public static final List<String> MCCS = Arrays.asList(
            "232", "206", "284", "219", "280", "230", "238", "248", "244", "208", "262", "202", "216",
            "272", "222", "247", "246", "270", "278", "204", "260", "268", "226", "231", "293", "214",
            "240", "234", "235", "274", "295", "242", "228");
    public static final List<String> COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
            "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "GB", "IS", "LI", "NO", "CH");

    public static boolean isRequired(Context context) {
        String mcc = MediaUtils.getMobileCountryCode(context.getApplicationContext());
        if (!TextUtils.isEmpty(mcc) && mcc.length() >= 3 && MediaUtils.isDigits(mcc)) {
            return MCCS.contains(mcc.substring(0, 3));
        }
        return COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }
}
