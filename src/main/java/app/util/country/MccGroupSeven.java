package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Southeast Asia (category 7).
 */
public enum MccGroupSeven {
    MALAYSIA("502"),
    SINGAPORE("525"),
    INDONESIA("510"),
    PHILIPPINES("515"),
    THAILAND("520"),
    VIETNAM("452"),
    MYANMAR("414"),
    CAMBODIA("456");

    public final String mcc;

    MccGroupSeven(String mcc) {
        this.mcc = mcc;
    }
}
