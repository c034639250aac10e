package app.stat;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One HTTP task of the statistics client and what came of it: the request, the redirect, the
 * response headers asked for, the file written, the progress and the status.
 */
public class DownloadResult {
    public int taskId;
    public String requestUrl;
    public String redirectUrl;
    public String userAgent;
    public Map<String, String> headers;
    public boolean followRedirects;
    /** When set, the request is made conditional on the stored ETag and time and may resume. */
    public Object eventTagList;
    public int contentLength;
    public List<String> responseHeaderNames;
    public Map<String, List<String>> responseHeaders;
    public int statusCode;
    public int status;
    public File file;
    public long bytesDone;
    public long totalSize;
    public int attempts;
}
