/*
 * Holds one flag, userClose, and supports comparing, copying and printing it; equals and copyFrom
 * look only at that flag.
 */
package watermark.info;

public class WaterMarkInfo {

    public boolean userClose;

    @Override
    public boolean equals(Object o) {
        // Any object that is not a WaterMarkInfo, null included, is unequal.
        if (!(o instanceof WaterMarkInfo)) {
            return false;
        }
        WaterMarkInfo other = (WaterMarkInfo) o;
        if (this.userClose != other.userClose) {
            return false;
        }
        return true;
    }

    public void copyFrom(WaterMarkInfo other) {
        this.userClose = other.userClose;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(">>WaterMarkInfo ");
        buffer.append("\n");
        buffer.append("userClose:").append(userClose);
        buffer.append("\n");

        return buffer.toString();
    }

}
