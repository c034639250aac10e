package app.engine.filter.impl;


/**
 * Colour preset 27 ("classic" in the filter list): classic: muted colours and an S-shaped contrast curve.
 */
public class LutFilter extends PresetFilter {

    public LutFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = saturate(c, 0.75);\n" +
                "    c = c * c * (3.0 - 2.0 * c);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n");
    }
}
