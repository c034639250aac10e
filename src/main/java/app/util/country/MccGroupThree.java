package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * South Asia (category 3).
 */
public enum MccGroupThree {
    INDIA("404"),
    INDIA_2("405"),
    INDIA_3("406"),
    PAKISTAN("410"),
    BANGLADESH("470"),
    SRI_LANKA("413"),
    NEPAL("429");

    public final String mcc;

    MccGroupThree(String mcc) {
        this.mcc = mcc;
    }
}
