package app.filter.core;

/**
 * Draws a 2D texture into the current viewport. In image mode the texture holds a bitmap uploaded
 * top row first, so it is drawn flipped to come out upright in a framebuffer.
 */
public class TextureFilter extends BaseFilter {

    public boolean imageMode;

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
        setInverted(imageMode);
    }

}
