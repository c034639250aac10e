package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 3 ("records" in the filter list): tone curve records_process, a screen layer, a blow-out overlay and a contrast curve.
 */
public class BrightnessFilter extends PresetFilter {

    public BrightnessFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = screen(c, texture2D(uTexture3, vTextureCoord).rgb * 0.3);\n" +
                "    c = overlay(c, texture2D(uTexture4, vTextureCoord).rgb);\n" +
                "    c = curve(uTexture5, c);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.records_process, DrawableIds.records_screen, DrawableIds.records_blowout, DrawableIds.records_contrast);
    }
}
