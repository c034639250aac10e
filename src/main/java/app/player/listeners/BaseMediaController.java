/*
 * Provides a fading overlay of player controls whose visibility and progress refresh are driven by
 * Handler messages. showFor fades the view in, refreshes it, starts a loop of MSG_UPDATE messages
 * and can schedule a MSG_HIDE; ControllerHandlerCallback turns those messages into updateProgress
 * and hideIfVisible calls. fadeIn and fadeOut share one ObjectAnimator on the view from
 * getMediaController, and ControllerFadeListener makes that view INVISIBLE once a fade-out ends.
 * applyCutoutMargin separately pushes the view below a display cutout when it starts at the
 * screen's top edge, caching per-rotation rects in static CutoutHelper fields. Subclasses supply
 * the view, play status and refresh logic.
 */
package app.player.listeners;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.media.bytes.MediaUtils;
import app.util.CutoutHelper;
import app.util.StatusBarHelper;

public abstract class BaseMediaController extends FrameLayout {
    /**
     * Message codes for handler: MSG_UPDATE drives the progress loop and MSG_HIDE the delayed
     * fade-out; ControllerHandlerCallback switches on them.
     */
    public static final int MSG_UPDATE = 2;
    public static final int MSG_HIDE = 1;

    /**
     * Logical visibility, flipped when a fade starts rather than when it ends, so it can differ
     * from what is on screen while the view is still animating.
     */
    public boolean visible;
    /**
     * Playback state read by showDefault; states 3 and 4 keep the controller shown with no
     * timeout.
     */
    public int playState = 2;
    public boolean autoHide = true;
    /**
     * Set while the user drags the seek bar; while true the MSG_UPDATE loop does not re-post
     * itself.
     */
    public boolean seeking;
    /**
     * Created in the constructor on the constructing thread's Looper, so messages and their
     * callbacks run on that thread.
     */
    public Handler handler;
    /**
     * Single animator shared by fadeIn and fadeOut; while it is running both return early.
     */
    public ObjectAnimator fadeAnimator;
    public VisibilityListener visibilityListener;

