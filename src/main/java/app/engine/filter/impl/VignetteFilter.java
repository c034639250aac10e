package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 22 ("emotion" in the filter list): emotion: the emotion_map curve.
 */
public class VignetteFilter extends PresetFilter {

    public VignetteFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    gl_FragColor = vec4(curve(uTexture2, c), 1.0);\n" +
                "}\n", DrawableIds.emotion_map);
    }
}
