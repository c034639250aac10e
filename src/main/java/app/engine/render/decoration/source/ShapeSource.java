package app.engine.render.decoration.source;

import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A drawn shape decoration: the shape is resized to the decoration and filled with paint.
 */
public class ShapeSource {
    public Shape shape;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
}
