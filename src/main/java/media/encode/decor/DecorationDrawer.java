/*
 * Draws time-ranged overlay clips over the current GL frame as textured quads. initialize compiles
 * and links the shader program and builds a projection for the view's aspect ratio; it must run
 * before drawDecorations, which otherwise throws. Each drawDecorations call drops clips whose
 * range has passed and keeps those whose range holds the given time. It sorts them with the
 * timeline's comparator. For each clip it takes a DecorationTarget from a pool, builds its
 * texture, corner vertices and rotation transform once, and draws it with blending. The target
 * then goes back to the pool, or is released once its range has passed. release deletes the
 * program and releases every pooled target.
 */
package media.encode.decor;

import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.util.Logger;
import media.encode.clip.Clip;
import media.encode.surface.CoordinateMapper;
import media.encode.surface.CoordinateMapper.CoordinatesF;
import media.encode.timeline.DecorationTimeline;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 叠加图像等操作(gl级别的)
 */

public class DecorationDrawer {

    /**
     * Floats per vertex position (x, y, z); STRIDE is the byte step between positions, 3 × 4 = 12.
     */
    private static final int POS_DATA_SIZE = 3;
    private static final int UV_DATA_SIZE = 2;
    private static final int STRIDE = POS_DATA_SIZE * 4;

    /**
     * Vertex shader: multiplies each corner by the combined projection and per-clip transform and
     * passes the texture coordinate on unchanged.
     */
    private final static String VERTEX =
            "uniform mat4 u_MVPMatrix; \n" +
                    " \n" +
                    "attribute vec4 a_position; \n" +
                    "attribute vec2 a_texCoord; \n" +
                    "varying vec2 v_texCoord; \n" +
                    "void main() \n" +
                    "{ \n" +
                    "gl_Position = u_MVPMatrix * a_position; \n" +
                    "v_texCoord = a_texCoord; \n" +
                    "} ";

    /**
     * Fragment shader: outputs the sampled texel as is, so only the blend function decides how it
     * mixes with the frame below.
     */
    private final static String FRAGMENT =
            "precision lowp float; \n" +
                    " \n" +
                    "varying vec2 v_texCoord; \n" +
                    "uniform sampler2D u_samplerTexture; \n" +
                    "void main() \n" +
                    "{ \n" +
                    "gl_FragColor = texture2D(u_samplerTexture, v_texCoord); \n" +
                    "} ";

