package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 30 ("photograph" in the filter list): photograph: the photograph_curves and photograph_map curves, the overlay map and the blow-out layer.
 */
public class SwirlFilter extends PresetFilter {

    public SwirlFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = curve(uTexture3, c);\n" +
                "    c = mix(c, overlay(c, texture2D(uTexture4, vTextureCoord).rgb), 0.5);\n" +
                "    c = mix(c, screen(c, texture2D(uTexture5, vTextureCoord).rgb), 0.2);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.photograph_curves, DrawableIds.photograph_map, DrawableIds.photograph_overlay_map_new, DrawableIds.photograph_blow_out);
    }
}
