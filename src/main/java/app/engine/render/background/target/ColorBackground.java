package app.engine.render.background.target;

/**
 * Background made from a colour.
 */
public class ColorBackground extends BackgroundTarget<Integer> {
}
