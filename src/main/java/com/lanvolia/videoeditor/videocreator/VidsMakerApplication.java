/*
 * Prepares process-wide services when the app process starts. attachBaseContext runs first: it
 * initializes MMKV and wraps the base context with the saved language. onCreate then, on the main
 * thread, sets the crash reporter to upload only from the main process, fills ServiceConfig
 * endpoints and flags, initializes the SDK globals, schedules a periodic report worker through
 * WorkManager, and starts LogHub and the saved language. onConfigurationChanged keeps the static
 * displayRotation current.
 */
package com.lanvolia.videoeditor.videocreator;

import app.media.bytes.MediaUtils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.lanvolia.videoeditor.videocreator.base.report.PastaReportWorker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lib.app.editor.core.AppReportChannel;
import app.prefs.AppPreferences;
import app.report.EventReporter;
import core.editor.app.main.common.util.LanguageUtils;
import lib.app.editor.core.base.util.thread.MainThread;
import app.util.Logger;
import log.dispatch.LogHub;
import lib.media.engine.core.report.ReportChannel;
import lib.media.engine.core.report.error.ReportException;

import app.stat.CacheDirs;
import sdk.DeviceInfo;
import sdk.Environment;
import sdk.LogCollector;
import sdk.LogConfig;
import sdk.SdkContext;
import sdk.SdkInitializer;
import sdk.ServiceConfig;
import sdk.SessionTracker;
import sdk.StartupTask;
import sdk.TaskExecutor;
import sdk.UploadScheduler;

public class VidsMakerApplication extends Application {
    /**
     * Assigned at the very start of onCreate, before super.onCreate; volatile so other threads see
     * the assignment.
     */
    public static volatile Context appContext;
    /**
     * A Display.getRotation() value, updated only on configuration changes, so it stays 0 until
     * the first one.
     */
    public static int displayRotation;

