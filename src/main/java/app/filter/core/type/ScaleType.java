package app.filter.core.type;

/**
 * How a filter group places the image in its surface: FIT fills the surface, RATIO keeps the
 * image's aspect ratio and letterboxes it.
 */
public enum ScaleType {
    FIT,
    RATIO
}
