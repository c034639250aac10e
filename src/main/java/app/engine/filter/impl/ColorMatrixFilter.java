package app.engine.filter.impl;


/**
 * Colour preset 25 ("sunny" in the filter list): sunny: a warm colour matrix with brighter highlights.
 */
public class ColorMatrixFilter extends PresetFilter {

    public ColorMatrixFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    mat3 m = mat3(1.1, 0.02, 0.0, 0.05, 1.05, 0.0, 0.0, 0.0, 0.9);\n" +
                "    c = m * c + vec3(0.03, 0.02, 0.0);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
