/*
 * Picks one of three fragment programs by style at init and sets size-dependent uniforms from the
 * current surface size on each draw. RECT and HEXAGON sample the input once at each cell's centre,
 * so every cell shows a single colour; BLUR uses the shared gaussian shader with a level and
 * one-pixel offsets. Uniform locations that the chosen program lacks come back as -1.
 */
package app.filter.core;

import app.filter.blur.mosaic.MosaicStyle;
import app.video.media.VideoShaderSource;

import android.opengl.GLES20;

/**
 * The input redrawn in a mosaic style over the whole viewport: blurred, in square blocks or in
 * hexagonal cells. MosaicView masks it to the painted area.
 */
public class StyleLayer extends BaseFilter {

    /**
     * Snaps each coordinate to its cell's middle: with cell width 0.1, x = 0.23 falls in cell 2
     * and samples x = 0.25.
     */
    public static final String RECT_FRAG =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uCellSize;\n"
            + "void main() {\n"
            + "    vec2 cell = (floor(vTextureCoord / uCellSize) + 0.5) * uCellSize;\n"
            + "    gl_FragColor = texture2D(uTexture, cell);\n"
            + "}\n";

    /**
     * Hexagon centres lie on two offset rectangular grids; each pixel takes the nearer centre.
     */
    public static final String HEXAGON_FRAG =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uCellSize;\n"
            + "void main() {\n"
            + "    vec2 grid = uCellSize * vec2(1.5, 1.732);\n"
            + "    vec2 a = (floor(vTextureCoord / grid) + 0.5) * grid;\n"
            + "    vec2 b = (floor((vTextureCoord - grid * 0.5) / grid) + 1.0) * grid;\n"
            + "    vec2 ratio = vec2(1.0, uCellSize.x / uCellSize.y);\n"
            + "    vec2 da = (vTextureCoord - a) * ratio;\n"
            + "    vec2 db = (vTextureCoord - b) * ratio;\n"
            + "    vec2 centre = dot(da, da) < dot(db, db) ? a : b;\n"
            + "    gl_FragColor = texture2D(uTexture, centre);\n"
            + "}\n";

    /**
     * Blocks and blur are about this many pixels wide.
     */
    public static final float CELL_PIXELS = 24f;
    public static final int BLUR_LEVEL = 3;

    public final MosaicStyle style;
    public int cellSizeLocation = -1;
    public int blurLevelLocation = -1;
    public int widthOffsetLocation = -1;
    public int heightOffsetLocation = -1;

    public StyleLayer(MosaicStyle style) {
        this.style = style;
    }

    @Override
    public void onInit() {
        // The enum has three values, so the default branch is BLUR.
        switch (style) {
            case RECT:
                initProgram(VideoShaderSource.base_vert, RECT_FRAG);
                break;
            case HEXAGON:
                initProgram(VideoShaderSource.base_vert, HEXAGON_FRAG);
                break;
            default:
                initProgram(VideoShaderSource.base_vert, VideoShaderSource.blur_gaussian_frag);
                break;
        }
        cellSizeLocation = GLES20.glGetUniformLocation(programId, "uCellSize");
        blurLevelLocation = GLES20.glGetUniformLocation(programId, "uBlurLevel");
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "uWidthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "uHeightOffset");
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Clamped to 1 so a zero size, before any setSize, cannot divide by zero below.
        float width = Math.max(1, surfaceWidth);
        float height = Math.max(1, surfaceHeight);
        if (style == MosaicStyle.BLUR) {
            GLES20.glUniform1i(blurLevelLocation, BLUR_LEVEL);
            // One-pixel steps in texture units, e.g. 1/720 for a surface 720 px wide.
            GLES20.glUniform1f(widthOffsetLocation, 1f / width);
            GLES20.glUniform1f(heightOffsetLocation, 1f / height);
        } else {
            // Cell size in texture units: 24 px on a 1080 x 1920 surface gives about 0.0222 by
            // 0.0125, so cells stay square in pixels.
            GLES20.glUniform2f(cellSizeLocation, CELL_PIXELS / width, CELL_PIXELS / height);
        }
    }
}
