/*
 * Describes one text slot of a template: its name, font, placement (Frame), styling (TextStyle),
 * sort order, the entered content and a deleted flag. Frame and TextStyle compare field by field,
 * and TextElement.equals builds on both, using TextUtils.equals so two null strings count as
 * equal. The copy constructor creates new Frame and TextStyle objects, so later changes to the
 * copy's frame or style do not reach the source element. compareTo sorts elements by order,
 * ascending.
 */
package app.merge.inoutro.template;

import android.text.TextUtils;

import app.media.text.CommonUtils;

public class TextElement implements Comparable {

    public String name;
    public String fontName;
    public Frame frame;
    public TextStyle text;
    public int order;
    /**
     * Content starts as an empty string rather than null, so a new element prints and compares as
     * having empty text.
     */
    public String content = "";
    public boolean isDeleted = false;

    public static class Frame {
        public float width;
        public float top;
        public float left;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Frame)) {
                return false;
            }
            Frame frame = (Frame) obj;
            // The floats are compared with ==, so 0.0f and -0.0f count as equal while a NaN value
            // never equals itself.
            return this.width == frame.width
                    && this.top == frame.top
                    && this.left == frame.left;
        }

        @Override
        public String toString() {
            return CommonUtils.builder("width:")
                    .append(width)
                    .append(" top:")
                    .append(top)
                    .append(" left:")
                    .append(left)
                    .toString();
        }
    }

    public static class TextStyle {

        public int gravity;
        public float size;
        public float lineSpacing;
        public String color;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof TextStyle)) {
                return false;
            }
            TextStyle ts = (TextStyle) o;
            return this.gravity == ts.gravity
                    && this.size == ts.size
                    && this.lineSpacing == ts.lineSpacing
                    && TextUtils.equals(this.color, ts.color);
        }

        @Override
        public String toString() {
            return CommonUtils.builder("gravity:")
                    .append(gravity)
                    .append(" size:")
                    .append(size)
                    .append(" color:")
                    .append(color)
                    .append(" lineSpacing:")
                    .append(lineSpacing)
                    .toString();
        }
    }

    @Override
    public int compareTo(Object another) {
        TextElement o = (TextElement) another;
        if (this.order == o.order) {
            return 0;
        }
        return this.order > o.order ? 1 : -1;
    }

    public TextElement() {
    }

    /**
     * A null source leaves every field at its default: null name, font, frame and text, order 0,
     * empty content and not deleted.
     */
    public TextElement(TextElement e) {
        if (e == null) {
            return;
        }
        this.name = e.name;
        this.fontName = e.fontName;
        this.order = e.order;
        this.content = e.content;
        this.isDeleted = e.isDeleted;
        if (e.frame != null) {
            this.frame = new Frame();
            this.frame.width = e.frame.width;
            this.frame.top = e.frame.top;
            this.frame.left = e.frame.left;
        }
        if (e.text != null) {
            this.text = new TextStyle();
            this.text.gravity = e.text.gravity;
            this.text.size = e.text.size;
            // Copying the color reference is enough because String is immutable.
            this.text.color = e.text.color;
            this.text.lineSpacing = e.text.lineSpacing;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TextElement)) {
            return false;
        }
        TextElement c = (TextElement) obj;
        // isDeleted is left out, so two elements that differ only in that flag are equal;
        // this.frame and this.text must be non-null or this throws NullPointerException, while a
        // null frame or text on the other element just yields false.
        return TextUtils.equals(this.name, c.name)
                && TextUtils.equals(this.fontName, c.fontName)
                && this.frame.equals(c.frame)
                && this.text.equals(c.text)
                && this.order == c.order
                && TextUtils.equals(this.content, c.content);
    }

    @Override
    public String toString() {
        // Both frame and text must be non-null here, since toString is called on them directly.
        return CommonUtils.builder("name:")
                .append(name)
                .append(" fontName:")
                .append(fontName)
                .append(" frame:")
                .append(frame.toString())
                .append(" text:")
                .append(text.toString())
                .append(" order:")
                .append(order)
                .append(" content:")
                .append(content)
                .append(" isDeleted:")
                .append(isDeleted)
                .toString();
    }
}
