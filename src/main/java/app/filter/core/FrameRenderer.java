package app.filter.core;

/**
 * Draws a 2D texture (inputTexture) unchanged into the current viewport; optionally flipped
 * vertically with setInverted.
 */
public class FrameRenderer extends BaseFilter {
}
