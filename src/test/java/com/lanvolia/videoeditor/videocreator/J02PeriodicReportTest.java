/*
 * Runs PastaReportWorker directly and checks the events it reports and the times it stores. The
 * run that start-up enqueued is first awaited, then cancelled and its preference traces cleared. A
 * recording reporter is put in place so the test starts from empty state. The first doWork must
 * report "user_category " and "alive" and write k_hdrlt and k_lradt. A second run moments later
 * must leave k_hdrlt unchanged and report only "user_category ".
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.prefs.AppPreferences;
import app.report.AliveReporter;
import app.report.EventReporter;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.base.report.PastaReportWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * J02: the periodic worker succeeds, reports "user_category", and its alive report writes the
 * half-day and alive-day times; a second run inside the half day reports no alive again.
 */
@RunWith(RobolectricTestRunner.class)
public class J02PeriodicReportTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void periodicReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The run that start-up enqueued goes once the main looper turns (its alive report writes
        // the half-day time); it is then cancelled and its traces cleared.
        SharedPreferences started = AppPreferences.getInstance(app).getPreferences();
        VideoLibraryFixture.waitFor(() -> started.getLong("k_hdrlt", 0L) > 0L);
        WorkManager.getInstance(app).cancelUniqueWork("pastaReportRequest").getResult().get(10, TimeUnit.SECONDS);
        // Waits for an empty task on the alive executor, so that alive writes submitted before it
        // have finished before the preferences are cleared.
        AliveReporter.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        AppPreferences.getInstance(app).getPreferences().edit().clear().commit();
        StartupTestSupport.RecordingReporter reporter = new StartupTestSupport.RecordingReporter(app);
        // The recording reporter replaces the shared instance, so it captures only the events of
        // the runs below.
        EventReporter.instance = reporter;

        assertEquals(ListenableWorker.Result.success(), worker(app).doWork());
        // The alive report finishes its writes on the executor, so the test drains it again before
        // reading the preferences.
        AliveReporter.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        SharedPreferences prefs = AppPreferences.getInstance(app).getPreferences();
        long halfDay = prefs.getLong("k_hdrlt", 0L);
        assertTrue(halfDay > 0L);
        assertTrue(prefs.getLong("k_lradt", 0L) > 0L);
        // The comparison is exact, including the trailing space in "user_category ".
        assertEquals(Arrays.asList("user_category ", "alive"), reporter.events);

        reporter.events.clear();
        // The short sleep makes the second run's clock later than the first, while staying far
        // inside the half day.
        Thread.sleep(5);
        assertEquals(ListenableWorker.Result.success(), worker(app).doWork());
        AliveReporter.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // An unchanged half-day time, together with the missing "alive" event, shows that the
        // second run skipped the alive report.
        assertEquals(halfDay, prefs.getLong("k_hdrlt", 0L));
        assertEquals(Collections.singletonList("user_category "), reporter.events);
    }

    private static PastaReportWorker worker(Context context) {
        // Builds parameters with a random id, empty input, no tags, run attempt 1, its own
        // single-thread executor and null for the remaining collaborators. doWork is then called
        // directly, outside WorkManager's scheduling.
        return new PastaReportWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 1,
                Executors.newSingleThreadExecutor(), null, null, null, null));
    }
}
