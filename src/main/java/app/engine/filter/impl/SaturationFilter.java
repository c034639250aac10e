package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 16 ("diary" in the filter list): diary: the lomomap_new curve darkened by the vignette_map_new mask.
 */
public class SaturationFilter extends PresetFilter {

    public SaturationFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c *= texture2D(uTexture3, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.lomomap_new, DrawableIds.vignette_map_new);
    }
}
