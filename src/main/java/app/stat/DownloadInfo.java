/*
 * Plain holder for one download's id, uri, size, allowed network types and extras tag; toString
 * joins all five into one labelled line for logs.
 */
package app.stat;

import app.media.text.CommonUtils;

public final class DownloadInfo {
    public String id;
    public String uri;
    public long size;
    public String allowedNetworkTypes;
    public String extras;

    @Override
    public String toString() {
        return CommonUtils.builder("notify id: ").append(this.id).append(", uri: ").append(this.uri).append(", size: ").append(this.size)
                .append(", allowedNetworkTypes: ").append(this.allowedNetworkTypes).append(", extras: ").append(this.extras).toString();
    }
}
