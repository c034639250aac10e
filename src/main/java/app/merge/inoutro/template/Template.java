/*
 * Holds one intro/outro template: its type, name, sort position, the v and h image URLs and the v
 * and h lists of TextElement entries. compareTo orders templates by the order field so a sorted
 * list runs from lowest to highest, and toString builds a debug line that includes each element's
 * own string, one per line.
 */
package app.merge.inoutro.template;

import app.media.text.CommonUtils;

import java.util.List;

public class Template implements Comparable {

    public int templateType;
    public String templateName;
    public int order;
    public String vImageUrl;
    public String hImageUrl;
    public List<TextElement> vElements;
    public List<TextElement> hElements;

    public Template(){}

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with anything other than a Template throws
        // ClassCastException; for example, orders 3 and 5 give -1, 5 and 3 give 1, and equal
        // orders give 0.
        Template other = (Template) another;
        if (this.order == other.order) {
            return 0;
        }
        return this.order > other.order ? 1 : -1;
    }

    @Override
    public String toString() {
        // A null element list stays a null buffer here and is printed below as an empty string
        // rather than the word null.
        StringBuffer vElementStr = null;
        if (vElements != null) {
            vElementStr = new StringBuffer();
            for (TextElement e : vElements) {
                vElementStr.append(e.toString());
                vElementStr.append("\n");
            }
        }
        StringBuffer hElementStr = null;
        if (hElements != null) {
            hElementStr = new StringBuffer();
            for (TextElement e : hElements) {
                hElementStr.append(e.toString());
                hElementStr.append("\n");
            }
        }
        return CommonUtils.builder("templateType:")
                .append(templateType)
                .append(" templateName:")
                .append(templateName)
                .append(" order:")
                .append(order)
                .append(" hImageUrl:")
                .append(hImageUrl)
                .append(" vImageUrl:")
                .append(vImageUrl)
                .append(" hElements:")
                .append(hElementStr == null ? "" : hElementStr)
                .append(" vElementStr:")
                .append(vElementStr == null ? "" : vElementStr)
                .toString();
    }
}
