package app.filter.core;

import app.video.media.VideoShaderSource;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a video frame from a SurfaceTexture (GL_TEXTURE_EXTERNAL_OES) into the current viewport,
 * applying the SurfaceTexture's transform matrix to the texture coordinates.
 */
public class ExternalTextureFilter extends BaseFilter {

    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    public static final String FRAGMENT_SHADER = VideoShaderSource.oes_frag;

    /**
     * Filled from SurfaceTexture.getTransformMatrix before each draw; identity until then.
     */
    public float[] transformMatrix = new float[16];
    public int texMatrixLocation = -1;

    public ExternalTextureFilter() {
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit() {
        initProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "uTexMatrix");
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transformMatrix, 0);
    }

}
