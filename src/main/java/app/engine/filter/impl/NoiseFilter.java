package app.engine.filter.impl;


/**
 * Colour preset 13 ("pure" in the filter list): pure: clean, slightly brighter and less saturated.
 */
public class NoiseFilter extends PresetFilter {

    public NoiseFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = saturate(c, 0.85);\n" +
                "    c = c + (1.0 - c) * 0.1;\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n");
    }
}
