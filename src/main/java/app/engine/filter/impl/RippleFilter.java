package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 29 ("vibrant" in the filter list): vibrant: the vibrant_map curve.
 */
public class RippleFilter extends PresetFilter {

    public RippleFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(curve(uTexture2, c), 1.0);\n" +
                "}\n", DrawableIds.vibrant_map);
    }
}
