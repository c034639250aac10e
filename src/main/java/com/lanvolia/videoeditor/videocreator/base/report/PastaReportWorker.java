/*
 * A background WorkManager job that sends one alive report and then calls
 * AliveReporter.schedule(). It builds a JSON body with ac_alive set to 1 and reports it as a
 * user_category event through EventReporter, then returns success.
 */
package com.lanvolia.videoeditor.videocreator.base.report;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.report.AliveReporter;
import app.report.EventReporter;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PastaReportWorker extends Worker {
    public PastaReportWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Uses the application-wide context held by VidsMakerApplication, not the context passed
        // to the constructor.
        Context ctx = VidsMakerApplication.appContext.getApplicationContext();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ac_alive", 1);
        } catch (JSONException e) {
            // put() only fails for a null key or a non-finite number
        }

        Logger.debug("reportWork","PastaReportWorker do Work");
        EventReporter.getInstance(ctx).reportEvent("user_category", jsonObject);
        // schedule() is called on every run, after the event has been handed to EventReporter and
        // before success is returned.
        AliveReporter.schedule();
        return Result.success();
    }

}
