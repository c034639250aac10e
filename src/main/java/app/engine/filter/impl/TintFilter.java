package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 21 ("myth" in the filter list): myth: the pixar_curves curve with extra saturation.
 */
public class TintFilter extends PresetFilter {

    public TintFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = saturate(curve(uTexture2, c), 1.2);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.pixar_curves);
    }
}
