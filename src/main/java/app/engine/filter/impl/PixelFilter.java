/*
 * Softens mid-tones by mixing each pixel with the mean of itself and four neighbours two pixels
 * away, then lifts every channel a little toward white, red the most.
 */
package app.engine.filter.impl;


/**
 * Colour preset 31 ("pretty" in the filter list): pretty: a light skin-smoothing blur of the mid-tones plus a rosy brightening.
 */
public class PixelFilter extends PresetFilter {

    public PixelFilter() {
        // The blur weight peaks at luminance 0.55, where w = 1 and the mix takes 60% of the mean;
        // at luminance 0.3, w = 0.5 gives 30%, and at 0.05 or below there is no blur.
        super(
                "void main() {\n" +
                "    vec2 d = uTexelSize * 2.0;\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    vec3 s = (texture2D(uTexture, vTextureCoord + vec2(d.x, 0.0)).rgb\n" +
                "            + texture2D(uTexture, vTextureCoord - vec2(d.x, 0.0)).rgb\n" +
                "            + texture2D(uTexture, vTextureCoord + vec2(0.0, d.y)).rgb\n" +
                "            + texture2D(uTexture, vTextureCoord - vec2(0.0, d.y)).rgb + c) / 5.0;\n" +
                "    float w = 1.0 - abs(luma(c) - 0.55) * 2.0;\n" +
                "    c = mix(c, s, clamp(w, 0.0, 1.0) * 0.6);\n" +
                "    c = c + (1.0 - c) * vec3(0.08, 0.05, 0.06);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n");
    }
}