    /**
     * 着色器程序
     */
    public int program = -1;
    /**
     * Holds the program that was bound before a clip is drawn, so it can be rebound afterwards.
     */
    public IntBuffer currentProgramBuffer = IntBuffer.allocate(1);
    public int positionLocation;
    public int texCoordLocation;
    public int samplerLocation;
    public int mvpLocation;
    /**
     * 视图参数
     */
    public FrameSize viewSize = new FrameSize(0, 0);
    /**
     * GL-space bounds of the view. The constructor order is left, right, top, bottom, so top is -1
     * and bottom is 1; initialize later widens left and right to ±width/height.
     */
    public CoordinatesF viewRect = new CoordinatesF(-1f, 1f, -1f, 1f);
    // texture draw params
    public float[] texCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };
    /**
     * One UV pair per corner, in the same order as the vertices built later: left-top gets (0,0),
     * left-bottom (0,1), right-bottom (1,1) and right-top (1,0).
     */
    public final FloatBuffer texCoordBuffer = MediaUtils.toFloatBuffer(texCoords);
    /**
     * Two triangles, (0,1,2) and (2,3,0), that together cover the four corners of the quad.
     */
    public short[] drawOrder = new short[]{0, 1, 2, 2, 3, 0}; // order to draw vertices
    public final ShortBuffer drawOrderBuffer = MediaUtils.toShortBuffer(drawOrder);
    /**
     * Frustum multiplied by the look-at view, rebuilt on each initialize; mvpMatrix is overwritten
     * for every clip drawn.
     */
    public final float[] projectionMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    /**
     * Keeps each clip's target between frames, so its texture and vertices survive from one frame
     * to the next.
     */
    private final TargetPool targetPool = new TargetPool();

    /**
     * Its clips list is both read and pruned by drawDecorations.
     */
    public DecorationTimeline timeline;

    public DecorationDrawer(DecorationTimeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Returns a compiled shader handle. If creation or compilation fails it throws, and on a
     * compile failure it first reads the info log and deletes the shader.
     */
    public static int compileShader(int type, String shader) {
        int shaderHandle = GLES20.glCreateShader(type);
        if (shaderHandle == 0) {
            throw new RuntimeException("Error create shader.");
        }
        int[] compileResult = new int[1];
        GLES20.glShaderSource(shaderHandle, shader);
        GLES20.glCompileShader(shaderHandle);
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileResult, 0);
        if (compileResult[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shaderHandle);
            GLES20.glDeleteShader(shaderHandle);
            throw new RuntimeException("Error compile shader: " + log);
        }
        return shaderHandle;
    }

    /**
     * Runs after a clip's draw step. A target with no config, or whose config range ends before
     * the given time, is released. Otherwise it is stored back under the clip, so the next acquire
     * gets the same target with its setup flags still set.
     */
    public final void updateTarget(long presentationTimeUs, Clip clip, DecorationTarget target) {
        Clip config = target.config;
        boolean isTerminated = config == null ||
                MediaUtils.isAfterRange(presentationTimeUs, config.rangeUs);
        if (isTerminated) {
            target.release();
        } else {
            targetPool.store(clip, target);
        }
    }

    public void initialize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width " + width + " <= 0 || height " + height + " <= 0");
        }
        // Drops any earlier program and pooled targets first, so calling initialize again after a
        // size change starts clean.
        release();

        viewSize.width = width;
        viewSize.height = height;

        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException("Error create mProgram.");
        }

        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);

        // Link the two shaders together into a mProgram.
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Error linking mProgram: " + log);
        }

        // After a successful link the program keeps the compiled code, so the shader objects are
        // no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        this.program = program;

        positionLocation = GLES20.glGetAttribLocation(this.program, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(this.program, "a_texCoord");
        samplerLocation = GLES20.glGetUniformLocation(this.program, "u_samplerTexture");
        mvpLocation = GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");

        // setup view coordinates, it depends on the window size
        float ratio = (float) width / height;

        // Example: 1280×720 gives a ratio of about 1.778, so x spans -1.778..1.778 while y stays
        // -1..1, and equal GL units mean equal pixels on both axes.
        viewRect.left = -ratio;
        viewRect.right = ratio;

        float[] projection = new float[16];
        float[] view = new float[16];

        // The near plane is at distance 3 and the eye sits at z 3.001 looking at the origin, so
        // quads at z 0 are almost on the near plane. There x ±ratio and y ±1 map nearly onto the
        // screen edges (scale 3/3.001), lining GL units up with viewRect.
        Matrix.frustumM(projection, 0, -ratio, ratio, -1, 1, 3, 7);
        Matrix.setLookAtM(view, 0, 0, 0, 3.001f, 0, 0, 0, 0f, 1f, 0f);
        Matrix.multiplyMM(projectionMatrix, 0, projection, 0, view, 0);

        Logger.debug("dder", "new " + viewRect.toString());
    }

    /**
     * Draws every clip active at presentationTimeUs, in comparator order, so later clips are drawn
     * over earlier ones. It returns early, leaving blending untouched, when the timeline has no
     * list or no clip is active.
     */
    public void drawDecorations(long presentationTimeUs) {
        DecorationTimeline timeline = this.timeline;
        List<Clip> clips;
        if (timeline.clips != null) {
            clips = new ArrayList<>();
            List<Clip> finished = new ArrayList<>();
            // drop finished clips, stop at the first clip that has not started yet
            for (Clip clip : timeline.clips) {
                // A clip past its range has its pooled target released and is queued for removal.
                // The break below skips every later clip in the list for this frame, so the list
                // is expected to be in start order.
                if (MediaUtils.isAfterRange(presentationTimeUs, clip.rangeUs)) {
                    DecorationTarget stale = targetPool.remove(clip);
                    if (stale != null) {
                        stale.release();
                    }
                    finished.add(clip);
                    continue;
                }
                if (!MediaUtils.isInRange(presentationTimeUs, clip.rangeUs)) {
                    break;
                }
                clips.add(clip);
            }
            // Removal is done after the loop, so the list is not modified while it is iterated.
            timeline.clips.removeAll(finished);
            if (clips.size() > 1) {
                Collections.sort(clips, timeline.comparator);
            }
            if (clips.size() <= 0) {
                clips = null;
            }
        } else {
            clips = null;
        }
        if (clips == null || clips.isEmpty()) {
            return;
        }

        int wasDstFactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source factor ONE with destination 1 - source alpha is the over operator for textures
        // with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, wasDstFactor);

        for (Clip clip : clips) {
            if (program == -1) {
                throw new IllegalStateException("You should init DecorationDrawer first");
            }

            // acquire removes the target from the pool, or builds a new one; the pool does not
            // hold it again until updateTarget stores it.
            DecorationTarget dec = targetPool.acquire(clip);
            if (dec == null) {
                Logger.warn("dder", "No DecorationTarget found");
                continue;
            }

            // The time is set before isExpired, so expiry is judged against the current frame.
            dec.time = presentationTimeUs;
            if (!dec.isExpired()) {
                FrameSize size = viewSize;
                CoordinatesF rect = viewRect;
                if (dec.config == null) {
                    throw new IllegalArgumentException("You should init DecorationTarget first");
                }
                // The texture is created once per target. textureCreated only turns true for a
                // positive id, so a failed creation is retried on the next frame.
                if (!dec.textureCreated.get()) {
                    dec.resetTexture();
                    dec.texture = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
                    if (dec.texture > 0) {
                        dec.textureCreated.set(true);
                    }
                }
                // Content is drawn into the texture only once it is ready. textureLoaded stays
                // false until a render succeeds, which blocks drawing below.
                if (dec.textureCreated.get() && dec.isContentReady() && dec.renderFrame(dec.texture, size)) {
                    dec.textureLoaded.set(true);
                }
                // Corner positions are computed once per target and then reused from the vertex
                // buffer.
                if (!dec.verticesReady.get()) {
                    Clip config = dec.config;
                    PointF center;
                    float decWidth;
                    float decHeight;
                    // With absolutePosition set, center and size are fractions of viewRect's span;
                    // otherwise they are pixels scaled by viewSize. Example with 1280×720 (span
                    // 3.556 × 2): width 640 px becomes 640/1280 × 3.556 = 1.778. With height 0 and
                    // aspectRatio 2, height becomes 1.778 / 2 = 0.889.
                    if (config.absolutePosition) {
                        center = CoordinateMapper.mapPointRatio(config.centerX, config.centerY, rect);
                        decWidth = CoordinateMapper.scaledWidth(config.width, rect);
                        if (config.height > 0) {
                            decHeight = CoordinateMapper.scaledHeight(config.height, rect);
                        } else {
                            // Height must come from a positive height or a positive aspect ratio;
                            // the negated comparison also rejects NaN.
                            if (!(config.aspectRatio > 0)) {
                                throw new IllegalArgumentException("config.height and config.aspectRatio <= 0");
                            }
                            decHeight = decWidth / config.aspectRatio;
                        }
                    } else {
                        center = CoordinateMapper.mapPoint(config.centerX, config.centerY, size, rect);
                        decWidth = CoordinateMapper.widthOffset(config.width, size.width, rect);
                        if (config.height > 0) {
                            decHeight = CoordinateMapper.heightOffset(config.height, size.height, rect);
                        } else {
                            if (!(config.aspectRatio > 0)) {
                                throw new IllegalArgumentException("config.height and config.aspectRatio <= 0");
                            }
                            decHeight = decWidth / config.aspectRatio;
                        }
                    }
                    // With the default viewRect both flags are true, so top = center.y + h/2 is
                    // the upper edge in GL's y-up space and bottom = top - h. Example: center
                    // (0,0), w 1.778, h 0.889 gives left -0.889, right 0.889, top 0.444, bottom
                    // -0.444.
                    boolean leftToRight = rect.left < rect.right;
                    boolean topToBottom = rect.top < rect.bottom;
                    RectF bounds = new RectF();
                    bounds.left = leftToRight ? center.x - decWidth / 2f : decWidth / 2f + center.x;
                    bounds.top = topToBottom ? decHeight / 2f + center.y : center.y - decHeight / 2f;
                    bounds.right = leftToRight ? bounds.left + decWidth : bounds.left - decWidth;
                    bounds.bottom = topToBottom ? bounds.top - decHeight : bounds.top + decHeight;
                    Logger.debug("dct", "decoration gl " + bounds.toString());
                    float left = bounds.left;
                    float top = bounds.top;
                    float right = bounds.right;
                    float bottom = bounds.bottom;
                    // Corners go left-top, left-bottom, right-bottom, right-top, matching
                    // texCoords and drawOrder.
                    dec.vertices = new float[]{left, top, 0f, left, bottom, 0f, right, bottom, 0f, right, top, 0f};
                    dec.vertexBuffer = MediaUtils.toFloatBuffer(dec.vertices);
                    dec.verticesReady.set(true);
                }
                // The pivot is the midpoint of corner 0 (left, top) and corner 2 (right, bottom),
                // which is the quad's center. Translate, rotate about z by rotation degrees, then
                // translate back, so the quad turns in place rather than around the origin.
                if (!dec.transformReady.get()) {
                    Matrix.setIdentityM(dec.transform, 0);
                    if (dec.config.rotation != 0f) {
                        float[] vertices = dec.vertices;
                        // rotate around the center of the quad
                        float pivotX = (vertices[0] + vertices[6]) / 2f;
                        float pivotY = (vertices[1] + vertices[7]) / 2f;
                        Matrix.translateM(dec.transform, 0, pivotX, pivotY, 0f);
                        Matrix.rotateM(dec.transform, 0, dec.config.rotation, 0f, 0f, 1f);
                        Matrix.translateM(dec.transform, 0, -pivotX, -pivotY, 0f);
                    }
                    dec.transformReady.set(true);
                }
                dec.setupDone.set(true);
                // 配置完毕，设置了 顶点坐标参数、贴图、mvp 参数
                if (!(dec.textureCreated.get() && dec.textureLoaded.get()
                        && dec.verticesReady.get() && dec.transformReady.get())) {
                    Logger.warn("dder", "Decoration elgSetup failed");
                } else if (dec.getTextureId() > 0) {

                    dec.prepareDraw();

                    FloatBuffer vertexBuffer = dec.vertexBuffer;
                    int id = dec.getTextureId();
                    dec.prepareDraw();
                    float[] transform = dec.transform;

                    int stride = STRIDE;

                    // Projection times transform, so a clip's rotation is applied in GL space
                    // before projection.
                    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, transform, 0);

                    // Records the bound program so it can be restored after this clip is drawn.
                    GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgramBuffer);
                    GLES20.glUseProgram(program);

                    // Enable a handle to the triangle vertices
                    GLES20.glEnableVertexAttribArray(positionLocation);
                    GLES20.glEnableVertexAttribArray(texCoordLocation);

                    // The sampler reads from texture unit 0.
                    GLES20.glUniform1i(samplerLocation, 0);

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);

                    GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

                    // load vertex
                    ((Buffer) vertexBuffer).position(0);
                    // Positions are three floats per corner, 12 bytes apart, read from the start
                    // of the vertex buffer.
                    GLES20.glVertexAttribPointer(positionLocation, POS_DATA_SIZE,
                            GLES20.GL_FLOAT, false,
                            stride, vertexBuffer);

                    // load tex coord
                    ((Buffer) vertexBuffer).position(POS_DATA_SIZE);
                    ((Buffer) texCoordBuffer).position(0);
                    // Texture coordinates come from the shared buffer shown above: two floats per
                    // corner, 8 bytes apart.
                    GLES20.glVertexAttribPointer(texCoordLocation, UV_DATA_SIZE,
                            GLES20.GL_FLOAT, false, UV_DATA_SIZE * 4, texCoordBuffer);

                    ((Buffer) drawOrderBuffer).position(0);
                    // Six indices, two triangles, one quad.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                            GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);

                    GLES20.glUseProgram(currentProgramBuffer.get(0));
                } else {
                    Logger.warn("dder", "Texture id <= 0");
                }
            }

            // This runs for every acquired target, expired or not, so each one is either returned
            // to the pool or released.
            updateTarget(presentationTimeUs, clip, dec);
        }

        // Blending is switched off after the batch whatever its state was before the call.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Deletes the program only if one was created. Setting program to -1 makes drawDecorations
     * throw until initialize runs again.
     */
    public void release() {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;
        targetPool.releaseAll();
    }

    /**
     * Clip-to-target map shared by the draw loop and release; every access goes through the pool's
     * own lock.
     */
    private class TargetPool {

        public final Map<Clip, DecorationTarget> targets = new HashMap<>();

        /**
         * 提取数据
         *
         * @return 如果不包含数据，则新建
         */
        public synchronized DecorationTarget acquire(Clip clip) {
            // Removing rather than reading means a target is held by the caller or by the map,
            // never by both.
            DecorationTarget target = targets.remove(clip);
            if (target == null) {
                target = MediaUtils.selectScreenDecoration(clip);
            }
            return target;
        }

        public synchronized void releaseAll() {
            for (Map.Entry<Clip, DecorationTarget> entry : targets.entrySet()) {
                DecorationTarget value = entry.getValue();
                if (value != null) {
                    value.release();
                }
            }
            targets.clear();
        }

        public synchronized void store(Clip clip, DecorationTarget decoration) {
            targets.put(clip, decoration);
        }

        private synchronized DecorationTarget remove(Clip clip) {
            return targets.remove(clip);
        }
    }
}
