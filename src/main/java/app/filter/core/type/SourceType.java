package app.filter.core.type;

/**
 * What a media texture holds: a still image (2D texture) or video frames (external texture).
 */
public enum SourceType {
    IMAGE,
    VIDEO
}
