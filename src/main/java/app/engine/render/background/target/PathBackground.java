package app.engine.render.background.target;

/**
 * Background made from an image file path.
 */
public class PathBackground extends BackgroundTarget<String> {
}
