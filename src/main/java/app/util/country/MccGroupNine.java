package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Africa (category 9).
 */
public enum MccGroupNine {
    EGYPT("602"),
    NIGERIA("621"),
    SOUTH_AFRICA("655"),
    KENYA("639"),
    MOROCCO("604"),
    ALGERIA("603"),
    GHANA("620"),
    ETHIOPIA("636");

    public final String mcc;

    MccGroupNine(String mcc) {
        this.mcc = mcc;
    }
}
