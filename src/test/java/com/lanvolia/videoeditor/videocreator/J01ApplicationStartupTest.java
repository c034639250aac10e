package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.media.bytes.MediaUtils;
import app.prefs.AppPreferences;
import app.report.EventReporter;

import com.tencent.mmkv.MMKV;

import lib.app.editor.core.AppReportChannel;
import lib.app.editor.core.base.util.thread.MainThread;
import log.dispatch.LogHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J01: VidsMakerApplication starts under Robolectric: singletons set, LogHub fed with the app's
 * report channel, the periodic "pastaReportRequest" enqueued, preferences on SharedPreferences
 * (MMKV's native library does not load), and the stored language wraps the base context.
 */
@RunWith(RobolectricTestRunner.class)
public class J01ApplicationStartupTest {

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void applicationStartUp() throws Exception {
        VidsMakerApplication app = (VidsMakerApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VidsMakerApplication.appContext);
        assertNotNull(MainThread.handler);
        assertTrue(MediaUtils.analytics instanceof EventReporter);
        assertTrue(LogHub.initialized);
        assertTrue(LogHub.loggers[0] instanceof AppReportChannel);
        assertFalse(AppPreferences.getInstance(app).getPreferences() instanceof MMKV);

        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("pastaReportRequest").get(10, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        // WorkManager may already have picked the periodic run up on its own executor.
        WorkInfo.State state = work.get(0).getState();
        assertTrue(state.toString(), state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING);

        AppPreferences.getInstance(app).putString2("k_alang", "简体中文");
        VidsMakerApplication next = new VidsMakerApplication();
        next.attachBaseContext(app);
        assertEquals("zh", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
