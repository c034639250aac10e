package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Traditional-Chinese regions (category 2): Taiwan, Hong Kong, Macau.
 */
public enum TraditionalChineseMcc {
    TAIWAN("466"),
    HONG_KONG("454"),
    MACAU("455");

    public final String mcc;

    TraditionalChineseMcc(String mcc) {
        this.mcc = mcc;
    }
}
