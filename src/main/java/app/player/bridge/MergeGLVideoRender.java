/*
 * Renders the merged preview on a GLSurfaceView. The source image or video frame is drawn into a
 * pipeline framebuffer that feeds the video group. When the overlay group has a PARAM filter, the
 * effect and video group outputs are blended into one merge texture, and the overlay group draws
 * that texture to the screen; otherwise each group copies its own PARAM result to the screen. GL
 * objects are built in onSurfaceCreated and sized in onSurfaceChanged. After that, SurfaceTexture
 * frames reach the host through onFrameAvailable, touches go to the topmost group first, and every
 * failure goes to one ErrorListener.
 */
package app.player.bridge;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;

import app.filter.core.BaseFilter;
import app.filter.core.Callback;
import app.filter.core.ErrorCallback;
import app.filter.core.FilterMotionEvent;
import app.filter.core.FrameRenderer;
import app.filter.core.GroupFilter;
import app.filter.core.VideoGroupFilter;
import app.filter.core.ImageFilter;
import app.filter.core.MergeGroupFilter;
import app.filter.core.ZoomFilter;
import app.filter.core.type.FilterType;
import app.filter.core.model.GroupType;
import app.filter.core.type.ScaleType;
import app.filter.core.type.SourceType;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.render.filters.MediaTextureFilter;
import app.util.Logger;
import app.util.MainHandler;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频渲染器
 */
