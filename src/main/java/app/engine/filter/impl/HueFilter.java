package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 10 ("air" in the filter list): light and airy: the ideal_map curve, a lift of the shadows and less saturation.
 */
public class HueFilter extends PresetFilter {

    public HueFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = saturate(c * 0.9 + 0.1, 0.85);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.ideal_map);
    }
}
