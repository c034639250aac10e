package app.engine.render.background.target;

/**
 * Background made from a bitmap.
 */
public class BitmapBackground extends BackgroundTarget<android.graphics.Bitmap> {
}
