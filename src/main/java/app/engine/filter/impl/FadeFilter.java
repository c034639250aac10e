/*
 * Gives a crayon look by rounding saturated colours to fixed steps and darkening pixels whose
 * luminance changes fast between their left/right and up/down neighbours.
 */
package app.engine.filter.impl;


/**
 * Colour preset 8 ("crayon" in the filter list): crayon: colours reduced to 6 levels with dark edges from the luminance gradient.
 */
public class FadeFilter extends PresetFilter {

    public FadeFilter() {
        // Rounding uses floor(x * 6 + 0.5) / 6, so 0.4 becomes floor(2.9) / 6 = 0.333; the edge
        // factor rises from 0 at a gradient of 0.05 to full black at 0.25 or more.
        super(
                "void main() {\n" +
                "    vec2 d = uTexelSize;\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    float gx = luma(texture2D(uTexture, vTextureCoord + vec2(d.x, 0.0)).rgb)\n" +
                "            - luma(texture2D(uTexture, vTextureCoord - vec2(d.x, 0.0)).rgb);\n" +
                "    float gy = luma(texture2D(uTexture, vTextureCoord + vec2(0.0, d.y)).rgb)\n" +
                "            - luma(texture2D(uTexture, vTextureCoord - vec2(0.0, d.y)).rgb);\n" +
                "    vec3 q = floor(saturate(c, 1.3) * 6.0 + 0.5) / 6.0;\n" +
                "    float edge = smoothstep(0.05, 0.25, length(vec2(gx, gy)));\n" +
                "    gl_FragColor = vec4(clamp(q * (1.0 - edge), 0.0, 1.0), 1.0);\n" +
                "}\n");
    }
}
