package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 12 ("calm" in the filter list): calm: desaturated, with the soft light layer calm_mask1 and the vignette mask calm_mask2.
 */
public class MirrorFilter extends PresetFilter {

    public MirrorFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = saturate(c, 0.7);\n" +
                "    c = softLight(c, texture2D(uTexture2, vTextureCoord).rgb);\n" +
                "    c *= texture2D(uTexture3, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.calm_mask1, DrawableIds.calm_mask2);
    }
}
