/*
 * Font choice whose equality rests only on its typeface. Two items with equal typefaces, or both
 * null, are equal whatever their names. Objects that are not FontItems fall back to identity.
 */
package subtitle.tool.style;

import android.graphics.Typeface;

public class FontItem {
    public String name;
    public Typeface typeface;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FontItem) {
            FontItem other = (FontItem) obj;
            if (other == null) {
                return false;
            }
            if (typeface != null) {
                return typeface.equals(other.typeface);
            } else {
                return other.typeface == null;
            }
        }
        return super.equals(obj);
    }

}
