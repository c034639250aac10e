package app.filter.core.model;

/**
 * The filter groups of the editor preview, in drawing order: effects on the whole picture, the
 * clip's video filters, and overlays on top.
 */
public enum GroupType {
    EFFECT,
    VIDEO,
    OVERLAY
}
