/*
 * Holds the settings of one intro or outro template: type, name, a horizontal and a vertical
 * template path with their text element lists, a chosen picture by path and bitmap, a duration and
 * an orientation flag. copyFrom makes an instance mirror another, sharing strings and bitmaps but
 * building new lists of new TextElement objects, so editing one instance's text elements leaves
 * the other's alone. equals and hashCode compare by value and skip both Bitmap fields, so
 * instances that differ only in their bitmaps are equal.
 */
package app.editor.overlay;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.editor.timeline.ClipUtils;
import app.merge.inoutro.template.TextElement;

import java.util.ArrayList;
import java.util.List;

public class IntroOutroInfo {
    public int templateType;
    public int pictureType;
    public String templateName;
    public String hTemplatePath;
    public String vTemplatePath;
    public List<TextElement> hElementList;
    public List<TextElement> vElementList;
    public String localSelectedBitmapPath;
    public Bitmap localSelectedBitmap;
    public Bitmap bitmap;
    public long duration;
    public boolean isVertical;

    /**
     * The argument must be non-null, since its fields are read at once. The two bitmaps are shared
     * by reference, not duplicated.
     */
    public void copyFrom(IntroOutroInfo info) {
        templateType = info.templateType;
        pictureType = info.pictureType;
        templateName = info.templateName;
        hTemplatePath = info.hTemplatePath;
        vTemplatePath = info.vTemplatePath;
        localSelectedBitmapPath = info.localSelectedBitmapPath;
        localSelectedBitmap = info.localSelectedBitmap;
        bitmap = info.bitmap;
        duration = info.duration;
        isVertical = info.isVertical;

        // A null source list stays null instead of becoming empty, so the copy keeps the
        // difference between having no list and having an empty one.
        if (info.hElementList == null) {
            hElementList = null;
        } else {
            List<TextElement> list = new ArrayList<>();
            for (TextElement element : info.hElementList) {
                // Each entry is rebuilt through the TextElement constructor that takes an element,
                // so the copy holds none of the objects in the source list.
                list.add(new TextElement(element));
            }
            hElementList = list;
        }

        if (info.vElementList == null) {
            vElementList = null;
        } else {
            List<TextElement> list = new ArrayList<>();
            for (TextElement element : info.vElementList) {
                list.add(new TextElement(element));
            }
            vElementList = list;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, because instanceof is false for null.
        if (!(obj instanceof IntroOutroInfo)) {
            return false;
        }
        IntroOutroInfo info = (IntroOutroInfo)obj;
        // Each later check is joined with &&, so after the first mismatch the remaining
        // comparisons are skipped.
        boolean result = (templateType == info.templateType);
        result = result && (pictureType == info.pictureType);
        result = result && (TextUtils.equals(templateName, info.templateName));
        result = result && (TextUtils.equals(hTemplatePath, info.hTemplatePath));
        result = result && (TextUtils.equals(vTemplatePath, info.vTemplatePath));
        result = result && (ClipUtils.isEqual(hElementList, info.hElementList));
        result = result && (ClipUtils.isEqual(vElementList, info.vElementList));
        result = result && (TextUtils.equals(localSelectedBitmapPath, info.localSelectedBitmapPath));
        result = result && (duration == info.duration);
        result = result && (isVertical == info.isVertical);
        return result;
    }

    /**
     * Uses only fields that equals compares directly. The element lists are left out so the
     * hash stays consistent with equals whatever ClipUtils.isEqual treats as equal.
     */
    @Override
    public int hashCode() {
        int result = templateType;
        result = 31 * result + pictureType;
        result = 31 * result + (templateName != null ? templateName.hashCode() : 0);
        result = 31 * result + (hTemplatePath != null ? hTemplatePath.hashCode() : 0);
        result = 31 * result + (vTemplatePath != null ? vTemplatePath.hashCode() : 0);
        result = 31 * result + (localSelectedBitmapPath != null ? localSelectedBitmapPath.hashCode() : 0);
        // Folds the 64-bit duration into an int by XOR of its high and low halves. For example,
        // 3000 ms has zero high bits and contributes 3000.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (isVertical ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lists print through their own toString, and the bitmaps print as object descriptions
        // rather than pixel data.
        return "IntroOutroInfo{" +
                "templateType=" + templateType +
                ", pictureType=" + pictureType +
                ", templateName='" + templateName + '\'' +
                ", hTemplatePath='" + hTemplatePath + '\'' +
                ", vTemplatePath='" + vTemplatePath + '\'' +
                ", hElementList=" + hElementList +
                ", vElementList=" + vElementList +
                ", localSelectedBitmapPath='" + localSelectedBitmapPath + '\'' +
                ", localSelectedBitmap=" + localSelectedBitmap +
                ", bitmap=" + bitmap +
                ", duration=" + duration +
                ", isVertical=" + isVertical +
                '}';
    }
}
