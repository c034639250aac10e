package app.engine.filter.impl;


/**
 * Colour preset 24 ("evergreen" in the filter list): evergreen: greens and cyans pushed, magenta pulled.
 */
public class ZoomFilter extends PresetFilter {

    public ZoomFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = c * vec3(0.94, 1.06, 0.98) + vec3(0.0, 0.02, 0.01);\n" +
                "    c = saturate(c, 1.1);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
