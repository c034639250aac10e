/*
 * A view that plays either a video through MediaPlayerCore or a still image as a timed clip,
 * drawing both into a GLSurfaceView through MergeGLVideoRender. Display mode, rotation, zoom,
 * filters and touch are queued onto the GL thread through the renderer's VideoViewEvents host,
 * while crop, zoom enabling and listener wiring write straight into renderer objects from the
 * caller's thread. mediaType picks the branch in every control method: video calls go to the
 * player once isVideoReady is true, while image mode keeps its own position and playing flag and
 * uses progressHandler message 1 for timing. Seek, speed, rotation and crop requested before the
 * player is ready are kept in fields, and the player's readyCallback reapplies rotation and crop.
 * The callback and handler classes built with this view reach its state through the public
 * accessors at the end.
 */
package com.lanvolia.videoeditor.videocreator.module.player.exo;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import app.player.bridge.MediaPlayerCore;
import app.player.bridge.MergeGLVideoRender;
import app.player.bridge.PlaybackProgressHandler;
import app.player.bridge.RenderTickHandler;
import app.player.bridge.VideoViewEvents;
import app.player.bridge.OnPreparedForwarder;
import app.player.bridge.OnCompletionForwarder;
import app.player.bridge.VideoSizeForwarder;
import app.player.bridge.ErrorHandler;
import app.player.bridge.MergePlayerListener;
import app.filter.core.BaseFilter;
import app.filter.core.CropRotateFilter;
import app.filter.core.FilterMotionEvent;
import app.filter.core.VideoGroupFilter;
import app.filter.core.ZoomFilter;
import app.media.model.MediaItem.MediaType;
import app.filter.core.type.ScaleType;
import app.filter.core.model.GroupType;
import app.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.player.ExoPlayerImpl;
import app.player.TrackRenderer;
import app.player.Player;
import app.player.a_2;
import c.b.a.a.d.b_2;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

/**
 * Serves as the MediaController control target and as the GL surface's SurfaceHolder callback, so
 * losing the surface releases the player.
 */
