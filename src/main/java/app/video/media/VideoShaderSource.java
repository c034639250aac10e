package app.video.media;

/**
 * GLSL sources of the filters. Every program draws a full-viewport quad: attributes aPosition and
 * aTextureCoord, the input texture in sampler uTexture, and vTextureCoord for the fragment stage
 * (the same interface as res/raw/base_vert).
 */
public final class VideoShaderSource {

    public static final String base_vert =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";

    public static final String base_frag =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Same as base_frag for a video surface (GL_TEXTURE_EXTERNAL_OES).
     */
    public static final String oes_frag =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Gaussian blur over a 9x9 grid of taps; the tap distance grows with uBlurLevel and
     * uWidthOffset/uHeightOffset are one pixel in texture coordinates.
     */
    public static final String blur_gaussian_frag =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform int uBlurLevel;\n"
            + "uniform float uWidthOffset;\n"
            + "uniform float uHeightOffset;\n"
            + "void main() {\n"
            + "    float level = float(uBlurLevel);\n"
            + "    if (level < 1.0) {\n"
            + "        gl_FragColor = texture2D(uTexture, vTextureCoord);\n"
            + "        return;\n"
            + "    }\n"
            + "    vec2 stepSize = vec2(uWidthOffset, uHeightOffset) * level;\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    float total = 0.0;\n"
            + "    for (int x = -4; x <= 4; x++) {\n"
            + "        for (int y = -4; y <= 4; y++) {\n"
            + "            vec2 offset = vec2(float(x), float(y));\n"
            + "            float w = exp(-dot(offset, offset) / 12.5);\n"
            + "            sum += texture2D(uTexture, vTextureCoord + offset * stepSize) * w;\n"
            + "            total += w;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / total;\n"
            + "}\n";

    private VideoShaderSource() {
    }
}
