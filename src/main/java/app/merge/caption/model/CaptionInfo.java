package app.merge.caption.model;

import android.text.TextUtils;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;
import subtitle.tool.style.FontItem;

/**
 * Position, rotation, text look, time range and track of one caption.
 */
public class CaptionInfo {
    /**
     * the position of the CaptionInfo
     */
    public float centerX;
    public float centerY;
    /**
     * the rotation of the CaptionInfo
     */
    public float rotation;
    /**
     * the text of the CaptionInfo
     */
    public String text;
    /**
     * the text Color of the CaptionInfo
     */
    public int textColor;
    /**
     * the text size of the CaptionInfo
     */
    public float textSize;
    /**
     * FontItem of the CaptionInfo
     */
    public FontItem style;
    /**
     * The start time of the CaptionInfo
     */
    public long startTime;
    /**
     * The end time of the CaptionInfo
     */
    public long endTime;
    /**
     * The track index
     */
    public int trackIndex;
    /**
     * The id of the CaptionInfo
     */
    public long id;

    public CaptionInfo() {

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CaptionInfo)) return false;
        CaptionInfo temp = (CaptionInfo) obj;
        return ClipUtils.isEqual(this.centerX, temp.centerX)
                && ClipUtils.isEqual(this.centerY, temp.centerY)
                && ClipUtils.isEqual(this.rotation, temp.rotation)
                && TextUtils.equals(this.text, temp.text)
                && this.textColor == temp.textColor
                && ClipUtils.isEqual(this.textSize, temp.textSize)
                && this.startTime == temp.startTime
                && this.endTime == temp.endTime
                && ((this.style == null && temp.style == null) || (this.style != null && this.style.equals(temp.style)))
                && this.trackIndex == temp.trackIndex;
    }

    @Override
    public String toString() {
        return CommonUtils.builder("id:")
                .append(id).append("\n")
                .append("centerX:").append(centerX).append("\n")
                .append("centerY:").append(centerY).append("\n")
                .append("rotate:").append(rotation).append("\n")
                .append("text:").append(text).append("\n")
                .append("textColor:").append(textColor).append("\n")
                .append("textSize:").append(textSize).append("\n")
                .append("startTime:").append(startTime).append("\n")
                .append("endTime:").append(endTime).append("\n")
                .append("trackIndex:").append(trackIndex).append("\n")
                .toString();
    }
}
