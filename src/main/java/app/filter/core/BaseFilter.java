package app.filter.core;

import app.filter.core.type.FilterType;
import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.video.media.VideoShaderSource;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the GL filters. A filter owns one program that draws its input texture over a
 * full-viewport quad (vertex attributes aPosition/aTextureCoord, sampler uTexture); subclasses
 * give the shaders in onInit() through initProgram, add their uniforms in applyUniforms(), and
 * may override onDraw()/draw() for their own passes. GL work only happens on the GL thread:
 * initialize() lazily from draw(), queued commands at the start of drawFrame().
 */
public abstract class BaseFilter {

    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public boolean initialized;
    public boolean released;
    public boolean hasError;
    /**
     * Set when the size changed and onSizeChanged has not seen it yet.
     */
    public boolean sizeDirty;

    public int programId;
    public int positionLocation = -1;
    public int texCoordLocation = -1;
    public int textureLocation = -1;
    /**
     * GL_TEXTURE_2D, or GL_TEXTURE_EXTERNAL_OES for filters that read a video surface.
     */
    public int textureTarget = GLES20.GL_TEXTURE_2D;
    public int inputTexture;
    public int streamId;

    public int surfaceWidth;
    public int surfaceHeight;

    /**
     * Rotation of the input in degrees (0, 90, 180, 270) and vertical flip, both applied to the
     * texture coordinates.
     */
    public int baseRotation;
    public boolean inverted;

    public FloatBuffer vertexBuffer = createBuffer(VERTICES);
    public FloatBuffer texCoordBuffer = createBuffer(TEX_COORDS);

    public Callback renderCallback;
    public ErrorCallback errorCallback;

    public final List<Runnable> commands = new ArrayList<>();

    /**
     * A unit of work run on the GL thread before the next draw of its filter.
     */
    public class Command implements Runnable {
        @Override
        public void run() {
            execute();
        }

        public void execute() {
        }
    }

    public static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    // region lifecycle

    public void initialize() {
        if (initialized || released) {
            return;
        }
        try {
            create();
            initialized = true;
            sizeDirty = true;
        } catch (Exception e) {
            reportError("initialize()", e);
        }
    }

    /**
     * GL set-up; the default builds the program through onInit().
     */
    public void create() {
        onInit();
    }

    public void onInit() {
        initProgram(VideoShaderSource.base_vert, VideoShaderSource.base_frag);
    }

    /**
     * GL clean-up of a created filter; the default calls onDestroy() and deletes the program.
     */
    public void destroy() {
        onDestroy();
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public void onDestroy() {
    }

    public void onRelease() {
    }

    public void onRecycle() {
    }

    /**
     * Frees the GL objects but keeps the filter usable: the next draw creates them again.
     */
    public void releaseResources() {
        if (initialized) {
            destroy();
            initialized = false;
        }
        onRelease();
        onRecycle();
    }

    public void release() {
        if (released) {
            return;
        }
        releaseResources();
        released = true;
        synchronized (commands) {
            commands.clear();
        }
    }

    // endregion

    // region program

    public void initProgram(String vertexSource, String fragmentSource) {
        programId = MediaUtils.createProgram(vertexSource, fragmentSource);
        if (programId == 0) {
            throw new RuntimeException("Could not create program of " + getName());
        }
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
    }

    public void initProgram(int vertexRes, int fragmentRes) {
        initProgram(MediaUtils.readRawResource(vertexRes), MediaUtils.readRawResource(fragmentRes));
    }

    // endregion

    // region drawing

    /**
     * Runs the queued commands, then draws.
     */
    public void drawFrame() {
        runCommands();
        draw();
    }

    public void draw() {
        if (released) {
            return;
        }
        if (!initialized) {
            initialize();
            if (!initialized) {
                return;
            }
        }
        if (!isEnabled()) {
            return;
        }
        updateSize(false);
        onDraw();
    }

    /**
     * Draws the input texture with this filter's program into the current viewport.
     */
    public void onDraw() {
        GLES20.glUseProgram(programId);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTexture);
        applyUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Sets the uniforms of the program before the draw call; subclasses call super first.
     */
    public void applyUniforms() {
        GLES20.glUniform1i(textureLocation, 0);
    }

    public void runCommands() {
        List<Runnable> pending;
        synchronized (commands) {
            if (commands.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(commands);
            commands.clear();
        }
        for (Runnable command : pending) {
            command.run();
        }
    }

    public void addCommand(Runnable command) {
        synchronized (commands) {
            commands.add(command);
        }
        requestRedraw();
    }

    // endregion

    // region state

    public boolean isReady() {
        return !released && !hasError;
    }

    public boolean isEnabled() {
        return isReady();
    }

    public FilterType getType() {
        return FilterType.PARAM;
    }

    public String getName() {
        return getClass().getName();
    }

    public void setInputTexture(int texture) {
        if (inputTexture != texture) {
            inputTexture = texture;
            onTextureChanged(texture);
        }
    }

    public void onTextureChanged(int textureId) {
    }

    public void setSize(int width, int height) {
        if (surfaceWidth == width && surfaceHeight == height) {
            return;
        }
        surfaceWidth = width;
        surfaceHeight = height;
        sizeDirty = true;
    }

    /**
     * Hands a pending (or, with force, the current) size to onSizeChanged once the filter exists.
     */
    public void updateSize(boolean force) {
        if (!initialized || !(force || sizeDirty)) {
            return;
        }
        sizeDirty = false;
        onSizeChanged(surfaceWidth, surfaceHeight);
    }

    public void onSizeChanged(int width, int height) {
    }

    public void setInverted(boolean inverted) {
        if (this.inverted != inverted) {
            this.inverted = inverted;
            updateTexCoords();
        }
    }

    /**
     * Turns the input by the given number of degrees (a multiple of 90) on top of the current
     * rotation.
     */
    public void offsetRotation(int degrees) {
        baseRotation = ((baseRotation + degrees) % 360 + 360) % 360;
        updateTexCoords();
    }

    public final void updateTexCoords() {
        float[] coords = TEX_COORDS.clone();
        int turns = baseRotation / 90;
        for (int t = 0; t < turns; t++) {
            // A quarter turn maps (s, t) to (t, 1 - s) for each corner.
            for (int i = 0; i < coords.length; i += 2) {
                float s = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1f - s;
            }
        }
        if (inverted) {
            for (int i = 1; i < coords.length; i += 2) {
                coords[i] = 1f - coords[i];
            }
        }
        texCoordBuffer.position(0);
        texCoordBuffer.put(coords).position(0);
    }

    // endregion

    // region listeners and errors

    public void setRenderCallback(Callback callback) {
        this.renderCallback = callback;
        if (sizeDirty) {
            requestRedraw();
        }
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void requestRedraw() {
        if (renderCallback != null) {
            renderCallback.requestRender();
        }
    }

    public boolean dispatchTouch(FilterMotionEvent event) {
        return isEnabled() && onTouch(event);
    }

    public boolean onTouch(FilterMotionEvent event) {
        return false;
    }

    public void reportError(String where, Exception e) {
        hasError = true;
        String msg = getName() + ":" + where + " " + e;
        Logger.error("BaseFilter", msg);
        if (errorCallback != null) {
            errorCallback.onError(msg);
        }
    }

    public void logException(String where, Exception e) {
        Logger.error(getName(), where + " " + e);
    }

    // endregion
}
