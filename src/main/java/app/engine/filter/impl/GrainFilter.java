package app.engine.filter.impl;


/**
 * Colour preset 9 ("bright" in the filter list): brighter and a little more contrast and saturation.
 */
public class GrainFilter extends PresetFilter {

    public GrainFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = (c - 0.5) * 1.1 + 0.5 + 0.08;\n" +
                "    c = saturate(c, 1.1);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
