package app.media.filter;

/**
 * The colour presets of the filter list; NONE is no filter. MediaUtils.newFilter creates the
 * filter of each preset by ordinal, and the filter panel labels them by ordinal, so the order is
 * fixed.
 */
public enum FilterType {
    NONE,
    AMARO,
    RISE,
    RECORDS,
    NASHVILLE,
    SWEETS,
    INKWELL,
    SKETCH,
    CRAYON,
    BRIGHT,
    AIR,
    COOL,
    CALM,
    PURE,
    DISTANCE,
    SUNSET,
    DIARY,
    ROMANCE,
    WHITENING,
    SUNRISE,
    PAST,
    MYTH,
    EMOTION,
    TENDER,
    EVERGREEN,
    SUNNY,
    WARM,
    CLASSIC,
    CUTE,
    VIBRANT,
    PHOTOGRAPH,
    PRETTY
}
