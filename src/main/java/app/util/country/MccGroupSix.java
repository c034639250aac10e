package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * North America and Western Europe (category 6).
 */
public enum MccGroupSix {
    USA("310"),
    USA_2("311"),
    USA_3("312"),
    USA_4("313"),
    USA_5("316"),
    CANADA("302"),
    UNITED_KINGDOM("234"),
    GERMANY("262"),
    FRANCE("208"),
    ITALY("222"),
    SPAIN("214"),
    NETHERLANDS("204");

    public final String mcc;

    MccGroupSix(String mcc) {
        this.mcc = mcc;
    }
}