public class MergeGLVideoRender implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    public interface FrameSizeListener {
        void onFrameSize(int textureId, int width, int height);
    }

    /**
     * Has no methods, but the host passed in must be a VideoViewEvents, because several methods
     * cast it.
     */
    public interface RenderHost {

    }

    public interface ErrorListener {
        void onRenderError(String error);
    }

    /**
     * Shared by every renderer instance; render requests and frame-ready calls are handed to its
     * runOnMain.
     */
    public static final MainHandler glQueue = new MainHandler();

    public final RenderHost renderHost;

    public ErrorListener errorListener;

    /**
     * Stored in onSurfaceChanged even after a failed init, and used to restore the full-view
     * viewport after a group is drawn.
     */
    public int viewWidth;// 视图区域的宽高
    public int viewHeight;

    /**
     * Assigned only in onSurfaceCreated when the pipeline reports an error. Once set, onDrawFrame,
     * onSurfaceChanged resizing, setBitmapFrame and RenderRequester all do nothing.
     */
    public boolean released;// 媒体纹理初始化失败，不再渲染
    /**
     * Becomes true only as the last step of a successful onSurfaceCreated; setBitmapFrame refuses
     * bitmaps until then.
     */
    public boolean surfaceReady;// Surface 是否已经准备好

    /**
     * 媒体播放器管线
     */
    public MediaTextureFilter pipeline;

    /**
     * 将纹理绘制到屏幕
     */
    public FrameRenderer textureOverlay;

    /**
     * 特效组
     */
    public GroupFilter groupFilter;

    /**
     * 视频组
     */
    public VideoGroupFilter videoGroup;

    /**
     * 覆盖组
     */
    public GroupFilter overlayGroup;

    /**
     * 混合群组，把特效组和视频组叠加到同一个纹理
     */
    public MergeGroupFilter mergeGroup;

    /**
     * 媒体纹理尺寸变化时通知回调
     */
    public FrameSizeListener frameListener;

    /**
     * Keeps the video group in step with the source: it takes the new size and uses the pipeline
     * texture as its input before the external FrameSizeListener is told.
     */
    public MediaTextureFilter.TextureSizeListener frameSizeCallback = (textureId, width, height) -> {
        videoGroup.setImageSize(width, height);
        videoGroup.inputTexture = textureId;
        if (frameListener != null) {
            frameListener.onFrameSize(textureId, width, height);
        }
    };

    /**
     * The group that accepted the last action-0 touch, and whether it still wants the rest of that
     * gesture.
     */
    public GroupFilter touchedFilter;
    public boolean touchActive;
    /**
     * Holds the effect, video and overlay groups in that order; dispatchTouch walks it backwards,
     * and chainSize caches its size of 3.
     */
    public List<GroupFilter> renderChain;
    public int chainSize;

    /**
     * Created in onSurfaceCreated on the pipeline's video texture, and latched for each video
     * frame in onDrawFrame.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Shared by all three groups and by the video group's filters, so a redraw request from any
     * filter reaches this renderer.
     */
    public Callback renderListener = new RenderRequester(this);

    public MergeGLVideoRender(RenderHost host) {
        this.renderHost = host;
        pipeline = new MediaTextureFilter();
        pipeline.sizeCallback = frameSizeCallback;
        textureOverlay = new FrameRenderer();
        groupFilter = new GroupFilter();
        videoGroup = new VideoGroupFilter();
        overlayGroup = new GroupFilter();
        mergeGroup = new MergeGroupFilter();
        groupFilter.setListener(renderListener);
        // 视频组及其内部滤镜共用同一个渲染请求回调
        VideoGroupFilter video = this.videoGroup;
        Callback listener = this.renderListener;
        video.listener = listener;
        // Filters that are already initialized get a redraw request right after the shared
        // callback is attached.
        for (BaseFilter filter : video.filters) {
            filter.renderCallback = listener;
            if (filter.initialized) {
                filter.requestRedraw();
            }
        }
        BaseFilter transformFilter = video.transformFilter;
        transformFilter.renderCallback = listener;
        if (transformFilter.initialized) {
            transformFilter.requestRedraw();
        }
        BaseFilter zoomFilter = video.zoomFilter;
        zoomFilter.renderCallback = listener;
        if (zoomFilter.initialized) {
            zoomFilter.requestRedraw();
        }
        overlayGroup.setListener(renderListener);
        // Only the effect and video groups are merged; the overlay group reads the merged texture
        // instead.
        mergeGroup.groups.add(groupFilter);
        mergeGroup.groups.add(videoGroup);
        renderChain = new ArrayList<>(3);
        renderChain.add(groupFilter);
        renderChain.add(videoGroup);
        renderChain.add(overlayGroup);
        chainSize = renderChain.size();
        final MediaTextureFilter media = this.pipeline;
        // Every component reports a failure the same way: a merge_video_render_fail event with the
        // cause, an error log, then the optional ErrorListener.
        ErrorCallback renderError = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
        media.imageRenderer.errorCallback = renderError;
        media.videoRenderer.errorCallback = renderError;
        this.textureOverlay.errorCallback = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
        this.groupFilter.errorCallback = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
        this.videoGroup.errorCallback = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
        this.mergeGroup.errorCallback = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
        this.overlayGroup.errorCallback = cause -> {
            final Bundle bundle = new Bundle();
            bundle.putString("event", "merge_video_render_fail");
            bundle.putString("cause", cause);
            MediaUtils.reportEvent("other", bundle);
            Logger.error("MergeGLVideoRender", cause);
            if (this.errorListener != null) {
                this.errorListener.onRenderError(cause);
            }
        };
    }

    /**
     * 绘制 filter
     *
     * @param filter 滤镜 groupFilter 或 videoGroup
     */
    public final void drawFilter(GroupFilter filter) {
        // A group with no enabled filter draws nothing here.
        if (!filter.hasEnabledFilter()) {
            return;
        }

        // With a PARAM overlay filter, the group only renders in PARAM mode into its own output
        // and nothing reaches the screen here; the merge step in onDrawFrame composes that output.
        if (overlayGroup.hasParamFilter()) {
            filter.draw(FilterType.PARAM);
        } else {
            // Otherwise the group picks its own mode; a null result means there is nothing to
            // show.
            FilterType type = filter.draw((FilterType) null);
            if (type == null) {
                return;
            }
            // A PARAM result sits in the group's output texture. It is copied to the screen inside
            // the group's viewport, or the whole view if the group has none, and then the
            // full-view viewport is restored for the next draw.
            if (type == FilterType.PARAM) {
                Rect rect = filter.getViewport();
                if (rect == null) {
                    GLES20.glViewport(0, 0, viewWidth, viewHeight);
                } else {
                    GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
                }
                if (!filter.isReleased()) {
                    textureOverlay.setInputTexture(filter.getOutputTexture());
                    textureOverlay.draw();
                }
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until the SurfaceTexture exists and a source type is set, and nothing
        // is drawn after a failed init.
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        if (surfaceTexture == null) {
            return;
        }
        SourceType sourceType = pipeline.sourceType;
        if (sourceType == null || released) {
            return;
        }
        // Only video sources latch a new frame; still images arrive through setBitmapFrame.
        if (SourceType.VIDEO == sourceType) {
            surfaceTexture.updateTexImage();
        }

        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        final MediaTextureFilter media = this.pipeline;
        // Copies the transform of the frame just latched into the video renderer, which draws with
        // it.
        surfaceTexture.getTransformMatrix(media.videoRenderer.transformMatrix);

        // 把源纹理绘制到对应的 FrameBuffer
        boolean flag = !media.hasError && media.sourceType != null;
        // The source is drawn at its own size (media.width by media.height) into the pipeline
        // framebuffer. After a pipeline error this step is skipped, and the groups still draw from
        // the old contents.
        if (flag) {
            GLES20.glViewport(0, 0, media.width, media.height);
            MediaUtils.bindFramebufferTexture(media.framebufferIds[0], media.textureIds[0]);
            // Any ordinal other than 0 or 1 leaves the framebuffer bound but undrawn.
            switch (media.sourceType.ordinal()) {
                case 0:
                    // 静态图
                    media.imageRenderer.draw();
                    break;
                case 1:
                    // 视频纹理
                    media.videoRenderer.draw();
                    break;
            }
            // 解绑FrameBuffer
            MediaUtils.unbindFramebuffer();
        }

        //  特效
        drawFilter(groupFilter);

        drawFilter(this.videoGroup);

        // 混合渲染
        if (this.overlayGroup.hasParamFilter()) {
            // 混合多个 GroupFilter
            final MergeGroupFilter merge = this.mergeGroup;
            // The labeled block lets an allocation failure jump past the blending to the failed
            // check below.
            drawMerge:
            {
                // 尺寸变化时重新创建 FrameBuffer
                if (merge.allocatedWidth != merge.width || merge.allocatedHeight != merge.height) {
                    // Example: if the surface changes from 1080x1920 to 1920x1080,
                    // onSurfaceChanged sets merge.width and merge.height, the next merged frame
                    // sees the mismatch and reallocates, and the recorded allocated size makes
                    // later frames skip this.
                    try {
                        MediaUtils.createFramebuffer(merge.framebufferIds, merge.textureIds, merge.width, merge.height);
                    } catch (Exception e) {
                        String error = CommonUtils.builder("draw()", " ").append(e.toString()).toString();
                        Logger.error("MergeGroupFilter", error);
                        // On failure the merge is marked failed, the error is reported, and the
                        // frame ends at the failed check, so the overlay does not draw.
                        merge.failed = true;
                        ErrorCallback callback = merge.errorCallback;
                        if (callback != null) {
                            callback.onError(error);
                        }
                        break drawMerge;
                    }
                    merge.allocatedWidth = merge.width;
                    merge.allocatedHeight = merge.height;
                }
                MediaUtils.bindFramebufferTexture(merge.framebufferIds[0], merge.textureIds[0]);
                // Cleared to opaque black so each frame's blend starts from an empty buffer.
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // Groups are blended in list order, the effect group first and the video group
                // over it, each into its own viewport or the full merge size.
                for (GroupFilter group : merge.groups) {
                    if (!group.hasEnabledFilter()) {
                        continue;
                    }
                    Rect rect = group.getViewport();
                    if (rect == null) {
                        GLES20.glViewport(0, 0, merge.width, merge.height);
                    } else {
                        GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
                    }
                    merge.renderer.setInputTexture(group.getOutputTexture());
                    merge.renderer.draw();
                }
                GLES20.glViewport(0, 0, merge.width, merge.height);
                MediaUtils.unbindFramebuffer();
            }
            // In this class only releaseResources clears failed. After one allocation failure,
            // every later frame stops here while the overlay group has a PARAM filter.
            if (this.mergeGroup.failed) {
                return;
            }
        }

        // overlay 滤镜处理
        if (this.overlayGroup.hasEnabledFilter()) {
            // With a PARAM overlay filter the overlay reads the merged texture; otherwise it keeps
            // whatever input it already has.
            if (this.overlayGroup.hasParamFilter()) {
                this.overlayGroup.inputTexture = this.mergeGroup.textureIds[0];
            }
            // 将最终滤镜结果绘制到 GLSurfaceView 上展示
            FilterType resourceType = this.overlayGroup.draw((FilterType) null);
            // Only a PARAM result is copied to the screen, using the viewport left by the steps
            // above.
            if (resourceType == FilterType.PARAM && !this.overlayGroup.isReleased()) {
                textureOverlay.setInputTexture(this.overlayGroup.getOutputTexture());
                textureOverlay.draw();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The view size is stored before the released check, so it stays current even when nothing
        // else is resized.
        viewWidth = width;
        viewHeight = height;
        if (released) {
            return;
        }

        // The groups and the screen copier take the surface size; the merge group only records it,
        // and onDrawFrame reallocates its framebuffer on the next merged frame.
        this.videoGroup.transformFilter.setSize(width, height);
        this.videoGroup.zoomFilter.setSize(width, height);
        this.videoGroup.width = width;
        this.videoGroup.height = height;
        this.videoGroup.setSize(width, height);
        this.textureOverlay.setSize(width, height);
        this.groupFilter.setTargetSize(width, height);
        this.mergeGroup.width = width;
        this.mergeGroup.height = height;
        this.overlayGroup.setTargetSize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // All GL objects are created first, even if the pipeline then reports an error.
        pipeline.initialize();
        //初始化 VideoGroupFilter 内的滤镜
        videoGroup.transformFilter.initialize();
        videoGroup.zoomFilter.initialize();
        textureOverlay.initialize();
        groupFilter.init();
        mergeGroup.renderer.initialize();
        // Blending lets the merge step layer the video group's output over the effect group's.
        mergeGroup.renderer.setBlendEnabled(true);
        overlayGroup.init();

        final MediaTextureFilter mediaTextureFilter = this.pipeline;
        // A pipeline error marks the renderer released, which disables drawing and the GL
        // callbacks from then on; surfaceReady stays false.
        if (mediaTextureFilter.hasError) {
            released = true;
            return;
        }
        // 直接关联了视频Surface纹理缓存的数据
        SurfaceTexture previousTexture = surfaceTexture;
        // The new SurfaceTexture wraps the pipeline's video texture. The previous SurfaceTexture
        // is released only after the new one is registered.
        surfaceTexture = new SurfaceTexture(mediaTextureFilter.getTextureId(SourceType.VIDEO));
        surfaceTexture.setOnFrameAvailableListener(this);
        if (previousTexture != null) {
            previousTexture.release();
        }

        RenderHost renderHost = this.renderHost;
        if (renderHost != null) {
            // The Surface built on the new texture is handed to the host view, and the old Surface
            // is released after the swap.
            Surface surface = new Surface(surfaceTexture);
            VideoViewEvents events = (VideoViewEvents) renderHost;
            Surface previousSurface = events.view.surface;
            events.view.setSurface(surface);
            if (previousSurface != null) {
                previousSurface.release();
            }
            Logger.info("MyExoGLVideoView", "onSurfaceCreated");
            // If media is already set, the host's onStateChanged is posted to the view after the
            // surface swap.
            if (events.view.getMediaType() != null) {
                events.view.post(() -> events.onStateChanged());
            }
        }
        surfaceReady = true;
    }

    public void addFilter(GroupType type, BaseFilter filter) {
        GroupFilter group;
        // GroupType ordinals 0, 1 and 2 select the effect, video and overlay group; any other type
        // adds nothing.
        switch (type.ordinal()) {
            case 0:
                group = groupFilter;
                break;
            case 1:
                group = videoGroup;
                break;
            case 2:
                group = overlayGroup;
                break;
            default:
                return;
        }
        group.filters.add(filter);
        Callback listener = group.listener;
        // The group's callback lets the new filter's redraw requests reach the renderer, and
        // onFiltersChanged then lets the group react to its new list.
        if (listener != null) {
            filter.setRenderCallback(listener);
        }
        group.onFiltersChanged();
    }

    public void setFilter(GroupType type, BaseFilter filter) {
        // Removes the filter from the group chosen by the same ordinal mapping as addFilter; other
        // ordinals do nothing.
        switch (type.ordinal()) {
            case 0:
                groupFilter.removeFilter(filter);
                break;
            case 1:
                videoGroup.removeFilter(filter);
                break;
            case 2:
                overlayGroup.removeFilter(filter);
                break;
        }
    }

    public boolean setBitmapFrame(Bitmap bitmap, boolean recycle) {
        // Returns false without queuing anything for a null bitmap, a released renderer, or before
        // onSurfaceCreated has finished. A true result means the upload was queued, not that it
        // succeeded.
        if (bitmap == null || released || !surfaceReady) {
            return false;
        }
        ((VideoViewEvents) this.renderHost).queueOnGlThread(() -> {
            MergeGLVideoRender.this.pipeline.loadImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
            MergeGLVideoRender.this.videoGroup.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            Logger.info("MergeGLVideoRender", "bitmap:" + bitmap.getWidth() + "  " + bitmap.getHeight());
            if (recycle) {
                bitmap.recycle();
            }
            glQueue.runOnMain(() -> {
                MergeGLVideoRender.this.onFrameAvailable(MergeGLVideoRender.this.surfaceTexture);
            });
        });
        return true;
    }

    public boolean loadImage(String filepath, int limit) {
        if (filepath == null || this.released) {
            return false;
        }
        // limit goes to the sampled decoder, and the decoded bitmap is recycled after upload; a
        // null decode makes this return false.
        return setBitmapFrame(MediaUtils.loadBitmapSampled(filepath, limit), true);
    }

    public void onSurfaceResize(int width, int height) {
        // Updates the source and video group sizes, then posts a frame-ready call so the host
        // redraws.
        this.pipeline.setVideoSize(width, height);
        this.videoGroup.setImageSize(width, height);
        glQueue.runOnMain(() -> this.onFrameAvailable(MergeGLVideoRender.this.surfaceTexture));
    }

    public void resetZoom() {
        ZoomFilter zoomFilter = this.videoGroup.zoomFilter;
        // Scale 1 and zero translation are restored only when the view is zoomed, so an unzoomed
        // view gets no extra redraw.
        if (zoomFilter.isZoomed()) {
            zoomFilter.scale = 1.0f;
            zoomFilter.translateX = 0.0f;
            zoomFilter.translateY = 0.0f;
            zoomFilter.requestRedraw();
        }
    }

    public void setFilterMode(ScaleType mode) {
        // Nothing happens when the mode is unchanged. Otherwise the video group updates its
        // layout, and its image filter takes the same mode, redrawing only if its own mode
        // differed.
        if (this.videoGroup.scaleType != mode) {
            this.videoGroup.scaleType = mode;
            this.videoGroup.updateLayout();
            ImageFilter imageFilter = this.videoGroup.imageFilter;
            if (imageFilter.scaleType != mode) {
                imageFilter.scaleType = mode;
                imageFilter.updateMatrix();
                imageFilter.requestRedraw();
            }
        }
    }

    public void setRotation(int angle) {
        // Rotation is refused while zoomed, with only an error log; resetZoom clears the zoom.
        if (this.videoGroup.zoomFilter.isZoomed()) {
            Logger.error("VideoGroupFilter", "Can't rotate video when zoomed Video");
        } else {
            this.videoGroup.transformFilter.setRotation(angle);
        }
    }

    public void setZoom(float rate) {
        ZoomFilter zoomFilter = this.videoGroup.zoomFilter;
        // The new scale is always stored; the matrix update and redraw happen only once the zoom
        // filter is ready.
        if (zoomFilter.scale != rate) {
            zoomFilter.scale = rate;
            if (zoomFilter.isReady()) {
                zoomFilter.updateMatrix();
                zoomFilter.requestRedraw();
            }
        }
    }

    public void releaseResources() {
        // Frees the SurfaceTexture and the GL resources of the pipeline, the three groups, the
        // merge framebuffer and the screen copier.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.pipeline.release();
        this.groupFilter.release();
        final VideoGroupFilter video = this.videoGroup;
        video.released = false;
        video.errorCallback = null;
        video.clearFramebuffers();
        for (BaseFilter filter : video.filters) {
            filter.release();
        }
        video.transformFilter.release();
        video.zoomFilter.release();
        final MergeGroupFilter merge = this.mergeGroup;
        MediaUtils.deleteFramebufferTexture(merge.framebufferIds[0], merge.textureIds[0], -1);
        merge.errorCallback = null;
        merge.renderer.release();
        merge.failed = false;
        this.overlayGroup.release();
        this.textureOverlay.release();
    }

    public void dispatchTouch(FilterMotionEvent event) {
        // Action 0 starts a hit test from the last group in renderChain to the first, so the
        // overlay is asked before video and effects. A group with no viewport is never hit.
        if (event.action == 0) {
            this.touchedFilter = null;
            this.touchActive = false;
            for (int i = this.chainSize - 1; i >= 0; i--) {
                GroupFilter filter = this.renderChain.get(i);
                Rect rect = filter.getViewport();
                if (rect != null && rect.contains((int) event.getX0(), (int) event.getY0())) {
                    // The event is shifted into the group's viewport: a touch at (150, 260) in a
                    // viewport starting at (100, 200) arrives as (50, 60). If the group declines,
                    // the shift is undone before the next group is tried.
                    event.offset(-rect.left, -rect.top);
                    if (filter.dispatchTouch(event)) {
                        this.touchedFilter = filter;
                        this.touchActive = true;
                        break;
                    } else {
                        event.offset(rect.left, rect.top);
                    }
                }
            }
        } else if (!this.touchActive) {
            // Later actions are dropped unless a group accepted the gesture.
            return;
        } else {
            GroupFilter filter2 = this.touchedFilter;
            if (filter2 != null) {
                Rect rect2 = filter2.getViewport();
                event.offset(-rect2.left, -rect2.top);
                // The captured group's return value decides whether it keeps receiving the rest of
                // the gesture.
                this.touchActive = this.touchedFilter.dispatchTouch(event);
            }
        }
        (((VideoViewEvents) this.renderHost).view).getGlSurfaceView().requestRender();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Synchronized because the SurfaceTexture callback and the glQueue posts from
        // setBitmapFrame and onSurfaceResize can arrive on different threads.
        synchronized (this) {
            if (this.renderHost != null) {
                ((VideoViewEvents) this.renderHost).onFrameReady();
            }
        }
    }

    /**
     * Static accessors through which RenderRequester reads the released flag and the host.
     */
    public static boolean isReleased(MergeGLVideoRender mergeGLVideoRender) {
        return mergeGLVideoRender.released;
    }

    public static RenderHost getRenderHost(MergeGLVideoRender mergeGLVideoRender) {
        return mergeGLVideoRender.renderHost;
    }

}
