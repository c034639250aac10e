package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 28 ("cute" in the filter list): cute: toy camera colours, saturated, with the toy_mask1 vignette.
 */
public class DistortFilter extends PresetFilter {

    public DistortFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = saturate(c, 1.35) * vec3(1.02, 0.98, 1.05);\n" +
                "    c *= texture2D(uTexture2, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.toy_mask1);
    }
}
