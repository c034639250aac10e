package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Russia and the CIS (category 8).
 */
public enum MccGroupEight {
    RUSSIA("250"),
    UKRAINE("255"),
    BELARUS("257"),
    KAZAKHSTAN("401"),
    UZBEKISTAN("434"),
    KYRGYZSTAN("437"),
    ARMENIA("283"),
    AZERBAIJAN("400");

    public final String mcc;

    MccGroupEight(String mcc) {
        this.mcc = mcc;
    }
}
