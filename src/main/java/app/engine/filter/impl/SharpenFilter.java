package app.engine.filter.impl;


/**
 * Colour preset 18 ("whitening" in the filter list): whitening: bright skin tones, lifted mid-tones.
 */
public class SharpenFilter extends PresetFilter {

    public SharpenFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = log(c * 2.0 + 1.0) / log(3.0);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
