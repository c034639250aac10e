package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 2 ("rise" in the filter list): warm glow: a soft light layer (rise_mask1) and a screen-blended highlight mask (rise_mask2).
 */
public class BlurFilter extends PresetFilter {

    public BlurFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = softLight(c, texture2D(uTexture2, vTextureCoord).rgb);\n" +
                "    c = mix(c, screen(c, texture2D(uTexture3, vTextureCoord).rgb), 0.4);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.rise_mask1, DrawableIds.rise_mask2);
    }
}
