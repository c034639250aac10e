package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 14 ("distance" in the filter list): distance: faded blue vintage, a lifted black point and the bluevintage_mask1 overlay.
 */
public class PixelateFilter extends PresetFilter {

    public PixelateFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = c * 0.85 + vec3(0.05, 0.08, 0.12);\n" +
                "    c = mix(c, overlay(c, texture2D(uTexture2, vTextureCoord).rgb), 0.6);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.bluevintage_mask1);
    }
}
