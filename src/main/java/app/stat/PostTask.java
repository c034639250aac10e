/*
 * Sends a byte array as an HTTP POST and hands the decoded response body, or null with a result
 * code, to a DownloadListener. execute drives sendRequest in a loop, counting retries in the
 * stored "nf" field. sendRequest opens the connection, writes the body through writeBody and
 * classifies the response through handleResponse. Result 7 comes back as RetryException and other
 * non-success results as HttpStatusException. On success the stored per-URL row is deleted.
 */
package app.stat;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import app.media.text.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class PostTask extends DownloadTask {
    public final Context appContext;
    public final DownloadResult request;
    public final DownloadListener callback;
    public final byte[] postBody;

    public PostTask(Context context, byte[] data, DownloadResult task,
                    DownloadListener listener) {
        super(context, task);
        this.appContext = context;
        this.request = task;
        // contentLength is taken from the body; a null data array fails here, before the task
        // runs.
        this.request.contentLength = data.length;
        this.callback = listener;
        this.postBody = data;
    }

    @Override
    public void execute() {
        ((ConfigLoader) store).putInt("nf", 0);
        while (true) {
            try {
                sendRequest(request, postBody, callback);
                break;
            } catch (RetryException e) {
                // The count rises after each retry, so one send plus up to three retries makes at
                // most four attempts; the fourth failure finds nf at 3. A missing value defaults
                // to 3 and ends retries at once.
                int retryTimes = ((ConfigLoader) store).getInt("nf", 3);
                // at most 3 retries
                if (retryTimes >= 3) {
                    // Once retries run out the listener receives null data and code 9.
                    this.request.statusCode = 9;
                    callback.onResult(appContext, request, null);
                    break;
                }
                // RetryException instances thrown in sendRequest leave retryAfter null, so this
                // delay is 3000 ms.
                int delay = e.getRetryDelay();
                ((ConfigLoader) store).putInt("nf", retryTimes + 1);
                if (DebugConfig.DBG) {
                    Logger.debug("Retry post " + retryTimes + " times", e);
                }
                try {
                    // An interrupt ends the task; no further attempt runs.
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    // Restoring the interrupt flag lets callers on this thread see it; the
                    // listener is not called in this case.
                    Thread.currentThread().interrupt();
                    break;
                }
            } catch (HttpStatusException e) {
                if (DebugConfig.DBG) {
                    Logger.debug("post Failed " + (e.message == null ? null : e.message), e);
                }
                // Non-retried failures end here, such as a write error (9), too many redirects (8)
                // or no allowed network (195); the listener gets null and that code.
                this.request.statusCode = e.statusCode;
                callback.onResult(appContext, request, null);
                break;
            }
        }
    }

    public final void sendRequest(DownloadResult request, byte[] postBody, DownloadListener callback) throws HttpStatusException, RetryException {
        if (DebugConfig.DBG) {
            Logger.debug("start post " + request.requestUrl);
        }
        // Rejected before any connection is opened; code 195 is not retried.
        if (!NetworkUtils.isNetworkAllowed()) {
            throw new HttpStatusException(195, "no allow network");
        }
        HttpURLConnection conn = null;
        try {
            conn = openConnection(appContext, request, true);
            writeBody(conn, postBody);
            final int statusCode = handleResponse(conn, request, callback);

            // conn is still set here, so the finally block disconnects it before the retry.
            if (statusCode == 7) {
                throw new RetryException();
            }

            conn.disconnect();
            conn = null;

            if (statusCode != 1) {
                throw new HttpStatusException(statusCode, "post error");
            }
        } catch (IOException e) {
            if (DebugConfig.DBG) {
                Logger.debug("HttpURLConnection connect failed", e);
            }
            // An IOException from opening the connection, getting the response code or reading
            // headers is retried, including timeouts.
            throw new RetryException();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Any failure, including an IOException from getOutputStream, becomes code 9, which execute
     * does not retry; the stream is closed either way.
     */
    public final void writeBody(HttpURLConnection conn, byte[] postBody) throws HttpStatusException {
        DataOutputStream output = null;
        try {
            // write the body to conn
            output = new DataOutputStream(conn.getOutputStream());
            output.write(postBody);
            output.flush();
        } catch (Throwable e) {
            if (DebugConfig.DBG) {
                Logger.debug("HttpURLConnection sendPost failed", e);
            }
            throw new HttpStatusException(9, "sendPost error");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns 1 on success, 7 to retry, 8 after too many redirects and 9 on failure.
     */
    public final int handleResponse(HttpURLConnection conn, DownloadResult task,
                                    DownloadListener listener) throws IOException {
        int statusCode = conn.getResponseCode();
        if (DebugConfig.DBG) {
            int retryTimes = ((ConfigLoader) store).getInt("nf", 3);
            Logger.debug("received response for " + conn.getURL() + " statusCode=" + statusCode + " retryTime=" + retryTimes);
        }
        ((ConfigLoader) store).putLong("tln", conn.getLastModified());

        // Last-Modified is stored before any status check, so error responses also update "tln" (0
        // when the header is absent).
        if (statusCode == 503) {
            if (DebugConfig.DBG) {
                Logger.debug("Got HTTP response code 503");
            }
            return 7;
        }
        int status = 0;
        if (statusCode != 200 && statusCode != 206) {
            if (statusCode == 301 || statusCode == 302
                    || statusCode == 303 || statusCode == 307) {
                // Redirects are counted in "rc" across attempts: at 4 one more is followed, at 5
                // the result is 8. A relative Location is resolved against requestUrl.
                int redirectionCount = ((ConfigLoader) store).getInt("rc", 5);
                if (redirectionCount < 5) {
                    // Need to redirect
                    String location = conn.getHeaderField("Location");
                    if (location != null) {
                        if (DebugConfig.VERBOSE) {
                            CommonUtils.concat("Location :", location);
                        }
                        try {
                            final URI uri = new URI(request.requestUrl).resolve(new URI(location));
                            task.redirectUrl = uri.toString();
                        } catch (URISyntaxException e) {
                            if (DebugConfig.VERBOSE) {
                                Logger.warn("Couldn't resolve redirect URI " + location + " for " + request.requestUrl);
                            }
                            task.redirectUrl = null;
                            return 9;
                        }
                        redirectionCount++;
                        ((ConfigLoader) store).putInt("rc", redirectionCount);
                    }

                    return 7;
                }
                return 8;
            } else if (statusCode == 416
                    || (statusCode == 412
                    && !TextUtils.isEmpty(((ConfigLoader) store).table.query().getAsString("het")))) {
                //reset断点续传起始点
                ((ConfigLoader) store).putString("het", "");//重置起始etag继续请求全部数据
                status = 7;
            } else {
                if (DebugConfig.DBG) {
                    Logger.debug("Download failed for other responses:" + statusCode);
                }
                status = 9;
            }
        } else {
            // Headers are copied only when both the name list and the destination map exist.
            List<String> h = task.responseHeaderNames;
            if (h != null && task.responseHeaders != null) {
                readHeaders(conn, h, task.responseHeaders);
            }
            InputStream ins = null;
            final String encoding = conn.getContentEncoding();
            final byte[] outInfo;
            try {
                ins = conn.getInputStream();

                if (ins == null) return 7;
                // gzip is checked first, so an encoding naming both uses GZIP. The body is
                // buffered fully in memory, read 1 KB at a time.
                if (encoding != null && encoding.contains("gzip")) {
                    ins = new GZIPInputStream(ins);
                } else if (encoding != null && encoding.contains("deflate")) {
                    ins = new InflaterInputStream(ins);
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                for (int length; (length = ins.read(buffer, 0, buffer.length)) != -1; ) {
                    out.write(buffer, 0, length);
                }

                outInfo = out.toByteArray();
            } catch (IOException e) {
                // A read or decompression failure mid-body is retried from the start; the listener
                // has not yet been called.
                return 7;
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Both 200 and 206 reach the listener as 200.
            task.statusCode = 200;
            listener.onResult(appContext, task, outInfo);
            final String urlKey = KeyUtils.keyOf(task.requestUrl);

            final CodecWrapper cs = store;
            ((ConfigLoader) cs).delete(urlKey);
            status = 1;
        }

        return status;
    }
}
