/*
 * Prepares and runs HTTP transfers for one request URL, keeping per-URL state in a table row
 * reached through a ConfigLoader: stored ETag, last-modified time, redirect count and retry count.
 * The constructor creates that row on first use, and run wraps the subclass's execute in an
 * optional partial wake lock and a traffic-stats tag. openConnection builds a configured
 * HttpURLConnection from the request, preferring any redirect URL already recorded and adding
 * conditional and range headers from the stored row. readHeaders copies chosen response headers
 * out afterwards, and RetryException turns a Retry-After value into a randomized delay.
 */
package app.stat;

import app.util.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.TrafficStats;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public abstract class DownloadTask implements Runnable {
    /**
     * Seeded from uptime; used here to add up to 30 seconds of jitter in
     * RetryException.getRetryDelay.
     */
    public final Random random = new Random(SystemClock.uptimeMillis());
    public final Context context;
    public final DownloadResult task;
    /**
     * Declared as CodecWrapper but assigned a ConfigLoader in the constructor and final, so the
     * ConfigLoader casts elsewhere hold.
     */
    public final CodecWrapper store;
    /* 断点续传 */
    public long resumeOffset = 0;

    /**
     * Returns an unconnected connection; the caller writes any body and reads the response. A
     * recorded redirectUrl takes precedence over requestUrl, so after handleResponse stores a
     * Location, the next attempt goes to the redirect target.
     */
    public HttpURLConnection openConnection(final Context context, final DownloadResult task, final boolean doPost) throws IOException {
        String urlString = task.redirectUrl;
        if (urlString == null) {
            // first try, without any redirect
            urlString = task.requestUrl;
        }
        URL url = new URL(urlString);
        if (TextUtils.isEmpty(url.getHost())) {
            throw new MalformedURLException("Malformed URL: " + urlString.toString());
        }
        boolean isUseProxy = false;
        NetworkInfo i = NetworkUtils.getActiveNetworkInfo();
        // A proxy is used only on a mobile network whose system default proxy has a host and a
        // positive port; other network types connect directly.
        if (i != null && i.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (Proxy.getDefaultHost() != null && Proxy.getDefaultPort() > 0) {
                isUseProxy = true;
            }
        }

        HttpURLConnection conn = null;
        if (isUseProxy) {
            final String proxyHost = Proxy.getDefaultHost();
            final int proxyPort = Proxy.getDefaultPort();
            if (proxyHost != null && proxyPort != -1) {
                try {
                    conn = (HttpURLConnection)
                            url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                } catch (IllegalArgumentException e) {
                    // If the proxy address is rejected, conn stays null and the direct connection
                    // below is used instead.
                    if (DebugConfig.DBG) {
                        Logger.debug("Unexpected exception: ", e);
                    }
                }
            }
        }
        if (conn == null) {
            conn = (HttpURLConnection) url.openConnection();
        }


        // Connect and read each give up after 20 seconds; PostTask.sendRequest treats the
        // resulting IOException as retryable.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        if (!TextUtils.isEmpty(task.userAgent)) {
            conn.setRequestProperty("User-Agent", task.userAgent);
        }
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        // Conditional headers are sent only when eventTagList is set; they come from the stored
        // row, where "het" holds the ETag and "tln" a last-modified time in milliseconds.
        if (task.eventTagList != null) {
            final CodecWrapper entityStore = store;
            String etag = ((ConfigLoader) entityStore).table.query().getAsString("het");
            long lastModified = -1;
            Long storedLastModified = ((ConfigLoader) entityStore).table.query().getAsLong("tln");
            if (storedLastModified != null) {
                lastModified = storedLastModified;
            }

            if (!TextUtils.isEmpty(etag)) {
                conn.setRequestProperty("If-Match", etag);
            }

            /* 如果已经下载了一部分，以此为条件请求剩余部分数据 */
            if (resumeOffset > 0) {
                // With resumeOffset 4096 this sends "Range: bytes=4096-", asking for everything
                // from that byte to the end.
                conn.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
            }

            // If-Modified-Since
            if (lastModified > 0) {
                // The default row stores 0, which skips this header; positive values are formatted
                // as a GMT date with US locale so day and month names are not localized.
                Date d = null;
                d = new Date(lastModified);
                DateFormat header = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                header.setTimeZone(TimeZone.getTimeZone("GMT"));
                conn.setRequestProperty("If-Modified-Since", header.format(d));
            }
        }
        // Added after the defaults with addRequestProperty, so a key already set above gets an
        // extra value rather than being replaced.
        Map<String, String> h = task.headers;
        if (h != null) {
            for (Map.Entry<String, String> m : h.entrySet()) {
                conn.addRequestProperty(m.getKey(), m.getValue());
            }
        }
        if (doPost) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(task.followRedirects);
        } else {
            conn.setRequestMethod("GET");
        }

        return conn;
    }

    /**
     * Carries a result code, for example 9 for a write failure or 195 when network use is not
     * allowed. As a Throwable outside Exception, it is not caught by catch (Exception) blocks.
     */
    public static class HttpStatusException extends Throwable {
        public int statusCode;
        public String message;

        public HttpStatusException(int statusCode, String msg) {
            super("Http status exception-" + statusCode + " msg=" + msg);
            this.statusCode = statusCode;
            this.message = msg;
        }
    }

    public class RetryException extends Throwable {
        public String retryAfter = null;

        /**
         * Returns milliseconds. A numeric Retry-After is clamped to 30..86400 seconds, then gets 0
         * to 30 seconds of jitter: "10" becomes 30 plus jitter, i.e. 30000 to 60000 ms. A negative
         * value gives 0; a missing or non-numeric value gives 3000.
         */
        public int getRetryDelay() {
            String header = retryAfter;
            int delay;
            if (header != null) {
                try {
                    if (DebugConfig.VERBOSE) {
                        Logger.debug("Retry-After :" + header);
                    }
                    int retryAfter = Integer.parseInt(header);
                    if (retryAfter < 0) {
                        delay = 0;
                    } else {
                        // 30s - 1day
                        if (retryAfter < 30) {
                            retryAfter = 30;
                        } else if (retryAfter > 86400) {
                            retryAfter = 86400;
                        }
                        retryAfter += random.nextInt(31);
                        delay = retryAfter * 1000;
                    }
                } catch (NumberFormatException e) {
                    // HTTP Date format has 3 different formats.
                    if (DebugConfig.DBG) {
                        Logger.debug(e.getMessage(), e);
                    }
                    delay = 3000;
                }
            } else {
                delay = 3000;
            }

            return delay;
        }
    }

    public DownloadTask(Context context, DownloadResult result) {
        this.context = context;
        this.task = result;
        // Keyed from requestUrl, not redirectUrl, so all attempts and redirects of one request
        // share the same row.
        String urlKey = KeyUtils.keyOf(this.task.requestUrl);
        store = new ConfigLoader(context, "download_table", urlKey);
        ConfigLoader loader = (ConfigLoader) store;
        // create the row for this url on first use
        if (!loader.table.keys().contains(urlKey)) {
            ContentValues values = new ContentValues();
            values.put("url", urlKey);
            values.put("tln", 0);
            values.put("het", "");
            values.put("hcl", "");
            values.put("rc", 0);
            values.put("nf", 0);
            loader.table.insert(values);
        }
    }

    @Override
    public void run() {
        PowerManager.WakeLock wl = null;
        final Context context = this.context;
        try {
            // Without WAKE_LOCK permission the task still runs, only without a wake lock.
            if (context
                    .checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BNetwork_task_" + this.task.taskId);
                wl.acquire();
            }

            // Set the new tag
            TrafficStatsHelper.setTrafficTag(this.task.taskId);
            execute();
        } finally {
            // Unset the new tag
            if (TrafficStatsHelper.needsSharing) {
                // The tag is cleared only when needsSharing is set; the wake lock is released even
                // if execute throws.
                TrafficStats.clearThreadStatsTag();
            }
            if (wl != null) {
                wl.release();
            }
        }
    }

    public abstract void execute();

    /**
     * Clears retVal first, then stores only listed headers that have at least one value; missing
     * headers are absent from the map rather than mapped to empty lists.
     */
    public void readHeaders(HttpURLConnection conn, List<String> desiredHeaders, Map<String, List<String>> retVal) {
        retVal.clear();
        // First pullout all response headers.
        Map<String, List<String>> serverHeaders = conn.getHeaderFields();
        if (serverHeaders == null) {
            return;
        }
        for (String header : desiredHeaders) {
            List<String> vals = serverHeaders.get(header);

            // When ETag is missing, fall back to Custom-ETag.
            if ("ETag".equals(header)) {
                if (vals == null || vals.isEmpty()) {
                    // Custom-ETag values are stored under the "ETag" key, so callers see them as
                    // the ETag.
                    vals = serverHeaders.get("Custom-ETag");
                    if (DebugConfig.VERBOSE) {
                        Logger.debug("null ETag, then get Custom-ETag");
                    }
                }
            }

            if (vals != null && !vals.isEmpty()) {
                retVal.put(header, vals);
            }
        }
    }
}
