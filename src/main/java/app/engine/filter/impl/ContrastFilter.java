package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 4 ("nashville" in the filter list): the nashvillemap tone curve with a pink-warm cast.
 */
public class ContrastFilter extends PresetFilter {

    public ContrastFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    c = mix(c, c * vec3(1.05, 0.97, 0.92) + vec3(0.04, 0.0, 0.02), 0.6);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n", DrawableIds.nashvillemap);
    }
}
