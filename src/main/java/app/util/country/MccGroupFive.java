package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Middle East (category 5).
 */
public enum MccGroupFive {
    SAUDI_ARABIA("420"),
    UNITED_ARAB_EMIRATES("424"),
    TURKEY("286"),
    IRAQ("418"),
    IRAN("432"),
    JORDAN("416"),
    KUWAIT("419"),
    ISRAEL("425");

    public final String mcc;

    MccGroupFive(String mcc) {
        this.mcc = mcc;
    }
}
