/*
 * Turns each frame into a pencil sketch by taking the luminance of the eight neighbours one pixel
 * away (uTexelSize from PresetFilter) and painting a pixel darker the stronger its Sobel gradient
 * is.
 */
package app.engine.filter.impl;


/**
 * Colour preset 7 ("sketch" in the filter list): pencil sketch: inverted edge strength from a 3x3 Sobel operator on the luminance.
 */
public class EmbossFilter extends PresetFilter {

    public EmbossFilter() {
        // The gradient length is clamped to 1 before inverting: a flat area gives gx = gy = 0 and
        // stays white, while a hard black-to-white vertical step gives gx = 1 + 2 + 1 = 4, clamped
        // to 1, so that pixel turns black.
        super(
                "void main() {\n" +
                "    vec2 d = uTexelSize;\n" +
                "    float tl = luma(texture2D(uTexture, vTextureCoord + vec2(-d.x, -d.y)).rgb);\n" +
                "    float t = luma(texture2D(uTexture, vTextureCoord + vec2(0.0, -d.y)).rgb);\n" +
                "    float tr = luma(texture2D(uTexture, vTextureCoord + vec2(d.x, -d.y)).rgb);\n" +
                "    float l = luma(texture2D(uTexture, vTextureCoord + vec2(-d.x, 0.0)).rgb);\n" +
                "    float r = luma(texture2D(uTexture, vTextureCoord + vec2(d.x, 0.0)).rgb);\n" +
                "    float bl = luma(texture2D(uTexture, vTextureCoord + vec2(-d.x, d.y)).rgb);\n" +
                "    float b = luma(texture2D(uTexture, vTextureCoord + vec2(0.0, d.y)).rgb);\n" +
                "    float br = luma(texture2D(uTexture, vTextureCoord + vec2(d.x, d.y)).rgb);\n" +
                "    float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n" +
                "    float gy = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
                "    float edge = clamp(length(vec2(gx, gy)), 0.0, 1.0);\n" +
                "    gl_FragColor = vec4(vec3(1.0 - edge), 1.0);\n" +
                "}\n");
    }
}