public class MergeExoGLVideoView extends a_2
        implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    // ─── Listeners ───────────────────────────────────────────────────────────

    public interface OnErrorListener {
        /**
         * openImage calls this with a null player and an exception carrying no cause.
         */
        boolean onError(boolean isImage, MediaPlayerCore player, Exception e);
    }

    public interface OnCompletionListener {
        void onCompletion(boolean isImage, MediaPlayerCore player);
    }

    public interface OnPreparedListener {
        void onPrepared(boolean isImage, MediaPlayerCore player);
    }

    public interface OnVideoViewSizeChangedListener {
    }

    // ─── 核心组件 ────────────────────────────────────────────────────────────
    public MergeGLVideoRender renderer;
    public FrameLayout container;
    public GLSurfaceView glSurfaceView;
    public MediaPlayerCore player;

    /**
     * Null until an open method runs, so isImageMode and isVideoMode are both false at first and
     * the getters fall through to 0 or -1.
     */
    public MediaType mediaType;
    public Uri videoUri;
    public String videoPath;
    public String imagePath;
    public Bitmap imageBitmap;
    public int imageRotation;
    /**
     * Each image open sets it to 3000 ms, so setImageDuration must be called after opening.
     */
    public long imageDurationMs;
    public long imagePosition = 0L;
    public boolean imagePlaying = false;
    public float playbackSpeed;
    /**
     * A seek requested before the player was ready; seekInternal resets it to 0 once a seek
     * reaches a ready player.
     */
    public int seekPosition;
    /**
     * Passed to setDataSource on each openVideo; setVideoPath and setVideoURI pass -1.
     */
    public int videoStartPosition;
    /**
     * Holds the value given to setRenderSeek, which the renderer uses as a rotation, so
     * readyCallback can apply it again after the first render.
     */
    public int renderSeekPosition;
    public RectF cropRect;
    /**
     * Bound to the looper of the thread that builds the view; message 1 is the image-mode play
     * timer.
     */
    public Handler progressHandler = new PlaybackProgressHandler(this, Looper.myLooper());
    public long playStartTime;
    public float volume = 1.0f;
    /**
     * Supplied through setSurface; openVideo does nothing while it is null.
     */
    public Surface surface;
    public Handler mainHandler;
    public boolean playWhenReady;
    public boolean pendingShow = false;
    /**
     * Starts at 10 and only goes down through decrementRetryCount.
     */
    public int retryCount = 10;
    public boolean hasFirstFrame = false;
    /**
     * Never reset, so the render-error toast appears at most once for the life of this view.
     */
    public boolean errorReported;

    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnErrorListener errorListener;
    public MediaPlayerCore.StateCallback renderListener;
    public MediaPlayerCore.VideoSizeCallback videoSizeListener;

    // ─── 渲染线程接口 ────────────────────────────────────────────────────────
    public MergeGLVideoRender.RenderHost glDispatcher = new app.player.bridge.VideoViewEvents(this);

    // ─── 播放器回调Listeners ─────────────────────────────────────────────────
    public MediaPlayerCore.PreparedCallback infoListener = new app.player.bridge.OnPreparedForwarder(this);
    /**
     * Callback objects created once per view and attached to every new player in openVideo, so
     * reopening a clip reuses the same instances.
     */
    public MediaPlayerCore.CompletionCallback bufferingListener = new app.player.bridge.OnCompletionForwarder(this);
    public MediaPlayerCore.VideoSizeCallback sizeChangeListener = new app.player.bridge.VideoSizeForwarder(this);
    public MediaPlayerCore.ErrorCallback frameListener = new app.player.bridge.ErrorHandler(this);
    public MediaPlayerCore.StateCallback stateListener = new MergePlayerListener(this);

    public MergeExoGLVideoView(Context context) {
        this(context, null);
    }

    public MergeExoGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        container = new FrameLayout(context);
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));

        glSurfaceView = new GLSurfaceView(context);
        glSurfaceView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
        container.addView(glSurfaceView);
        addView(container);

        // GLSurfaceView accepts the client version and config chooser only before setRenderer, so
        // these calls must stay ahead of it; the config asks for 8-bit RGBA, a 16-bit depth buffer
        // and no stencil.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.getHolder().addCallback(this);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // 创建并设置渲染器
        renderer = new MergeGLVideoRender(glDispatcher);
        // 渲染出错时在主线程提示一次
        renderer.errorListener = e -> Observable.just(e)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mgr -> {
                    // Render errors come from the GL thread and are moved to the main thread
                    // first, so this flag is read and set on one thread only.
                    if (!errorReported) {
                        MediaUtils.showLongToast(
                                VidsMakerApplication.appContext,
                                R.string.vids_video_edit_error
                        );
                        errorReported = true;
                    }
                });
        glSurfaceView.setRenderer(renderer);
        // Frames are drawn only when a redraw is requested, as CropRotateFilter.requestRedraw does
        // after a crop change.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The view takes focus so that onKeyDown receives media keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The main-thread handler is cleared and nulled in onDetachedFromWindow, so getMainHandler
        // returns null after detach.
        mainHandler = new app.player.bridge.RenderTickHandler(this, Looper.getMainLooper());
    }

    // ─── 公开方法 ────────────────────────────────────────────────────────────

    public void setOnVideoViewSizeChangedListener(OnVideoViewSizeChangedListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnScaleAndMoveListener(ZoomFilter.OnScaleAndMoveListener l) {
        // Written directly on the caller's thread, unlike the queued renderer calls below.
        renderer.videoGroup.zoomFilter.zoomListener = l;
    }

    public void setOnVideoChangeListener(MergeGLVideoRender.FrameSizeListener l) {
        renderer.frameListener = l;
    }

    public void setVolume(float v) {
        // Kept even when no player exists; it only reaches audio when a player with an audio
        // renderer is present.
        volume = v;
        if (player != null) {
            TrackRenderer audioRenderer = player.mediaSource;
            if (audioRenderer != null) {
                Player exoPlayer = player.player;
                // Boxed because sendMessage takes an object payload.
                Float value = v;
                // 向音频渲染器发送消息类型 1（音量）
                ((ExoPlayerImpl) exoPlayer).sendMessage(audioRenderer, 1, value);
            }
        }
    }

    public void setDisplayType(ScaleType fillMode) {
        // Once the renderer is released the request is dropped without notice.
        if (!renderer.released) {
            MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
            Runnable task = () -> renderer.setFilterMode(fillMode);
            ((VideoViewEvents) dispatcher).queueOnGlThread(task);
        }
    }

    public void setRenderSeek(int rotation, boolean applyImmediately) {
        // A rotation set before the player is ready is only stored; readyCallback in openVideo
        // applies it once the first frame reaches the surface.
        if (isImageMode() || isVideoReady()) {
            if (!renderer.released) {
                MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
                Runnable task = () -> renderer.setRotation(rotation);
                ((VideoViewEvents) dispatcher).queueOnGlThread(task);
            }
        }
        renderSeekPosition = rotation;
    }

    public void setEnableScaleAndMove(boolean enable) {
        if (!renderer.released) {
            // Flips the flag on the caller's thread with no GL-thread hop.
            renderer.videoGroup.zoomEnabled = enable;
        }
    }

    public void setPlaybackSpeed(float speed) {
        // Image clips have no speed, so the call is ignored and playbackSpeed keeps its value.
        if (isImageMode()) {
            return;
        }
        if (isVideoReady()) {
            // When applied directly, the stored speed returns to 1.0 so nothing applies it twice.
            // Example: not ready, setPlaybackSpeed(2.0) leaves playbackSpeed 2.0; ready, it calls
            // player.setSpeed(2.0) and stores 1.0.
            player.setSpeed(speed);
            speed = 1.0f;
        }
        playbackSpeed = speed;
    }

    public void applyCropRect(RectF cropRect, boolean forceUpdate) {
        if (isImageMode() || isVideoReady()) {
            if (!renderer.released) {
                VideoGroupFilter group = renderer.videoGroup;
                // Crop is refused while zoomed; the rect is still stored below, so readyCallback
                // tries it again later.
                if (group.zoomFilter.isZoomed()) {
                    Logger.debug("VideoGroupFilter", "Can't crop video when zoomed Video");
                } else {
                    CropRotateFilter transform = group.transformFilter;
                    // Cases: old null and new null does nothing; old set and new null clears the
                    // crop; an equal rect is skipped so no redraw is requested.
                    if (transform.cropRegion != null || cropRect != null) {
                        if (transform.cropRegion == null || !transform.cropRegion.equals(cropRect)) {
                            // A copy is stored, so later changes to the caller's RectF do not
                            // alter the crop.
                            transform.cropRegion = (cropRect == null) ? null : new RectF(cropRect);
                            transform.updateCrop();
                            transform.requestRedraw();
                        }
                    }
                }
            }
        }
        // Stored whatever happened above, so that readyCallback can reapply it after the next
        // open.
        this.cropRect = cropRect;
    }

    public void resetZoom() {
        if (!renderer.released) {
            MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
            Runnable task = () -> renderer.resetZoom();
            ((VideoViewEvents) dispatcher).queueOnGlThread(task);
        }
    }

    public void setZoom(float zoom) {
        if (!renderer.released) {
            MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
            Runnable task = () -> renderer.setZoom(zoom);
            ((VideoViewEvents) dispatcher).queueOnGlThread(task);
        }
    }

    /**
     * Queues renderer.setFilter for the slot; unlike most setters here it does not check
     * renderer.released first.
     */
    public void bindRenderSourceFilter(BaseFilter targetFilter, GroupType slot) {
        MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
        Runnable task = () -> renderer.setFilter(slot, targetFilter);
        ((VideoViewEvents) dispatcher).queueOnGlThread(task);
    }

    /**
     * Same as bindRenderSourceFilter but queues renderer.addFilter.
     */
    public void bindRenderSource(BaseFilter targetFilter, GroupType slot) {
        MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
        Runnable task = () -> renderer.addFilter(slot, targetFilter);
        ((VideoViewEvents) dispatcher).queueOnGlThread(task);
    }

    public void openImageBitmap(Bitmap bitmap, ScaleType displayMode) {
        // The path is cleared so that openImage takes the bitmap branch.
        imagePath = null;
        imageBitmap = bitmap;
        // Any video player is released and its audio focus given up before the image takes over.
        releasePlayer();
        imageDurationMs = 3000L;
        mediaType = MediaType.IMAGE;
        setDisplayType(displayMode);
        // If the GL surface is not ready yet openImage returns early and leaves imageBitmap in
        // place, so invokeOpenImage can load it later.
        openImage();
    }

    public void openImagePath(String path, int rot, ScaleType displayMode) {
        imagePath = path;
        imageBitmap = null;
        // Passed to renderer.loadImage with the path.
        imageRotation = rot;
        releasePlayer();
        imageDurationMs = 3000L;
        mediaType = MediaType.IMAGE;
        setDisplayType(displayMode);
        openImage();
    }

    public void openImagePath(String path, int rot) {
        openImagePath(path, rot, ScaleType.RATIO);
    }

    public void setImageBitmap(Bitmap bitmap) {
        openImageBitmap(bitmap, ScaleType.RATIO);
    }

    public void openVideoUri(Uri videoUri, int startPosition, b_2 options) {
        this.videoUri = videoUri;
        // A previous path is kept only if it parses to the same Uri; otherwise it is dropped so
        // openVideo loads from the Uri instead.
        if (videoPath != null && !Uri.parse(videoPath).equals(videoUri)) {
            videoPath = null;
        }
        videoStartPosition = startPosition;
        // Per-clip values are reset, so seek, speed, rotation and crop from the previous clip do
        // not carry over.
        seekPosition = 0;
        playbackSpeed = 1.0f;
        playWhenReady = false;
        renderSeekPosition = 0;
        cropRect = null;
        openVideo();
    }

    public void openVideoPath(String path, int startPosition, b_2 options) {
        // Set before openVideoUri, so the Uri comparison keeps it and openVideo loads by path.
        this.videoPath = path;
        openVideoUri(Uri.parse(path), startPosition, options);
    }

    public void setVideoPath(String path) {
        // -1 is passed as the start position.
        openVideoPath(path, -1, (b_2) null);
    }

    public void setVideoURI(Uri uri) {
        openVideoUri(uri, -1, null);
    }

    // ─── 播放控制 ────────────────────────────────────────────────────────────

    public void playFromPosition(long position) {
        // start() passes 0, so a video is only sent back to 0 when it has reached its end;
        // otherwise playback resumes where it is.
        if (isVideoMode()) {
            if (isVideoReady()) {
                int state = player.getPlaybackState();
                // 状态不为 5 时，仅在已接近结尾时才跳回指定位置
                if (state != 5) {
                    long duration = player.getDuration();
                    long currentPos = player.getCurrentPosition();
                    // Both tests must hold. Example: duration 10000, position 9950 gives 0.995
                    // with 50 ms left, so it seeks; position 9850 gives 0.985 and does not.
                    if ((float) currentPos * 1.0F / (float) duration > 0.99F && duration - currentPos < 100L) {
                        player.seekTo(position, true);
                    }
                } else {
                    player.seekTo(position, true);
                }
                player.setPlayWhenReady(true);
            }
            // Recorded even before the player is ready; isPlayWhenReady exposes it.
            playWhenReady = true;
        } else {
            imagePlaying = true;
            // The start time lets the timer message work out elapsed image time.
            playStartTime = System.currentTimeMillis();
            // 消息 1：图片模式的播放计时
            progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * executeSeek is passed to player.seekTo as its second argument; seekTo always passes true.
     */
    public void seekInternal(int millis, boolean executeSeek) {
        if (isVideoMode()) {
            if (isVideoReady()) {
                player.seekTo(millis, executeSeek);
                // A seek sent to a ready player clears the pending value to 0. Otherwise millis is
                // kept in seekPosition.
                millis = 0;
            }
            seekPosition = millis;
        } else {
            // This branch also runs when mediaType is still null.
            imagePosition = millis;
        }
    }

    public void setImageDuration(long durationMs) {
        // Zero and negative durations are ignored, so the previous value stays.
        if (durationMs > 0) {
            imageDurationMs = durationMs;
        }
    }

    public void show() {
        // Images are shown at once. A video is shown only when the player reports state 4, and
        // otherwise it is marked pending.
        if (isImageMode()) {
            setVisibility(VISIBLE);
        } else if (getVisibility() != VISIBLE) {
            boolean ready;
            if (isImageMode()) {
                ready = true;
            } else {
                ready = player != null && player.getPlaybackState() == 4;
            }
            // 尚不能显示时先记下，稍后再显示
            if (!ready) {
                // isPendingShow exposes this flag so the view can be shown later.
                pendingShow = true;
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    // ─── 播放器操作 ──────────────────────────────────────────────────────────

    public void reset() {
        // Clears both player and image state whatever the mode, unlike stopPlayback, which clears
        // only the side for the current mode.
        releasePlayer();
        progressHandler.removeMessages(1);
        imagePlaying = false;
        imagePosition = 0L;
    }

    public void stopPlayback() {
        if (isVideoMode()) {
            releasePlayer();
        } else {
            progressHandler.removeMessages(1);
            imagePlaying = false;
            imagePosition = 0L;
        }
    }

    // ─── 生命周期 ────────────────────────────────────────────────────────────

    @Override
    public void onDetachedFromWindow() {
        // Renderer cleanup is queued without a released check, and the player is not released
        // here; surfaceDestroyed does that.
        MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
        Runnable task = () -> renderer.releaseResources();
        ((VideoViewEvents) dispatcher).queueOnGlThread(task);

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!renderer.released) {
            // Converted here on the UI thread because the framework may reuse the MotionEvent
            // after this method returns, while the task runs later on the GL thread.
            FilterMotionEvent convertedEvent = new FilterMotionEvent(event);
            MergeGLVideoRender.RenderHost dispatcher = renderer.renderHost;
            Runnable task = () -> renderer.dispatchTouch(convertedEvent);
            ((VideoViewEvents) dispatcher).queueOnGlThread(task);
        }
        // Always true, so the view keeps receiving the rest of every gesture even after the
        // renderer is released.
        return true;
    }

    // ─── 视图状态 ────────────────────────────────────────────────────────────

    public View getView() {
        return this;
    }

    // ─── SurfaceHolder.Callback ──────────────────────────────────────────────

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("MyExoGLVideoView", "width:" + width + "  height:" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After the surface is lost a video has to be opened again before it can play.
        releasePlayer();
    }

    // ─── 内部方法 ────────────────────────────────────────────────────────────

    public void prepareAndSeek(int position) {
        // openVideo may return early without a URI or surface. seekTo then goes through
        // seekInternal, which stores the position if no ready player exists.
        if (isVideoMode()) {
            openVideo();
        }
        seekTo(position);
    }

    // ─── Getters ─────────────────────────────────────────────────────────────

    /**
     * 是否为图片模式
     */
    public boolean isImageMode() {
        return mediaType == MediaType.IMAGE;
    }

    public boolean isVideoMode() {
        return mediaType == MediaType.VIDEO;
    }

    public boolean isVideoReady() {
        if (!isVideoMode()) {
            return false;
        }
        if (player == null) {
            return false;
        }
        // Only states 1 and 2 count as not ready; any other state allows direct player calls.
        int state = player.getPlaybackState();
        // 状态 1、2 时视为尚未就绪
        return state != 1 && state != 2;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    // ─── Media Player Controls ───────────────────────────────────────────────

    @Override
    public void start() {
        playFromPosition(0L);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return -1;
    }

    @Override
    public int getBufferPercentage() {
        // The cast assumes player.player is an ExoPlayerImpl; 0 is returned with no player.
        return player != null ? ((ExoPlayerImpl) player.player).getBufferedPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        long position;
        // A video that is not ready yet reports 0 rather than the pending seekPosition.
        if (isVideoMode() && isVideoReady()) {
            position = player.getCurrentPosition();
        } else {
            if (!isImageMode()) {
                return 0;
            }
            position = imagePosition;
        }
        // Narrowed to int, so positions above Integer.MAX_VALUE ms, about 24.8 days, wrap around.
        return (int) position;
    }

    @Override
    public int getDuration() {
        long duration;
        if (isVideoMode() && isVideoReady()) {
            duration = player.getDuration();
        } else {
            // -1 means no duration is known: no media type is set, or the video is not ready.
            if (!isImageMode()) {
                return -1;
            }
            duration = imageDurationMs;
        }
        return (int) duration;
    }

    @Override
    public boolean isPlaying() {
        if (isVideoMode()) {
            // Both checks are needed because player can be null until openVideo runs.
            return isVideoReady() && player.isPlaying();
        }
        return imagePlaying;
    }

    @Override
    public void pause() {
        if (isVideoMode()) {
            if (isVideoReady()) {
                player.setPlayWhenReady(false);
            }
            // Recorded even when the player is not ready.
            playWhenReady = false;
        } else {
            imagePlaying = false;
            // Removing message 1 stops the image timer, while imagePosition is kept for resuming.
            progressHandler.removeMessages(1);
        }
    }

    @Override
    public void seekTo(int millis) {
        seekInternal(millis, true);
    }

    // ─── 打开与释放 ──────────────────────────────────────────────────────────

    public final void openImage() {
        // Returns before touching the image fields, so the bitmap or path survives until the
        // surface is ready.
        if (!renderer.surfaceReady) {
            return;
        }

        if (imageBitmap == null && TextUtils.isEmpty(imagePath)) {
            Exception error = new Exception("open image failed...");
            if (errorListener != null && isImageMode()) {
                errorListener.onError(false, null, error);
            }
            return;
        }

        // onPrepared fires before the load is attempted, so a listener may get onPrepared and then
        // onError for one image.
        if (preparedListener != null && isImageMode()) {
            preparedListener.onPrepared(false, null);
        }

        boolean loaded;
        if (!TextUtils.isEmpty(imagePath)) {
            loaded = renderer.loadImage(imagePath, imageRotation);
        } else {
            loaded = renderer.setBitmapFrame(imageBitmap, false);
        }
        // Cleared whether loading worked or not, so calling openImage again without reopening
        // reports "open image failed...".
        imagePath = null;
        imageBitmap = null;

        if (!loaded) {
            Exception error = new Exception("open image failed...");
            if (errorListener != null && isImageMode()) {
                errorListener.onError(false, null, error);
            }
        }
    }

    public void notifyCompletion() {
        // Completion is reported only in image mode.
        if (completionListener != null && isImageMode()) {
            completionListener.onCompletion(false, null);
        }
    }

    public final void openVideo() {
        Logger.debug("MyExoGLVideoView", "openVideo");
        // The mode is set before the early return, so isVideoMode is already true while the
        // surface or URI is missing, and invokeOpenVideo can retry later.
        mediaType = MediaType.VIDEO;

        if (videoUri == null || surface == null) {
            return;
        }

        // Any old player is released before a new one is built, so only one player holds audio
        // focus at a time.
        releasePlayer();
        setDisplayType(ScaleType.RATIO);

        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        player = new MediaPlayerCore(getContext());
        // A non-empty path is preferred over the Uri.
        if (!TextUtils.isEmpty(videoPath)) {
            player.setDataSource(videoPath, videoStartPosition, (b_2) null);
        } else {
            player.setDataSource(videoUri, videoStartPosition, (b_2) null);
        }

        player.completionCallback = bufferingListener;
        player.preparedCallback = infoListener;
        player.videoSizeCallback = sizeChangeListener;
        player.errorCallback = frameListener;
        player.stateCallback = stateListener;
        player.setAudioCallback((MediaPlayerCore.AudioCallback) null);
        player.setVideoCallback((MediaPlayerCore.VideoCallback) null);
        player.setMetadataCallback((MediaPlayerCore.MetadataCallback) null);
        // Runs once frames reach the surface and reapplies the stored rotation and crop, which may
        // have been refused or only stored before the player was ready.
        player.readyCallback = () -> {
            Logger.debug("MyExoGLVideoView", "onRenderedToSurface...");
            setRenderSeek(renderSeekPosition, false);
            applyCropRect(cropRect, true);
        };

        player.prepareAsync();

        // The surface is attached after prepareAsync.
        player.surface = surface;
        player.updateSurface(false);
    }

    public final void releasePlayer() {
        if (player != null) {
            // Audio focus is given up only when a player existed, matching the request made in
            // openVideo.
            player.release();
            player.stop();
            player = null;

            AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    // ─── Key Event ───────────────────────────────────────────────────────────

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys always go to super, even during playback.
        boolean isKeySupported = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;

        if (isVideoReady() && isKeySupported) {
            // Play/pause toggles. start() resumes from the current position unless the video has
            // reached its end.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!player.isPlaying()) {
                    start();
                }
                return true;
            } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP
                    && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (player.isPlaying()) {
                    pause();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are always left unhandled.
        return false;
    }

    // ─── 供回调与消息处理类访问 ──────────────────────────────────────────────
    public MergeGLVideoRender getRenderer() {
        return renderer;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public long getImagePosition() {
        return imagePosition;
    }

    /**
     * This setter and those below return the value they store.
     */
    public long setImagePosition(long position) {
        this.imagePosition = position;
        return position;
    }

    public Surface setSurface(Surface surface) {
        this.surface = surface;
        return surface;
    }

    public boolean setHasFirstFrame(boolean hasFirstFrame) {
        this.hasFirstFrame = hasFirstFrame;
        return hasFirstFrame;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public long setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
        return playStartTime;
    }

    public boolean setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
        return pendingShow;
    }

    public boolean isPendingShow() {
        return pendingShow;
    }

    public boolean hasFirstFrame() {
        return hasFirstFrame;
    }

    public void invokeOpenVideo() {
        openVideo();
    }

    public void invokeOpenImage() {
        openImage();
    }

    public OnPreparedListener getPreparedListener() {
        return preparedListener;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public MediaPlayerCore getPlayer() {
        return player;
    }

    public OnCompletionListener getCompletionListener() {
        return completionListener;
    }

    public long getImageDurationMs() {
        return imageDurationMs;
    }

    public Handler getProgressHandler() {
        return progressHandler;
    }

    public MediaPlayerCore.VideoSizeCallback getVideoSizeListener() {
        return videoSizeListener;
    }

    public OnErrorListener getErrorListener() {
        return errorListener;
    }

    public MediaPlayerCore.StateCallback getRenderListener() {
        return renderListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int decrementRetryCount() {
        // Returns the value before decrementing: the first call returns 10 and leaves 9.
        return retryCount--;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
