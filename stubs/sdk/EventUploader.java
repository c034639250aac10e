/*
 * Stand-in for the in-house stats SDK's event upload (package sdk), which cannot be had: it keeps
 * what it is given and sends nothing.
 */
package sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventUploader {
    /** Every event given, as {key, value}. */
    public static final List<String[]> events = new ArrayList<>();

    public static synchronized void upload(Context context, String key, String value) {
        events.add(new String[]{key, value});
    }
}
