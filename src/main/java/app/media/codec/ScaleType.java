package app.media.codec;

/**
 * How a frame is fitted into a target rectangle (MediaUtils.getScaledRect / computeScaledRect).
 */
public enum ScaleType {
    CENTER_CROP,
    CENTER_INSIDE,
    FIT_CENTER,
    FIT_XY,
    UNKNOWN
}
