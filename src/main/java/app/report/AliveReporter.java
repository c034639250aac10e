/*
 * Sends periodic liveness analytics from a single background thread. schedule queues aliveTask on
 * that executor, so runs never overlap. The task throttles itself with a timestamp in
 * AppPreferences, then reports liveness and the signing label, and finally reports the installer
 * package name. Once per local day it also logs the number of days since install, using a second
 * stored timestamp to track the last day that event was sent.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.media.bytes.MediaUtils;
import app.prefs.AppPreferences;
import app.util.ChannelHelper;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliveReporter {
	public static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * 12 h minus 12 min is 43,200,000 − 720,000 = 42,480,000 ms (11 h 48 min), which gives the
	 * twelve-hour spacing a tolerance.
	 */
	private static final long HALF_DAY = 12 * 60 * 60 * 1000 - 12 * 60 * 1000;//有12分钟的误差

	public static Runnable aliveTask = () -> {
		//半天判断
		Context context = VidsMakerApplication.appContext;
		// Nothing runs until the application context exists.
		if (context == null) {
			return;
		}
		final long halfDayLastReportTime = AppPreferences.getInstance(context).getPreferences().getLong("k_hdrlt", 0L); //半天的上报时间
		// If the stored time is 09:00 and now is 20:00, the gap is 11 h, under 11 h 48 min, so the
		// task returns; a missing key reads as 0, so the first run passes.
		if (System.currentTimeMillis() - halfDayLastReportTime < HALF_DAY) {
			Logger.debug("HalfDayReport", "Had reported with half a day.");
			return;
		}

		// The timestamp is stored before reporting, so a report that fails is not retried until
		// the next window.
		AppPreferences.getInstance(context).putLong2("k_hdrlt", System.currentTimeMillis());

		EventReporter.getInstance(context).reportAlive();  //  存活上报

		String authLabel = ChannelHelper.getSign(context);
		if (authLabel != null) {
			EventReporter.getInstance(context).reportSign(authLabel);
		}
		//存活上报
		long aliveDayLastReportTime = AppPreferences.getInstance(context).getPreferences().getLong("k_lradt", 0L); //最后的日期上报时间
		long currentTimeMillis = System.currentTimeMillis();

		final PackageManager manager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		long installTime = packageInfo == null ? 0 : packageInfo.firstInstallTime;  //获取安装时间
		// With no stored day yet, the install time stands in, so no alive_days event is sent on
		// the install day itself.
		if (aliveDayLastReportTime == 0) {  //安装的那一天
			// 首次开启
			aliveDayLastReportTime = installTime;
		}
		// Shifts both times by the default zone offset and divides by 86,400,000 ms to get local
		// day numbers; at UTC+8, 20:00 UTC on one date is 04:00 local on the next, so it counts as
		// the following day.
		boolean sameDay = (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / (60 * 60 * 24 * 1000) == (aliveDayLastReportTime + (TimeZone.getDefault().getOffset(aliveDayLastReportTime))) / (60 * 60 * 24 * 1000);
		if (!sameDay) {   // 是否同一天
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(installTime);
			int installYear = calendar.get(Calendar.YEAR);
			int installMonth = calendar.get(Calendar.MONTH);
			int installDay = calendar.get(Calendar.DATE);
			Logger.debug("HalfDayReport", "install day:" + installYear + "-" + installMonth + "-" + installDay);
			// start is midnight of the install date in local time and end is now; the whole days
			// between them are truncated, so 2 days 10 hours gives 2.
			calendar.set(installYear, installMonth, installDay, 0, 0, 0);
			long startTime = calendar.getTimeInMillis();

			calendar.setTime(new java.util.Date());
			long endTime = calendar.getTimeInMillis();
			int aliveDays11 = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
			Logger.debug("HalfDayReport", "apk alive days :" + aliveDays11);
			// Storing now as the last alive-days time limits this event to once per local day.
			AppPreferences.getInstance(context).putLong2("k_lradt", endTime);
			MediaUtils.analytics.logEvent("alive_days", String.valueOf(aliveDays11));
		}

		//安装来源统计
		String installerName = null;
		String packageName = context.getPackageName();
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pManager = context.getPackageManager();
			try {
				// A lookup failure leaves installerName null, which is reported as an empty
				// string.
				installerName = pManager.getInstallerPackageName(packageName);
			} catch (Exception e) {
			}
		}
		EventReporter.getInstance(context).reportEventJson("installer", installerName == null ? "" : installerName);
	};

	/**
	 * 在单线程池中执行存活上报任务
	 */
	public static void schedule() {
		try {
			executor.execute(aliveTask);
		} catch (Exception e) {
		}
	}

}
