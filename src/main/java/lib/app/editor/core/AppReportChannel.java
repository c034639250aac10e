package lib.app.editor.core;

import android.content.Context;

import com.app.video.editor.AppLogger;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.EventReporter;
import lib.media.engine.core.report.ReportChannel;

/**
 * The app's report channel for the media engine: its messages go out as events through
 * EventReporter, its errors and exceptions to crash reporting.
 */
public class AppReportChannel implements ReportChannel, AppLogger {
    public final Context context;

    public AppReportChannel(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void logMessage(String tag, String message, String extras) {
        JSONObject data = new JSONObject();
        try {
            data.put("ac", message);
            data.put("label", extras);
        } catch (JSONException e) {
            // keys are never null
        }
        EventReporter.getInstance(context).reportEvent(tag, data);
    }

    @Override
    public void logError(String tag, Throwable tr) {
        CrashReport.postCatchedException(new Throwable(tag, tr));
    }

    @Override
    public void logException(Throwable tr) {
        CrashReport.postCatchedException(tr);
    }
}
