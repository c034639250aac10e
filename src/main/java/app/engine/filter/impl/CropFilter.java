package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 5 ("sweets" in the filter list): the fragrant_map curve with the fragrant_blow_out overlay.
 */
public class CropFilter extends PresetFilter {

    public CropFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = mix(c, overlay(c, texture2D(uTexture3, vTextureCoord).rgb), 0.5);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.fragrant_map, DrawableIds.fragrant_blow_out);
    }
}
