package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 6 ("inkwell" in the filter list): black and white: the luminance through the inkwellmap curve.
 */
public class EdgeFilter extends PresetFilter {

    public EdgeFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    float l = luma(c);\n" +
                "    gl_FragColor = vec4(vec3(texture2D(uTexture2, vec2(l, 0.5)).r), 1.0);\n" +
                "}\n", DrawableIds.inkwellmap);
    }
}
