package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 1 ("amaro" in the filter list): lifted shadows and a soft light layer (amaro_mask1), darkened by the vignette mask amaro_mask2.
 */
public class AlphaFilter extends PresetFilter {

    public AlphaFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    vec3 layer = texture2D(uTexture2, vTextureCoord).rgb;\n" +
                "    c = softLight(c, layer);\n" +
                "    c = mix(c, c * 1.1 + 0.05, 0.5);\n" +
                "    c *= texture2D(uTexture3, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.amaro_mask1, DrawableIds.amaro_mask2);
    }
}
