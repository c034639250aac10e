package app.util.country;

/**
 * Mobile country codes (MCC) of one group of countries that MediaFiles orders share targets by:
 * Mainland China mobile country codes (share-app category 1).
 */
public enum ToolPanel {
    CHINA("460"),
    CHINA_2("461");

    public final String mcc;

    ToolPanel(String mcc) {
        this.mcc = mcc;
    }
}
