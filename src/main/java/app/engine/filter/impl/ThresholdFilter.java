package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 20 ("past" in the filter list): past: old photo, sepia at low saturation with the vignette_map mask.
 */
public class ThresholdFilter extends PresetFilter {

    public ThresholdFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    float l = luma(c);\n" +
                "    c = mix(vec3(l) * vec3(1.07, 0.98, 0.82), c, 0.25);\n" +
                "    c *= texture2D(uTexture2, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.vignette_map);
    }
}
