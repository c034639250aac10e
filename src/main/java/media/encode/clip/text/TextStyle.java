/*
 * Plain holder for a piece of text and how it looks: the string, size, color packed in an int,
 * shadow flag and radius, typeface and a keep-ratio flag. toString prints every field except the
 * typeface on a single line.
 */
package media.encode.clip.text;

import android.graphics.Typeface;

/**
 * 文字内容的存储对象
 */

public class TextStyle {

    public String text;
    public float size;
    public int color;
    public boolean shadowEnabled;
    public float shadowRadius;
    public Typeface typeface;
    /**
     * 是否保持比例
     */
    public boolean keepRatio;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Text(");
        sb.append(text).append(" ");
        sb.append("size:").append(size).append(" ");
        sb.append("color:").append(color).append(" ");
        sb.append("hasShadow:").append(shadowEnabled).append(" ");
        sb.append("shadowRadius:").append(shadowRadius).append(" ");
        sb.append("ratio:").append(keepRatio).append(")");
        return sb.toString();
    }
}
