package app.engine.filter.impl;


/**
 * Colour preset 17 ("romance" in the filter list): romance: a pink sepia tone mixed with the colours.
 */
public class SepiaFilter extends PresetFilter {

    public SepiaFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    vec3 sepia = vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)),\n" +
                "            dot(c, vec3(0.272, 0.534, 0.131)));\n" +
                "    c = mix(c, sepia * vec3(1.0, 0.9, 0.95), 0.45) + vec3(0.04, 0.0, 0.03);\n" +
                "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
