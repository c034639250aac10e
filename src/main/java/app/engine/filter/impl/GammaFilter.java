package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 26 ("warm" in the filter list): warm: the warm_layer1 layer in soft light.
 */
public class GammaFilter extends PresetFilter {

    public GammaFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = softLight(c, texture2D(uTexture2, vTextureCoord).rgb);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.warm_layer1);
    }
}
