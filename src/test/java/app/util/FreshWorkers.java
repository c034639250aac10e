package app.util;

import app.core.storage.task.ThreadUtils;
import app.report.AliveReporter;
import app.stat.SessionTracker;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * Robolectric calls this before each test's application starts. A test that ends while the app's
 * background work is inside SharedPreferences.apply() leaves that worker blocked for good
 * (Robolectric resets the preferences' disk-write queue under it), so each test gets fresh
 * background workers for ThreadUtils and AliveReporter: a worker left blocked by an earlier test
 * cannot hold up this test's work. The statistics session is made afresh too, so that it keeps
 * this test's application, not an earlier one's.
 */
public class FreshWorkers implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field pool = ThreadUtils.class.getDeclaredField("pool");
            pool.setAccessible(true);
            pool.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AliveReporter.executor.shutdown();
        AliveReporter.executor = Executors.newSingleThreadExecutor();
        SessionTracker.instance = null;
    }
}
