/*
 * Plays a video through a MediaPlayerCore and draws its frames with OpenGL ES 2 into a
 * GLSurfaceView, adding rotation, a crop viewport and MediaController, key and touch control.
 * openVideo stores the source and resets playback state, and prepareMediaPlayer builds a new
 * player only once both a URI and an output Surface are set. Player events go to internal listener
 * objects that are built with a reference to this view, and the static accessor methods read and
 * write its fields. Rotation and viewport changes reach the renderer and the inherited aspect
 * ratio only when the player reports ready; before that the layoutPending or viewportPending flag
 * is set instead. The player is released when the GL surface is destroyed or stopPlayback is
 * called, and the renderer's GL resources are released when the view is detached.
 */
package com.lanvolia.videoeditor.videocreator.module.player.exo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import app.player.TrackRenderer;
import app.player.a_2;
import c.b.a.a.d.b_2;
import app.player.ExoPlayerImpl;
import app.media.gl.Overlay;
import app.player.bridge.GLVideoRenderer;
import app.player.bridge.RenderHandler;
import app.player.bridge.FrameAvailableListener;
import app.player.bridge.PrepareListener;
import app.player.bridge.CompletionListener;
import app.player.bridge.VideoSizeListener;
import app.player.bridge.PlaybackErrorHandler;
import app.player.bridge.ViewStateForwarder;
import app.player.bridge.MediaPlayerCore;
import app.player.bridge.ViewSizeForwarder;

/**
 * A GL video view associated with MediaController
 */
