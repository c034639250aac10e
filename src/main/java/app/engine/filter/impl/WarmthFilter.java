package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 23 ("tender" in the filter list): tender: the soft fairy_map curve, slightly less contrast.
 */
public class WarmthFilter extends PresetFilter {

    public WarmthFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = (c - 0.5) * 0.92 + 0.5;\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.fairy_map);
    }
}
