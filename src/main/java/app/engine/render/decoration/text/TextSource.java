package app.engine.render.decoration.text;

import android.text.TextPaint;

/**
 * Free text with its own paint, laid out to the decoration's width.
 */
public class TextSource {
    public CharSequence text;
    public TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
}