public class VMExoGLVideoView extends a_2 implements
        MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    public Uri uri;
    public String path;
    public int startPosition;
    public int seekPosition;
    /**
     * Video size in pixels, -1 until set; applyRotation and setViewport do nothing with sizes
     * until both are positive.
     */
    public int videoWidth = -1;
    public int videoHeight = -1;
    public float playbackSpeed;
    public boolean started;
    /**
     * Angle requested by the latest applyRotation call; appliedRotation is the angle the current
     * viewport is expressed in, used to work out the rotation delta.
     */
    public int rotation = 0;
    public int appliedRotation = 0;
    /**
     * Crop region, in 0..1 fractions of the frame when scaleToFit is true, otherwise in pixels of
     * the frame as rotated by appliedRotation.
     */
    public RectF viewport;
    public boolean layoutPending = false;
    public boolean viewportPending = false;
    public boolean renderPending = false;
    public boolean scaleToFit;
    /**
     * Counter exposed through getRetryCount and decrementRetryCount; starts at 10.
     */
    public int retryCount = 10;
    public boolean suspended = false;
    public GLSurfaceView glView;
    public GLVideoRenderer renderer;
    public GLVideoRenderer.FrameListener renderCallback = new FrameAvailableListener(this);
    public Surface surface;
    public View placeholderView;
    public MediaPlayerCore player;
    public MediaPlayerCore.PreparedCallback preparedListener;
    /**
     * The internal listeners are what prepareMediaPlayer installs on the player; the user
     * listeners set through the setOn... methods are stored separately and exposed through static
     * getters.
     */
    public MediaPlayerCore.PreparedCallback internalPreparedListener = new PrepareListener(this);
    public MediaPlayerCore.CompletionCallback completionListener;
    public MediaPlayerCore.CompletionCallback internalCompletionListener = new CompletionListener(this);
    public MediaPlayerCore.VideoSizeCallback videoSizeListener;
    public MediaPlayerCore.VideoSizeCallback internalVideoSizeListener = new VideoSizeListener(this);
    public MediaPlayerCore.ErrorCallback errorListener;
    public MediaPlayerCore.ErrorCallback internalErrorListener = new PlaybackErrorHandler(this);
    public MediaPlayerCore.ReadyCallback renderedToSurfaceListener;
    public MediaPlayerCore.StateCallback stateListener;
    public MediaPlayerCore.StateCallback internalStateListener = new ViewStateForwarder(this);
    public Handler handler;
    public MediaController mediaController;
    public FrameLayout container;
    public float volume = 1.0F;
    public VideoViewSizeChangedListener videoViewSizeChangedListener;

    public VMExoGLVideoView(Context context) {
        this(context, null);
    }

    public VMExoGLVideoView(Context context, AttributeSet attrs) {
        // Builds a FrameLayout holding the GLSurfaceView, then adds a black placeholder view after
        // it, so the placeholder is drawn above the video until its visibility changes.
        super(context, attrs);
        this.container = new FrameLayout(context);
        this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
        this.glView = new GLSurfaceView(context);
        this.glView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
        this.container.addView(this.glView);
        this.addView(this.container);
        // Requests an ES 2 context with an 8-bit RGBA config, a 16-bit depth buffer and no
        // stencil; the translucent holder format matches the alpha channel.
        this.glView.setEGLContextClientVersion(2);
        this.glView.getHolder().addCallback(this);
        this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.renderer = new GLVideoRenderer(this.renderCallback);
        this.glView.setRenderer(this.renderer);
        // With RENDERMODE_WHEN_DIRTY the renderer draws only when a render is requested, not
        // continuously.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.placeholderView = new View(context);
        this.placeholderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
        this.placeholderView.setBackgroundColor(Color.BLACK);
        this.addView(this.placeholderView);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
        }

        // The render handler runs on the main looper; onDetachedFromWindow clears its queue and
        // sets it to null.
        this.handler = new RenderHandler(this, Looper.getMainLooper());
    }

    /**
     * Static helpers take the view as an argument; setters return the value they stored. show(0)
     * keeps the controller visible until hidden.
     */
    public static void showControls(VMExoGLVideoView view) {
        MediaController mc = view.mediaController;
        if (mc != null) {
            mc.show(0);
        }
    }

    public static int getRetryCount(VMExoGLVideoView view) {
        return view.retryCount;
    }

    public static int setVideoWidth(VMExoGLVideoView view, int width) {
        view.videoWidth = width;
        return width;
    }

    public static Surface setSurface(VMExoGLVideoView view, Surface surface) {
        view.surface = surface;
        return surface;
    }

    public static boolean setLayoutPending(VMExoGLVideoView view, boolean pending) {
        view.layoutPending = pending;
        return pending;
    }

    /**
     * Post-decrement: with retryCount 10 this returns 10 and leaves 9.
     */
    public static int decrementRetryCount(VMExoGLVideoView view) {
        return view.retryCount--;
    }

    public static int setVideoHeight(VMExoGLVideoView view, int height) {
        view.videoHeight = height;
        return height;
    }

    public static boolean setViewportPending(VMExoGLVideoView view, boolean pending) {
        view.viewportPending = pending;
        return pending;
    }

    public static GLSurfaceView getGlView(VMExoGLVideoView view) {
        return view.glView;
    }

    public static boolean setRenderPending(VMExoGLVideoView view, boolean pending) {
        view.renderPending = pending;
        return pending;
    }

    public static float getVolume(VMExoGLVideoView view) {
        return view.volume;
    }

    public static boolean setSuspended(VMExoGLVideoView view, boolean suspended) {
        view.suspended = suspended;
        return suspended;
    }

    public static boolean isStarted(VMExoGLVideoView view) {
        return view.started;
    }

    public static MediaPlayerCore getPlayer(VMExoGLVideoView view) {
        return view.player;
    }

    public static MediaPlayerCore.CompletionCallback getCompletionListener(VMExoGLVideoView view) {
        return view.completionListener;
    }

    public static GLVideoRenderer getRenderer(VMExoGLVideoView view) {
        return view.renderer;
    }

    public static View getPlaceholderView(VMExoGLVideoView view) {
        return view.placeholderView;
    }

    public static RectF getViewport(VMExoGLVideoView view) {
        return view.viewport;
    }

    public static Handler getRenderHandler(VMExoGLVideoView view) {
        return view.handler;
    }

    public static boolean isScaleToFit(VMExoGLVideoView view) {
        return view.scaleToFit;
    }

    public static int getRotationAngle(VMExoGLVideoView view) {
        return view.rotation;
    }

    public static MediaPlayerCore.VideoSizeCallback getVideoSizeListener(VMExoGLVideoView view) {
        return view.videoSizeListener;
    }

    public static MediaPlayerCore.ErrorCallback getErrorListener(VMExoGLVideoView view) {
        return view.errorListener;
    }

    public static boolean isLayoutPending(VMExoGLVideoView view) {
        return view.layoutPending;
    }

    public static boolean isViewportPending(VMExoGLVideoView view) {
        return view.viewportPending;
    }

    public static boolean isRenderPending(VMExoGLVideoView view) {
        return view.renderPending;
    }

    public static MediaPlayerCore.StateCallback getStateListener(VMExoGLVideoView view) {
        return view.stateListener;
    }

    public static void preparePlayer(VMExoGLVideoView view) {
        view.prepareMediaPlayer();
    }

    public static boolean isSuspended(VMExoGLVideoView view) {
        return view.suspended;
    }

    public static MediaPlayerCore.PreparedCallback getPreparedListener(VMExoGLVideoView view) {
        return view.preparedListener;
    }

    public static MediaController getMediaController(VMExoGLVideoView view) {
        return view.mediaController;
    }

    public static int getSeekPosition(VMExoGLVideoView view) {
        return view.seekPosition;
    }

    public static float getPlaybackSpeed(VMExoGLVideoView view) {
        return view.playbackSpeed;
    }

    /**
     * Resumes playback; the seek to startPositionMs happens only in state 5 or when playback sits
     * at the end, otherwise play continues from the current position.
     */
    public void playFrom(long startPositionMs) {
        if (this.isInPlaybackState()) {
            if (this.player.getPlaybackState() != 5) {
                long duration = this.player.getDuration();
                long position = this.player.getCurrentPosition();
                // Near-end check, e.g. duration 10000 and position 9950 give 0.995 and 50 ms left,
                // so it seeks; position 9000 gives 0.9 and no seek.
                float percent = (float) position * 1.0F / (float) duration;
                long delta = duration - position;
                // Restart from the requested position only when playback has (almost) reached the end
                if (percent > 0.99F && delta < 100L) {
                    this.player.seekTo(startPositionMs, true);
                }
            } else {
                this.player.seekTo(startPositionMs, true);
            }

            this.player.setPlayWhenReady(true);
        }

        // started is set even when no player is in a playback state.
        this.started = true;
    }

    /**
     * Accepts only 0, 90, 180 or 270; returns the possibly rotated viewport, or null while the
     * video size is unknown.
     */
    public RectF applyRotation(int angle, boolean smooth) {
        if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            throw new IllegalArgumentException("Unsupported angle: " + angle);
        } else {
            this.rotation = angle;
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                // For 90 and 270 the displayed frame swaps width and height, so 1920x1080 becomes
                // 1080x1920.
                int defaultWidth = angle == 0 || angle == 180 ? this.videoWidth : this.videoHeight;
                int defaultHeight = angle == 0 || angle == 180 ? this.videoHeight : this.videoWidth;
                if (!smooth) {
                    // Delta from the previously applied angle, wrapped into 0..359: going from 270
                    // to 0 gives -270 + 360 = 90.
                    int angleDelta = angle - this.appliedRotation;
                    if (angleDelta < 0) {
                        angleDelta += 360;
                    }

                    // Rotate the current viewport by the difference to the previously applied angle
                    if (this.viewport != null && angleDelta != 0) {
                        // Bounds are 1x1 for a relative viewport, otherwise the frame size at the
                        // previously applied angle.
                        int boundsWidth = this.scaleToFit ? 1 : (this.appliedRotation != 0 && this.appliedRotation != 180 ? this.videoHeight : this.videoWidth);
                        int boundsHeight = this.scaleToFit ? 1 : (this.appliedRotation != 0 && this.appliedRotation != 180 ? this.videoWidth : this.videoHeight);
                        RectF result = new RectF(this.viewport);
                        float x = result.left;
                        float y = result.top;
                        float w = result.width();
                        float h = result.height();
                        float x1;
                        float y1;
                        if (angleDelta == 90) {
                            // Example: 1920x1080 frame, viewport (0,0,100,50), delta 90: left =
                            // 1080 - 0 - 50 = 1030, top = 0, giving (1030,0,1080,100) with width
                            // and height swapped.
                            x1 = (float) boundsHeight - y - h;
                            y1 = x;
                            result.left = x1;
                            result.top = y1;
                            result.right = x1 + h;
                            result.bottom = y1 + w;
                        } else if (angleDelta == 180) {
                            x1 = (float) boundsWidth - x - w;
                            y1 = (float) boundsHeight - y - h;
                            result.left = x1;
                            result.top = y1;
                            result.right = x1 + w;
                            result.bottom = y1 + h;
                        } else if (angleDelta == 270) {
                            x1 = y;
                            y1 = (float) boundsWidth - x - w;
                            result.left = x1;
                            result.top = y1;
                            result.right = x1 + h;
                            result.bottom = y1 + w;
                        }

                        this.viewport = result;
                    }
                }

                // Pixel crop for the new angle; without a crop, or if it truncates to zero width
                // or height, the full rotated frame size is used for the ratio.
                RectF cropRect = this.getScaledViewport(angle);
                int cropWidth = cropRect != null && (int) cropRect.width() > 0 ? (int) cropRect.width() : defaultWidth;
                int cropHeight = cropRect != null && (int) cropRect.height() > 0 ? (int) cropRect.height() : defaultHeight;
                float ratio = (float) cropWidth * 1.0F / (float) cropHeight;
                // Before the player is ready only the flag is recorded; the aspect ratio, rotation
                // and crop reach the renderer once isReady is true.
                if (!this.isReady()) {
                    this.viewportPending = true;
                } else {
                    this.setAspectRatio(ratio);
                    this.renderer.setRotation(angle);
                    this.renderer.setCropRect(cropRect);
                    this.viewportPending = false;
                }

                // Recorded even when deferred, so the next call computes its delta from this
                // angle.
                this.appliedRotation = angle;
                return this.viewport;
            } else {
                return null;
            }
        }
    }

    /**
     * Needs both uri and surface; without either it does nothing, so it is called again once the
     * missing one is set.
     */
    public final void prepareMediaPlayer() {
        if (this.uri != null && this.surface != null) {
            // Any previous player is released first, so only one player exists and audio focus is
            // requested again.
            this.releasePlayer();
            AudioManager player = (AudioManager) this.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            player.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            this.player = new MediaPlayerCore(this.getContext());

            // A non-empty path takes precedence over the URI; openVideo(Uri) clears path when it
            // no longer matches.
            if (!TextUtils.isEmpty(path)) {
                this.player.setDataSource(path, this.startPosition, null);
            } else {
                this.player.setDataSource(this.uri, this.startPosition, null);
            }

            this.player.completionCallback = this.internalCompletionListener;
            this.player.preparedCallback = this.internalPreparedListener;
            this.player.videoSizeCallback = this.internalVideoSizeListener;
            this.player.errorCallback = this.internalErrorListener;
            this.player.stateCallback = this.internalStateListener;
            // Audio, video and metadata callbacks are always cleared, which is why the related
            // setOn... methods store nothing.
            this.player.setAudioCallback((MediaPlayerCore.AudioCallback) null);
            this.player.setVideoCallback((MediaPlayerCore.VideoCallback) null);
            this.player.setMetadataCallback((MediaPlayerCore.MetadataCallback) null);
            this.player.readyCallback = this.renderedToSurfaceListener;
            this.player.prepareAsync();
            // The output surface is assigned after prepareAsync and pushed with updateSurface.
            this.player.surface = this.surface;
            this.player.updateSurface(false);
            this.bindMediaController();
        }
    }

    @Override
    public int getBufferPercentage() {
        // Asks the underlying ExoPlayerImpl for the buffered percentage; 0 when no player exists.
        return this.player != null ? ((ExoPlayerImpl) this.player.player).getBufferedPercentage() : 0;
    }

    /**
     * Converts a relative viewport into pixels of the frame rotated by the given angle; an
     * absolute or null viewport is returned unchanged.
     */
    public final RectF getScaledViewport(int rotation) {
        int width = rotation != 0 && rotation != 180 ? this.videoHeight : this.videoWidth;
        int height = rotation != 0 && rotation != 180 ? this.videoWidth : this.videoHeight;
        // A relative viewport is converted into pixel coordinates
        if (this.scaleToFit && this.viewport != null) {
            // Example: viewport (0.25,0,0.75,1), rotation 90, video 1920x1080 uses 1080x1920 and
            // yields (270,0,810,1920).
            RectF scaled = new RectF(this.viewport.left * (float) width, this.viewport.top * (float) height, this.viewport.right * (float) width, this.viewport.bottom * (float) height);
            return scaled;
        } else {
            return this.viewport;
        }
    }

    public View getView() {
        return this;
    }

    /**
     * Hides the controller if showing, otherwise shows it with no timeout.
     */
    public final void toggleControls() {
        if (this.mediaController == null) {
            return;
        }
        if (this.mediaController.isShowing()) {
            this.mediaController.hide();
        } else if (this.mediaController != null) {
            this.mediaController.show(0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLVideoRenderer renderer = this.renderer;
        // Releases the renderer's SurfaceTexture and GL overlay when the view leaves the window.
        SurfaceTexture surfaceTexture = renderer.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        Overlay glProgram = renderer.glContext;
        if (glProgram != null) {
            glProgram.release();
        }
        // Dropping queued messages keeps handler callbacks from running on a detached view.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
            this.handler = null;
        }
    }

    /**
     * Runs only when both a player and a controller exist; the controller anchors to the parent
     * view when there is one and is enabled only in a playback state.
     */
    public final void bindMediaController() {
        if (this.player != null && this.mediaController != null) {
            this.mediaController.setMediaPlayer(this);
            View anchor = this.getParent() instanceof View ? (View) this.getParent() : this;
            this.mediaController.setAnchorView(anchor);
            this.mediaController.setEnabled(this.isInPlaybackState());
        }
    }

    public String getPath() {
        return this.path;
    }

    /**
     * The volume is stored even without a player; with one, it is sent as message 1 to the
     * player's mediaSource renderer.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (this.player != null) {
            TrackRenderer audioRenderer = this.player.mediaSource;
            if (audioRenderer != null) {
                ((ExoPlayerImpl) this.player.player).sendMessage(audioRenderer, 1, volume);
            }
        }
    }

    /**
     * Ready means playback state 4; applyRotation and setViewport defer their work until then.
     */
    public final boolean isReady() {
        return this.player != null && this.player.getPlaybackState() == 4;
    }

    /**
     * False with no player or in states 1 and 2; this gates every playback control below.
     */
    public boolean isInPlaybackState() {
        if (this.player == null) {
            return false;
        }
        int state = this.player.getPlaybackState();
        return state != 1 && state != 2;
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
    public int getCurrentPosition() {
        return this.isInPlaybackState() ? (int) this.player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // -1 signals an unknown duration when not in a playback state.
        return this.isInPlaybackState() ? (int) this.player.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return this.isInPlaybackState() && this.player.isPlaying();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Codes 4, 24, 25, 164, 82, 5 and 6 are never handled here and go straight to the
        // superclass.
        boolean isKeyCodeSupported = keyCode != 4 && keyCode != 24 && keyCode != 25 && keyCode != 164 && keyCode != 82 && keyCode != 5 && keyCode != 6;
        if (this.isInPlaybackState() && isKeyCodeSupported && this.mediaController != null) {
            // Codes 79 and 85 toggle play and pause, 126 only starts, 86 and 127 only pause; these
            // consume the event.
            if (keyCode != 79 && keyCode != 85) {
                if (keyCode == 126) {
                    if (!this.player.isPlaying()) {
                        this.start();
                        this.mediaController.hide();
                    }

                    return true;
                } else if (keyCode != 86 && keyCode != 127) {
                    // Any other code toggles the controller and then still falls through to the
                    // superclass result.
                    this.toggleControls();
                } else {
                    if (this.player.isPlaying()) {
                        this.pause();
                        this.mediaController.show();
                    }

                    return true;
                }
            } else {
                if (this.player.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                } else {
                    this.start();
                    this.mediaController.hide();
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Toggles on action 0 only and returns false, so the touch is not consumed.
        if (this.isInPlaybackState() && ev.getAction() == 0) {
            this.toggleControls();
        }

        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (this.isInPlaybackState()) {
            this.toggleControls();
        }

        return false;
    }

    @Override
    public void pause() {
        if (this.isInPlaybackState()) {
            this.player.setPlayWhenReady(false);
        }

        this.started = false;
    }

    @Override
    public void seekTo(int pos) {
        this.seekFrame(pos, true);
    }

    /**
     * In a playback state the seek happens now and 0 is recorded; otherwise the position is kept
     * in seekPosition, readable through getSeekPosition.
     */
    public void seekFrame(int frameNum, boolean exactSeek) {
        if (this.isInPlaybackState()) {
            this.player.seekTo((long) frameNum, exactSeek);
            frameNum = 0;
        }

        this.seekPosition = frameNum;
    }

    /**
     * Hides the old controller before binding the new one.
     */
    public void setMediaController(MediaController controller) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }

        this.mediaController = controller;
        this.bindMediaController();
    }

    @Override
    public void start() {
        // Starting always asks for position 0, but playFrom only seeks there in state 5 or at the
        // end of the video.
        this.playFrom(0);
    }

    /**
     * Builds a new player from the stored uri and surface.
     */
    public void resumePlayback() {
        this.prepareMediaPlayer();
    }

    public void stopPlayback() {
        this.releasePlayer();
    }

    /**
     * Accepted and ignored; prepareMediaPlayer always installs a null metadata callback.
     */
    public void setOnBufferedPercentageChangedListener(MediaPlayerCore.MetadataCallback l) {
    }

    public void setOnCompletionListener(MediaPlayerCore.CompletionCallback completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(MediaPlayerCore.ErrorCallback listener) {
        this.errorListener = listener;
    }

    /**
     * Accepted and ignored; the audio callback is always null.
     */
    public void setOnInfoListener(MediaPlayerCore.AudioCallback l) {
    }

    /**
     * Accepted and ignored; the video callback is always null.
     */
    public void setOnInternalErrorListener(MediaPlayerCore.VideoCallback l) {
    }

    public void setOnPreparedListener(MediaPlayerCore.PreparedCallback preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayerCore.VideoSizeCallback listener) {
        this.videoSizeListener = listener;
    }

    public void setOnRenderedToSurfaceListener(MediaPlayerCore.ReadyCallback listener) {
        this.renderedToSurfaceListener = listener;
    }

    public void setOnStateChangedListener(MediaPlayerCore.StateCallback listener) {
        this.stateListener = listener;
    }

    public void setOnVideoViewSizeChangedListener(VideoViewSizeChangedListener listener) {
        this.videoViewSizeChangedListener = listener;
    }

    /**
     * Same pattern as seekFrame: applied now and 1.0 recorded, or stored in playbackSpeed until a
     * player is in a playback state.
     */
    public void setPlaybackSpeed(float playbackSpeed) {
        if (this.isInPlaybackState()) {
            this.player.setSpeed(playbackSpeed);
            playbackSpeed = 1.0F;
        }

        this.playbackSpeed = playbackSpeed;
    }

    /**
     * A start position of -1 is passed when no start point is given.
     */
    public void setVideoPath(String path) {
        this.openVideo(path, -1, (b_2) null);
    }

    public void setVideoURI(Uri uri) {
        this.openVideo(uri, -1, (b_2) null);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        this.glView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void openVideo(String path, int startPosition, b_2 initParams) {
        this.path = path;
        this.openVideo(Uri.parse(path), startPosition, initParams);
    }

    /**
     * Resets seek, speed, start flag and both rotation angles, then prepares a new player, which
     * needs a surface to already be set.
     */
    public void openVideo(Uri uri, int startPosition, b_2 initParams) {

        this.uri = uri;
        // A path that no longer parses to this URI is dropped so prepareMediaPlayer uses the URI.
        if (this.path != null && !Uri.parse(this.path).equals(uri)) {
            this.path = null;
        }
        this.startPosition = startPosition;
        this.seekPosition = 0;
        this.playbackSpeed = 1.0F;
        this.started = false;
        this.appliedRotation = 0;
        this.rotation = 0;
        this.prepareMediaPlayer();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * A viewport with positive size sets a crop; null or an empty one clears it and restores the
     * full-frame ratio.
     */
    public void setViewport(RectF viewport, boolean scaleToFit) {
        float ratio;
        if (viewport != null && viewport.width() > 0.0F && viewport.height() > 0.0F) {
            this.viewport = viewport;
            this.scaleToFit = scaleToFit;
            if (this.videoWidth <= 0 || this.videoHeight <= 0) {
                return;
            }

            // Example: relative (0,0,0.5,1) on a 1920x1080 frame at angle 0 scales to
            // (0,0,960,1080), ratio about 0.889.
            RectF scaledViewport = this.getScaledViewport(this.appliedRotation);
            ratio = scaledViewport.width() * 1.0F / scaledViewport.height();
            if (!this.isReady()) {
                // When not ready only the flag is set; the viewport and scale mode are already
                // stored for later use.
                this.layoutPending = true;
                return;
            }

            this.setAspectRatio(ratio);
            this.renderer.setCropRect(scaledViewport);
            this.layoutPending = false;
        } else {
            this.viewport = null;
            if (this.videoWidth <= 0 || this.videoHeight <= 0) {
                return;
            }

            // Full-frame ratio at the applied angle, e.g. 1920x1080 at 90 gives 1080/1920 =
            // 0.5625.
            ratio = (float) (this.appliedRotation == 0 || this.appliedRotation == 180 ? this.videoWidth : this.videoHeight) * 1.0F / (float) (this.appliedRotation == 0 || this.appliedRotation == 180 ? this.videoHeight : this.videoWidth);
            if (!this.isReady()) {
                this.layoutPending = true;
                return;
            }

            this.setAspectRatio(ratio);
            this.renderer.setCropRect((RectF) null);
            this.layoutPending = false;
        }
    }

    /**
     * Audio focus is abandoned only when a player existed, matching the request made in
     * prepareMediaPlayer.
     */
    public final void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player.stop();
            this.player = null;
            AudioManager player = (AudioManager) this.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            player.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The registered listener is told the new surface size.
        if (this.videoViewSizeChangedListener != null) {
            this.videoViewSizeChangedListener.onSizeChanged(width, height);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }

        // The black placeholder covers the view while there is no surface and the player is
        // released.
        this.placeholderView.setVisibility(VISIBLE);
        this.releasePlayer();
    }

    public interface VideoViewSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

}