    public BaseMediaController(Context context) {
        this(context, null);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaController(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(new ControllerHandlerCallback(this));
    }

    @Override
    public void onDetachedFromWindow() {
        // Listeners are removed before end() so the fade-out listener does not set the view
        // INVISIBLE during detach.
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.end();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (handler != null) {
            // Clearing every pending message stops the update loop and any scheduled hide from
            // calling into a detached view.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /** Called to hide the controller if it is visible.*/
    public void hideIfVisible(){
        if(visible){
            fadeOut();
        }
    }

    /** Show the controller views for {@code displayDuration} of time. When {@code displayDuration}
     * is 0, the controller is not hidden automatically.
     * @param displayDuration Duration to display the controller views in millis. */
    public void showFor(int displayDuration){
        // Fading in only when hidden avoids restarting the alpha animation on repeated calls.
        if(!visible){
            fadeIn();
        }
        refreshViews();
        // Any queued update is dropped before a new one is posted 50 ms out, so repeated showFor
        // calls keep a single update loop.
        handler.removeMessages(MSG_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE, 50);
        // Removing the earlier hide restarts the timeout; e.g. showFor(3000) at 0 ms and again at
        // 2000 ms hides at 5000 ms.
        handler.removeMessages(MSG_HIDE);
        // With autoHide off or a duration of 0 no hide is scheduled, and the controller stays
        // until hideIfVisible or fadeOut runs.
        if(autoHide && displayDuration != 0){
            Message msg = handler.obtainMessage(MSG_HIDE);
            handler.sendMessageDelayed(msg, displayDuration);
        }
    }

    /** Set whether the controller will hide itself after the duration passed to showFor.
     *
     * @param autoHide Boolean value to set as auto hide or not. */
    public void setAutoHide(boolean autoHide){
        this.autoHide = autoHide;
    }

    /** Hide the controller view with animation. */
    public void fadeOut(){
        // A fade already in progress wins: calling fadeOut while a fade-in runs is ignored and
        // visible stays true.
        if(fadeAnimator != null && fadeAnimator.isRunning()){
            return;
        }
        // Cleared before the animation starts so hideIfVisible does not begin a second fade.
        visible = false;
        fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0);
        fadeAnimator.setDuration(300);
        // The listener sets the view INVISIBLE after alpha reaches 0.
        fadeAnimator.addListener(new ControllerFadeListener(this));
        fadeAnimator.start();
    }

    /**
     * Reported by the subclass; showDefault and the update loop use it to decide whether to keep
     * the controller up and whether to keep polling.
     */
    public abstract boolean isPlaying();

    /** Moves the controller below the display cutout when it sits at the top of the screen. */
    public void applyCutoutMargin(){
        View view = getMediaController();
        // Screen positions are only meaningful after layout, so a view that is not laid out is
        // left untouched.
        if(CutoutHelper.isLaidOut(view)) {
            // Posting defers the work until the current layout pass has finished.
            view.post(() -> {
                FrameLayout.LayoutParams params = (LayoutParams) getMediaController().getLayoutParams();
                if (params != null) {
                    int[] observeLocation = new int[2];
                    getMediaController().getLocationOnScreen(observeLocation);
                    Point observePoint = new Point(observeLocation[0], observeLocation[1]);
                    int topMargin = 0;
                    View controllerView;
                    // Only a view starting at the screen's top edge gets a margin; elsewhere
                    // topMargin stays 0 and any earlier margin is cleared.
                    if (observePoint.y == 0 && CutoutHelper.isLaidOut(controllerView = getMediaController())) {
                        Rect cutoutRect;
                        int counter = 0;
                        // Where the platform reports cutouts, the safe insets fill the rect; with
                        // no insets or no cutout it stays all zero and the margin is 0.
                        if(CutoutHelper.supportsDisplayCutout()){
                            cutoutRect = new Rect();
                            WindowInsets windowInsets = controllerView.getRootWindowInsets();
                            if (windowInsets != null) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null) {
                                    cutoutRect.set(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                                }
                            }
                        } else {
                            Context context = controllerView.getContext();
                            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                            if (wm != null) {
                                Display display = wm.getDefaultDisplay();
                                if (display != null) {
                                    // Without platform cutout data the rect is chosen by display
                                    // rotation; if the window manager or display is missing,
                                    // rotation 0 is assumed.
                                    counter = display.getRotation();
                                }
                            }

                            if(MediaUtils.isHuaweiDevice()) {
                                // hasNotch is true when this secure setting reads 0, including
                                // when it is absent.
                                boolean hasNotch = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 0;
                                // A changed setting drops the cached left and right rects so they
                                // are recomputed; the top and bottom rects stay cached.
                                if (CutoutHelper.hasNotch != null && CutoutHelper.hasNotch != hasNotch) {
                                    CutoutHelper.leftRect = null;
                                    CutoutHelper.rightRect = null;
                                }
                                CutoutHelper.hasNotch = hasNotch;
                            }

                            if (counter == Surface.ROTATION_90) {
                                // Each rotation's rect is computed once and cached in a static
                                // CutoutHelper field for later calls; a device matching none of
                                // the manufacturer checks keeps an all-zero rect.
                                if(CutoutHelper.leftRect == null){
                                    CutoutHelper.leftRect = new Rect();
                                    if(MediaUtils.isVivoDevice()){
                                        CutoutHelper.leftRect.left = CutoutHelper.getNotchHeight(context);
                                        CutoutHelper.leftRect.right = 0;
                                    }else if(MediaUtils.isOppoDevice()){
                                        CutoutHelper.leftRect.left = StatusBarHelper.getStatusBarHeight(context);
                                        CutoutHelper.leftRect.right = 0;
                                    }else if(MediaUtils.isHuaweiDevice()){
                                        if (!CutoutHelper.hasNotch) {
                                            CutoutHelper.leftRect.left = 0;
                                        } else {
                                            CutoutHelper.leftRect.left = CutoutHelper.getNotchSize(context)[1];
                                        }
                                        CutoutHelper.leftRect.right = 0;
                                    }else if(MediaUtils.isXiaomiDevice()){
                                        CutoutHelper.leftRect.left = CutoutHelper.getCutoutHeight(context);
                                        CutoutHelper.leftRect.right = 0;
                                    }
                                }
                                cutoutRect = CutoutHelper.leftRect;
                            }
                            else if (counter == Surface.ROTATION_180){
                                if(CutoutHelper.bottomRect == null){
                                    CutoutHelper.bottomRect = new Rect();
                                    if(MediaUtils.isVivoDevice()){
                                        CutoutHelper.bottomRect.top = 0;
                                        CutoutHelper.bottomRect.bottom = CutoutHelper.getNotchHeight(context);
                                    }else if(MediaUtils.isOppoDevice()){
                                        CutoutHelper.bottomRect.top = 0;
                                        CutoutHelper.bottomRect.bottom = StatusBarHelper.getStatusBarHeight(context);
                                    }else if(MediaUtils.isHuaweiDevice()){
                                        int[] notchSize = CutoutHelper.getNotchSize(context);
                                        CutoutHelper.bottomRect.top = 0;
                                        CutoutHelper.bottomRect.bottom = notchSize[1];
                                    }else if(MediaUtils.isXiaomiDevice()){
                                        CutoutHelper.bottomRect.top = 0;
                                        CutoutHelper.bottomRect.bottom = CutoutHelper.getCutoutHeight(context);
                                    }
                                }
                                cutoutRect = CutoutHelper.bottomRect;
                            }
                            else if (counter == Surface.ROTATION_270){
                                if(CutoutHelper.rightRect == null){
                                    CutoutHelper.rightRect = new Rect();
                                    if(MediaUtils.isVivoDevice()){
                                        CutoutHelper.rightRect.right = CutoutHelper.getNotchHeight(context);
                                        CutoutHelper.rightRect.left = 0;
                                    }else if(MediaUtils.isOppoDevice()){
                                        CutoutHelper.rightRect.right = StatusBarHelper.getStatusBarHeight(context);
                                        CutoutHelper.rightRect.left = 0;
                                    }else if(MediaUtils.isHuaweiDevice()){
                                        if (!CutoutHelper.hasNotch) {
                                            CutoutHelper.rightRect.right = 0;
                                        } else {
                                            CutoutHelper.rightRect.right = CutoutHelper.getNotchSize(context)[1];
                                        }
                                        CutoutHelper.rightRect.left = 0;
                                    }else if(MediaUtils.isXiaomiDevice()){
                                        CutoutHelper.rightRect.right = CutoutHelper.getCutoutHeight(context);
                                        CutoutHelper.rightRect.left = 0;
                                    }
                                }
                                cutoutRect = CutoutHelper.rightRect;
                            }
                            else {
                                // Rotation 0, and any rotation not matched above, fills only top,
                                // the one value the margin uses.
                                if(CutoutHelper.topRect == null){
                                    CutoutHelper.topRect = new Rect();
                                    if(MediaUtils.isVivoDevice()){
                                        CutoutHelper.topRect.top = CutoutHelper.getNotchHeight(context);
                                        CutoutHelper.topRect.bottom = 0;
                                    }else if(MediaUtils.isOppoDevice()){
                                        CutoutHelper.topRect.top = StatusBarHelper.getStatusBarHeight(context);
                                        CutoutHelper.topRect.bottom = 0;
                                    }else if(MediaUtils.isHuaweiDevice()){
                                        int[] notchSize = CutoutHelper.getNotchSize(context);
                                        CutoutHelper.topRect.top = notchSize[1];
                                        CutoutHelper.topRect.bottom = 0;
                                    }else if(MediaUtils.isXiaomiDevice()){
                                        CutoutHelper.topRect.top = CutoutHelper.getCutoutHeight(context);
                                        CutoutHelper.topRect.bottom = 0;
                                    }
                                }
                                cutoutRect = CutoutHelper.topRect;
                            }
                        }
                        // Only the top inset is applied; the 90, 180 and 270 branches leave top at
                        // 0, so their margin is 0. E.g. a top rect with top 63 gives margins (0,
                        // 63, 0, 0).
                        topMargin = cutoutRect.top;
                    }
                    params.setMargins(0, topMargin, 0, 0);
                    // Reassigning the params makes the view lay out again with the new margin.
                    getMediaController().setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Called for each MSG_UPDATE message, every getUpdatePlayTime ms while playing and not
     * seeking.
     */
    public abstract void updateProgress();

    /** Called to display the controller in the VMVideoView. It stays visible while playback is
     * completed or not playing. */
    public void showDefault(){
        // E.g. while playing in a state other than 3 or 4 the controller hides 3000 ms after
        // showing; when paused it stays.
        int showDuration = 3000;
        if(playState == 3 || playState == 4 || !isPlaying()){
            showDuration = 0;
        }
        showFor(showDuration);
    }

    /** Get the controller view.
     * @return Controller view. */
    public abstract View getMediaController();

    /** Get the delay between each update to the progress bar, in millis. Default is 50 millis. */
    public int getUpdatePlayTime() { return 50; }

    /** Show the controller view with animation. */
    public void fadeIn(){
        // As in fadeOut, a running animation makes this a no-op, so calling fadeIn during a
        // fade-out leaves the controller hiding.
        if(fadeAnimator != null && fadeAnimator.isRunning()){
            return;
        }
        // Without a controller view there is nothing to animate, and visible stays unchanged.
        if(getMediaController() == null){
            return;
        }
        visible = true;
        // The view is made VISIBLE first because a finished fade-out left it INVISIBLE, and
        // raising alpha alone would not show it.
        getMediaController().setVisibility(VISIBLE);
        fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
    }

    /**
     * Called by showFor each time the controller is shown, before the update loop is restarted.
     */
    public abstract void refreshViews();

    /** Set a VisibilityListener to detect when the controller view is showing or hiding.
     * @param listener The VisibilityListener to notify for visibility changes. */
    public void setOnControllerVisibilityChangeListener(VisibilityListener listener){
        visibilityListener = listener;
    }

    /** Interface for listening to controller view visibility changes. */
    public interface VisibilityListener{
        void onVisibilityChanged(int visibility);
    }
}
