package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 19 ("sunrise" in the filter list): sunrise: a warm cast and the overlay_map layer.
 */
public class SolarizeFilter extends PresetFilter {

    public SolarizeFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = c * vec3(1.08, 1.0, 0.9);\n" +
                "    c = mix(c, overlay(c, texture2D(uTexture2, vTextureCoord).rgb), 0.5);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.overlay_map);
    }
}