    static {
        System.currentTimeMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The WindowManager or its default display may be null, and the previous rotation is then
        // kept.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                displayRotation = defaultDisplay.getRotation();
            }
        }
    }

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
        Context applicationContext = getApplicationContext();
        String packageName = applicationContext.getPackageName();
        int myPid = android.os.Process.myPid();

        // Read the current process name so that only the main process uploads crash reports
        String processName = null;
        BufferedReader reader = null;
        try {
            // The first field of /proc/<pid>/cmdline is the process name and fields end in NUL
            // bytes; trim strips leading and trailing characters up to U+0020, NUL included, so a
            // lone name can compare equal to the package name.
            reader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
        // A null name counts as the main process, so upload stays on; a secondary process such as
        // packageName + ":remote" compares unequal and turns it off.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // Set only while still null, so an earlier assignment is kept.
        if (MediaUtils.analytics == null) {
            MediaUtils.analytics = EventReporter.getInstance(this);
        }
        Looper looper = Looper.myLooper();
        // The no-argument Handler below binds to the calling thread's Looper, so this check makes
        // MainThread.handler post to the main thread.
        if (!Looper.getMainLooper().equals(looper)) {
            throw new IllegalStateException("ensureUiThread: thread check failed");
        }
        MainThread.handler = new Handler();

        Context serviceContext = getApplicationContext();
        if (("http://service.example" + "/feedback") == null) {
            throw new RuntimeException("SERVICE_URL_FEEDBACK can not be null.");
        }
        // Four endpoints are registered under the keys feedback, appInfo, data and token, and
        // appInfo and token get the same path.
        ServiceConfig.urls.put("feedback", "http://service.example" + "/feedback");
        if (("http://service.example" + "/api/tokens") == null) {
            throw new RuntimeException("SERVICE_URL_APPINFO cannot be null.");
        }
        ServiceConfig.urls.put("appInfo", "http://service.example" + "/api/tokens");
        if (("http://service.example" + "/api/data") == null) {
            throw new RuntimeException("SERVICE_URL_DATA cannot be null.");
        }
        ServiceConfig.urls.put("data", "http://service.example" + "/api/data");
        if (("http://service.example" + "/api/tokens") == null) {
            throw new RuntimeException("SERVICE_URL_FEEDBACK cannot be null.");
        }
        ServiceConfig.urls.put("token", "http://service.example" + "/api/tokens");

        // The environment type is fixed at build time
        if (0 != 0 || 0 != 0) {
            ServiceConfig.testEnvironment = true;
        } else {
            if (1 == 0) {
                throw new IllegalArgumentException("wrong environment type!");
            }
            ServiceConfig.testEnvironment = false;
        }
        // Both follow testEnvironment, which the comparisons above leave false.
        ServiceConfig.logEnabled = ServiceConfig.testEnvironment;
        ServiceConfig.debugMode = ServiceConfig.testEnvironment;

        LogConfig logConfig = LogConfig.getInstance(serviceContext);
        logConfig.enabled = true;
        // The level is applied only when LogConfig reports that it is already initialized.
        if (logConfig.initialized) {
            logConfig.setLevel(6);
        }
        LogCollector.enabled = true;

        // No base URL is set for this endpoint, so the value becomes "null/get"
        String dataServiceUrl = null + "/get";
        // Sets the SDK globals in order: environment, context and service URL, then
        // SdkInitializer.init(), and the startup task only when init left SdkInitializer.enabled
        // set.
        if (serviceContext.getPackageName() != null) {
            Environment.debug = false;
            Environment.test = false;
            Environment.name = "prod";
            SdkContext.context = serviceContext.getApplicationContext();
            if (dataServiceUrl == null || dataServiceUrl.length() <= 0) {
                throw new IllegalArgumentException("mServiceUrl can not be null.");
            }
            SdkContext.serviceUrl = dataServiceUrl;
            SdkInitializer.init();
            if (SdkInitializer.enabled) {
                TaskExecutor.execute(new StartupTask());
            }
            Context sdkContext = SdkContext.context;
            // Cache directories are captured once, guarded by CacheDirs.initialized, from the SDK
            // context set above.
            if (!CacheDirs.initialized) {
                CacheDirs.externalCacheDir = sdkContext.getExternalCacheDir();
                CacheDirs.cacheDir = sdkContext.getCacheDir();
                CacheDirs.initialized = true;
            }
            SessionTracker.start();
            DeviceInfo.init(SdkContext.context, null);
            UploadScheduler.start();
        }

        EventReporter.getInstance(this).reportStart();

        // Schedule the report worker every three hours without a network requirement
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();
        PeriodicWorkRequest reportRequest = new PeriodicWorkRequest.Builder(PastaReportWorker.class, 3, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();

        WorkManager workManager;
        // If the first lookup returns null or throws, WorkManager is initialized with a default
        // configuration; failures there are passed to MediaUtils.reportException instead of stopping startup.
        try {
            workManager = WorkManager.getInstance(this);
            if (workManager == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
        } catch (Exception e) {
            workManager = null;
        }
        if (workManager == null) {
            try {
                WorkManager.initialize(this, new androidx.work.Configuration.Builder().build());
            } catch (Exception e) {
                MediaUtils.reportException(null, new ReportException(e));
            }
        }
        try {
            // Fetched again after the possible initialize above;
            // ExistingPeriodicWorkPolicy.REPLACE cancels any work already enqueued under the same
            // name, so each start reschedules the request and restarts its three-hour period.
            WorkManager initializedWorkManager = WorkManager.getInstance(this);
            if (initializedWorkManager == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            // Enqueued under the fixed name "pastaReportRequest"; any failure is caught and passed
            // to MediaUtils.reportException.
            initializedWorkManager.enqueueUniquePeriodicWork("pastaReportRequest", ExistingPeriodicWorkPolicy.REPLACE, reportRequest);
        } catch (Exception e) {
            MediaUtils.reportException(null, new ReportException(e));
        }

        Context reportContext = getApplicationContext();
        // LogHub gets a single channel, AppReportChannel.
        ReportChannel[] reportChannels = {new AppReportChannel(this)};
        // Set before LogHub.init, which receives this same context.
        MediaUtils.appContext = reportContext;
        Logger.enabled = true;
        LogHub.init(MediaUtils.appContext, reportChannels);

        // A null language means none was saved, and no language is applied here.
        String language = AppPreferences.getInstance(this).getLanguage((String) null);
        if (language != null) {
            LanguageUtils.setLanguage(this, language);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        try {
            // MMKV.initialize returns the root directory it uses, which is logged; an
            // UnsatisfiedLinkError from its native library is caught so startup continues.
            Logger.debug("VidsMakerApplication", "onCreate: initialize root dir " + MMKV.initialize(context));
        } catch (UnsatisfiedLinkError e) {
            Logger.error("VidsMakerApplication", "attachBaseContext: ", e);
        }
        // attachBaseContext runs before onCreate, so the language is read through the raw context,
        // and the wrapped context becomes the base for later resource lookups.
        super.attachBaseContext(MediaUtils.wrapLocale(context, AppPreferences.getInstance(context).getLanguage((String) null)));
    }
}
