package app.engine.render.background;

/**
 * What a background is made of: a file path (String), a Bitmap or a colour (Integer).
 */
public class Transition<T> {
    public T src;
}
