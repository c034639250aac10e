package app.engine.filter.impl;


/**
 * Colour preset 11 ("cool" in the filter list): cool: blue shadows and a colder white balance.
 */
public class InvertFilter extends PresetFilter {

    public InvertFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = c * vec3(0.92, 1.0, 1.08) + vec3(0.0, 0.01, 0.04) * (1.0 - luma(c));\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
