package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Latin America (category 4).
 */
public enum MccGroupFour {
    BRAZIL("724"),
    MEXICO("334"),
    ARGENTINA("722"),
    COLOMBIA("732"),
    CHILE("730"),
    PERU("716"),
    VENEZUELA("734"),
    ECUADOR("740");

    public final String mcc;

    MccGroupFour(String mcc) {
        this.mcc = mcc;
    }
}
