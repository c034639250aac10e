/*
 * Holds one background choice for a clip: a type code, a drawable resource id, a file path, an
 * in-memory bitmap and a blur level, with copying, value comparison and a debug string.
 */
package app.merge.background.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.media.text.CommonUtils;

public class BgImageInfo {
    public int type;
    public int resId;
    public String path;
    public Bitmap bitmap;
    public int blur;
    /**
     * Starts with blur 2, the same level BgToolView uses when a clip has no background.
     */
    public BgImageInfo() {
        blur = 2;
    }

    public void copyFrom(BgImageInfo info){
        this.type=info.type;
        this.resId=info.resId;
        this.path=info.path;
        this.bitmap=info.bitmap;
        this.blur=info.blur;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof BgImageInfo))
            return false;
        BgImageInfo clip=(BgImageInfo)obj;
        // Bitmaps match only by reference, and two null paths count as equal.
        return type==clip.type&&resId==clip.resId&&blur==clip.blur&& TextUtils.equals(path, clip.path)&&bitmap==clip.bitmap;
    }
    @Override
    public String toString() {
        return CommonUtils.builder(">>BgImageInfo \ntype:").append(type)
                .append("blur:").append(blur)
                .append("<resId:").append(resId)
                .append(" path:").append(path)
                .append("> bitmap:").append(bitmap)
                .toString();
    }
}
