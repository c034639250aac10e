package app.filter.blur.mosaic;

/**
 * Look of a mosaic area: blurred, square pixel blocks or hexagonal cells.
 */
public enum MosaicStyle {
    BLUR,
    RECT,
    HEXAGON
}
