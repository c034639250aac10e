/*
 * Holds a single resolution value that can be copied from another instance, compared by that value
 * alone and printed as a short multi-line string.
 */
package app.video.merge.resolution;

import app.media.text.CommonUtils;

/*
 * 视频分辨率
 */
public class ResolutionInfo {
    public int resolution;

    public void copyFrom(ResolutionInfo info) {
        this.resolution = info.resolution;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a ResolutionInfo, null included, is unequal.
        if (!(obj instanceof ResolutionInfo)) {
            return false;
        } else {
            ResolutionInfo info = (ResolutionInfo) obj;
            return this.resolution == info.resolution;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = CommonUtils.builder(">>ResolutionInfo: \n resolution:");
        builder.append(this.resolution).append("\n");
        return builder.toString();
    }
}
