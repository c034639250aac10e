/*
 * Hosts the merge preview. A ConstraintLayout inflates the player layout and stacks overlay views
 * (stickers, captions, a frame image) above a GL video view, then binds mosaic, blur and optional
 * filter layers into that view's render chain. Most playback, selection and listener calls are
 * forwarded to a MergeRender that initView creates, with this view registered as its progress
 * listener; onItemProgress relays that progress to renderListeners. Sizing happens in two phases:
 * setDisplaySize needs the container's measured size, so before layout it stores a pending request
 * that onLayout replays.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.media.codec.FrameSize;
import app.util.Logger;
import app.core.storage.task.ThreadUtils;
import app.render.filters.BlurFilter;
import app.mosaic.edit.MosaicView;
import app.editor.timeline.SubtitleToolController;
import app.editor.overlay.IntroOutroInfo;
import mosaic.timeline.MosaicTimelineItem;
import wall.PictureWall;
import app.merge.render.BaseRender;
import app.merge.render.MergeRender;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.preview.ui.BasePlaybackController;
import app.filter.core.BaseFilter;
import app.filter.core.ErrorCallback;
import app.filter.core.ZoomFilter;
import app.filter.core.model.GroupType;
import app.media.filter.FilterType;
import app.media.codec.ScaleType;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropImageView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MergeMediaPlayer extends ConstraintLayout implements MergeRender.ItemProgressListener {
    /**
     * Many getters and setters below read or write this object's fields directly, so they rely on
     * initView having created it.
     */
    public MergeRender mergeRender;
    /**
     * Blurs a supplied bitmap as the backdrop. It starts disabled, setBackgroundBitmap enables it
     * and refreshBlurWall disables it again.
     */
    public BlurFilter backgroundWall;
    /**
     * A second blur layer that tracks the video stream's size, rotation and crop. Its
     * redraw-on-change flag is toggled against backgroundWall's enabled state.
     */
    public app.filter.blur.BlurFilter blurWall;
    public boolean watermarkClosable = true;
    public MergeExoGLVideoView videoPlayer;
    public BasePlaybackController playerController;
    public SubtitleToolController captionWall;
    public PictureWall pictureWall;
    public ImageView frameImage;
    public MosaicView mosaicWall;
    public FrameLayout controllerContainer;
    public FrameLayout overlayContainer;
    public ConstraintLayout mediaPlayerContainer;
    public ConstraintLayout mediaPlayerLayout;
    public IntroOutroTemplateContainer introOutroView;
    public CropImageView cropImageView;
    public FrameLayout foregroundContainer;

    // 16: controller docked below the preview, 32: controller over the whole container
    public int controllerMode = 16;

    /**
     * Starts at NONE, so a first setMagicFilter(NONE) returns at once and binds no layer.
     */
    public FilterType magicFilter = FilterType.NONE;
    public BaseFilter magicFilterLayer;

    /**
     * Set when setDisplaySize runs before the container has a usable size. onLayout then replays
     * pendingWidth by pendingHeight; -1 in the two sizes means no request is stored.
     */
    public boolean pendingResize = false;
    public int pendingWidth = -1;
    public int pendingHeight = -1;

    /**
     * Receivers of the per-item progress that onItemProgress relays; addRenderListener keeps each
     * listener once.
     */
    public List<MergeRender.ItemProgressListener> renderListeners = new ArrayList<>();
    /**
     * The error callback shared by mosaicWall, both blur layers and any magic filter layer. It
     * posts the work through ThreadUtils, reports a merge_video_render_fail event with the cause,
     * then logs the cause.
     */
    public ErrorCallback renderFailListener = (cause) -> ThreadUtils.post(() -> {
        Bundle bundle = new Bundle();
        bundle.putString("event", "merge_video_render_fail");
        bundle.putString("cause", cause);
        MediaUtils.reportEvent("other", bundle);
        Logger.error("MergeMediaPlayer", cause);
    });

    public MergeMediaPlayer(Context context) {
        super(context);
        initView(context);
    }

    public MergeMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MergeMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vids_merge_media_player_layout, this);
        mediaPlayerContainer = findViewById(R.id.merge_media_player_container);
        videoPlayer = findViewById(R.id.merge_video_player);
        controllerContainer = findViewById(R.id.merge_controller_container);
        overlayContainer = findViewById(R.id.merge_overlay_container);
        mediaPlayerLayout = findViewById(R.id.merge_media_player);
        introOutroView = findViewById(R.id.merge_intro_outro_container);
        cropImageView = findViewById(R.id.merge_crop_view);
        foregroundContainer = findViewById(R.id.merge_media_player_foreground_container);

        // The preview starts read-only; setIntroOutroMode can change this later.
        setIntroOutroMode(IntroOutroTemplateContainer.DisplayMode.READ_ONLY);

        captionWall = new SubtitleToolController(getContext());
        pictureWall = new PictureWall(getContext());

        //先放入贴纸
        addOverlayView(pictureWall.wallView.getView(), 0);
        //再放入字幕
        addOverlayView(captionWall.handleView.getView());

        // Added after stickers and captions, so it sits above them; FIT_XY with -1 (MATCH_PARENT)
        // params stretches the image over the whole overlay.
        frameImage = new ImageView(getContext());
        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        frameImage.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        addOverlayView(frameImage);

        mosaicWall = new MosaicView();
        mosaicWall.errorCallback = renderFailListener;
        videoPlayer.bindRenderSource(mosaicWall, GroupType.VIDEO);

        backgroundWall = new BlurFilter();
        backgroundWall.errorCallback = renderFailListener;
        // Stays off until setBackgroundBitmap supplies a bitmap.
        backgroundWall.setEnabled(false);
        videoPlayer.bindRenderSource(backgroundWall, GroupType.EFFECT);

        blurWall = new app.filter.blur.BlurFilter();
        // Redraw on change starts off. refreshBlurWall turns it on and setBackgroundBitmap turns
        // it off, so the two methods swap which blur layer follows changes.
        blurWall.setRedrawOnChange(false);
        blurWall.errorCallback = renderFailListener;
        videoPlayer.bindRenderSource(blurWall, GroupType.EFFECT);

        // Every size or rotation change reported by the video view is passed to the blur layer.
        videoPlayer.setOnVideoChangeListener((width, height, rotation) -> {
            blurWall.setStreamSize(width, height, rotation);
        });

        // Both checks keep a second initView call from creating a second render or registering
        // this view twice.
        if (mergeRender == null) {
            mergeRender = new MergeRender(this);
            if (!mergeRender.progressListeners.contains(this)) {
                mergeRender.progressListeners.add(this);
            }
        }

    }

    public int getRenderMode() {
        return mergeRender.renderMode;
    }

    public void setRenderMode(int renderMode) {
        mergeRender.setRenderMode(renderMode);
    }

    public Clip getSelectedItem() {
        return mergeRender.currentItem;
    }

    public int getStatus() {
        return mergeRender.playState;
    }

    public void setErrorListener(MergeRender.ErrorListener listener) {
        this.mergeRender.setErrorListener(listener);
    }

    /**
     * Re-prepares the current clip at savedPosition only in play states 0 and 1; state 2, which
     * setDataSourceInternal pauses, is left alone. Video, image and GIF clips take the same path,
     * other kinds are not re-prepared, and the long position is cast to int.
     */
    public void resume() {
        MergeRender render = this.mergeRender;
        int state = render.playState;
        if (state == 1 || state == 0) {
            Logger.info("MergeRender", "resume");
            Clip item = render.currentItem;
            if (item != null) {
                Logger.info("MergeRender",
                        "itemResume, path is:" + item.source + " uniqueId is:" + item.clipId);
                if (item.isVideo()) {
                    render.videoView.prepareAndSeek((int) render.savedPosition);
                } else if (item.isImage()) {
                    render.videoView.prepareAndSeek((int) render.savedPosition);
                } else if (item.isGif()) {
                    render.videoView.prepareAndSeek((int) render.savedPosition);
                }
            }
        }
    }

    /**
     * The blur layer and the video view receive the same rotation value.
     */
    public void setRotate(int rotate) {
        blurWall.setRotation(rotate);
        videoPlayer.setRenderSeek(rotate, false);
    }

    public int getTranlationMode() {
        return mergeRender.timelineMode;
    }

    public void setTimelineMode(int timelineMode) {
        mergeRender.timelineMode = timelineMode;
    }

    /**
     * Each layer's level changes only when it differs and is redrawn only when that layer is
     * enabled. A disabled layer keeps the new level until it is enabled later.
     */
    public void setBackgroundBlur(int blurLevel) {
        if (backgroundWall.blurLevel != blurLevel) {
            backgroundWall.blurLevel = blurLevel;
            if (backgroundWall.enabled) {
                backgroundWall.requestRedraw();
            }
        }
        if (blurWall.blurLevel != blurLevel) {
            blurWall.blurLevel = blurLevel;
            if (blurWall.isEnabled()) {
                blurWall.requestRedraw();
            }
        }
    }

    public void setVideoVolume(float volume) {
        videoPlayer.setVolume(volume);
    }

    /**
     * Takes effect only when the selected clip is a video; with an image, a GIF or no selection
     * the call is ignored.
     */
    public void setVideoSpeed(float speed) {
        Clip item = getSelectedItem();
        if ((item != null) && item.isVideo()) {
            videoPlayer.setPlaybackSpeed(speed);
        }
    }

    public void setPlayerZoom(float zoom) {
        videoPlayer.setZoom(zoom);
    }

    /**
     * Seeks only the layer renderer stored under clipId and passes it the whole timeline. Nothing
     * happens when no timeline is loaded, the id is null or no renderer matches.
     */
    public void seekToItem(long progress, String clipId) {
        MergeRender render = mergeRender;
        if (render.config != null && clipId != null) {
            BaseRender layerRender = render.renderers.get(clipId);
            if (layerRender != null) {
                layerRender.onSeek(render.config, progress);
            }
        }
    }

    public void setSelectItemListener(MergeRender.ItemChangeListener listener) {
        mergeRender.itemChangeListener = listener;
    }

    /**
     * Fits width by height into the area left for the preview using FIT_CENTER, then gives
     * mediaPlayerLayout that rect's size and the crop view a rect of the same size at the origin.
     */
    public void setDisplaySize(int width, int height) {
        FrameSize size = getDisplayHeightByMode();
        // Before the first layout the container measures 0, so the request is kept for onLayout
        // instead of sizing the preview to nothing.
        if (size.width <= 0 || size.height <= 0) {
            pendingResize = true;
            pendingWidth = width;
            pendingHeight = height;
            return;
        }
        pendingResize = false;
        pendingHeight = -1;
        pendingWidth = -1;
        ViewGroup.LayoutParams layoutParams = mediaPlayerLayout.getLayoutParams();
        Rect rect = MediaUtils.getScaledRect(size.width,
                size.height, width, height, ScaleType.FIT_CENTER);
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();
        mediaPlayerLayout.setLayoutParams(layoutParams);
        cropImageView.setImageRect(new Rect(0, 0, rect.width(), rect.height()));
    }

    /**
     * Lays the children out as ConstraintLayout does, then replays a deferred setDisplaySize once the
     * container reports a real size.
     */
    @Override
    public void onLayout(boolean changed, int leftPos, int topPos, int rightPos, int bottomPos) {
        super.onLayout(changed, leftPos, topPos, rightPos, bottomPos);

        //判断是否有需要补充调整的尺寸
        FrameSize modeSize = getDisplayHeightByMode();
        if (pendingResize && (modeSize.width > 0)
                && (modeSize.height > 0)
                && (pendingWidth > 0)
                && (pendingHeight > 0)) {
            setDisplaySize(pendingWidth, pendingHeight);
        }
        // Cleared even when no replay ran, so a request that still lacks a positive container size
        // is dropped rather than retried on the next layout.
        pendingResize = false;
        pendingWidth = -1;
        pendingHeight = -1;
    }

    /**
     * Gives the blur layer and the video view the same crop; setVideoCrop has an identical body.
     */
    public void setImageCrop(RectF imageCrop) {
        blurWall.setCropRegion(imageCrop);
        videoPlayer.applyCropRect(imageCrop, true);
    }

    /**
     * Pauses first if the state is 2. The Timeline becomes render.config and every layer renderer
     * is re-initialized with it before the clip list is rebuilt. A uniqueId of 0 or more selects
     * that clip; -1 keeps the current clip by its id, or else falls back to the first clip when
     * the list is not empty.
     */
    public void setDataSourceInternal(Timeline timeline, long uniqueId,
                                      boolean selectLastItem) {
        if (mergeRender.playState == 2) {
            mergeRender.pause();
        }

        MergeRender render = mergeRender;
        render.config = timeline;
        render.selectLastItem = selectLastItem;
        Timeline current = render.config;
        if (current != null) {
            for (String key : render.renderers.keySet()) {
                render.renderers.get(key).onInit(current);
            }
            List<Clip> clips = render.config.clips;
            // render.items is cleared and refilled from the timeline's clips, so selection below
            // searches the new list.
            render.items.clear();
            render.items.addAll(clips);
            if (uniqueId >= 0L) {
                render.selectItemById(uniqueId);
            } else {
                Clip item = render.currentItem;
                if (item != null) {
                    render.selectItemById(item.clipId);
                } else if (!render.items.isEmpty()) {
                    render.selectItem(render.items.get(0), 0, false);
                }
            }
        }

        // The controller, when set, is bound to the render again after the data changes.
        if (playerController != null) {
            playerController.setPlayer(mergeRender);
        }
    }

    /**
     * Puts every mosaic effect of every clip into the mosaic layer under its itemId, then clears
     * the selection. A null timeline is ignored, and this method removes no entries.
     */
    public void applySections(Timeline item) {
        if(item == null) return;
        Iterator<Clip> itemIterator = item.clips.iterator();
        while (itemIterator.hasNext()) {
            Clip timelineItem = itemIterator.next();
            List<MosaicTimelineItem> mosaicTimelineItems = timelineItem.getEffects();

            for (MosaicTimelineItem mosaicItem : mosaicTimelineItems) {
                mosaicWall.putItem(mosaicItem.itemId, mosaicItem.mosaicItem);
            }
        }

        mosaicWall.clearSelection();
    }

    /**
     * The render moves first, then the controller, if one is set, is moved to the same progress.
     */
    public void seekTo(int progress) {
        mergeRender.seekTo(progress);

        if(null != playerController){
            playerController.seekTo(progress);
        }
    }

    public void selectItem(long uniqueId) {
        mergeRender.selectItemById(uniqueId);
    }

    public long getProgress() {
        return mergeRender.getProgress();
    }

    public void addOverlayLayoutListener(OnLayoutChangeListener listener) {
        overlayContainer.addOnLayoutChangeListener(listener);
    }

    /**
     * Compares by identity and keeps scanning after a match; the result is the same either way.
     */
    public boolean hasOverlayView(View overlayView) {
        boolean result = false;
        int childCount = overlayContainer.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View view = overlayContainer.getChildAt(k);
            if (view == overlayView) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A view already present, or an index below 0 or above the child count, is ignored without
     * error; an index equal to the child count appends.
     */
    public void addOverlayView(View overlayView, int index) {
        if (hasOverlayView(overlayView)) {
            return;
        }

        if ((index < 0) || (index > overlayContainer.getChildCount())) {
            return;
        }
        overlayContainer.addView(overlayView, index);
    }

    public void addRenderListener(MergeRender.ItemProgressListener listener) {
        if (!renderListeners.contains(listener)) {
            renderListeners.add(listener);
        }
    }

    /**
     * mergeRender calls this for each progress update, and each listener is called in the order it
     * was added.
     */
    @Override
    public void onItemProgress(int progress) {
        for (MergeRender.ItemProgressListener itemProgressListener : renderListeners) {
            itemProgressListener.onItemProgress(progress);
        }
    }

    /**
     * Appends on top of the existing overlays unless the view is already a child.
     */
    public void addOverlayView(View overlayView) {
        if (hasOverlayView(overlayView)) {
            return;
        }

        overlayContainer.addView(overlayView);
    }

    public void removeOverlayView(View overlayView) {
        overlayContainer.removeView(overlayView);
    }

    /**
     * Identity scan over the foreground children, matching hasOverlayView.
     */
    public boolean hasForegroundView(View foregroundView) {
        boolean result = false;

        int childCount = foregroundContainer.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View view = foregroundContainer.getChildAt(k);
            if (view == foregroundView) {
                result = true;
            }
        }

        return result;
    }

    public void addForegroundView(View foregroundView) {
        if (hasForegroundView(foregroundView)) {
            return;
        }

        foregroundContainer.addView(foregroundView);
    }

    public void removeForegroundView(View foregroundView) {
        foregroundContainer.removeView(foregroundView);
    }

    public PictureWall getPictureWall() {
        return pictureWall;
    }

    public SubtitleToolController getCaptionWall() {
        return captionWall;
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }

    /**
     * Measures the sized preview layout itself, unlike getDisplayHeightByMode, which measures the
     * whole container.
     */
    public FrameSize getDisplayAreaSize() {
        int width = mediaPlayerLayout.getWidth();
        int height = mediaPlayerLayout.getHeight();

        return new FrameSize(width, height);
    }

    /**
     * In mode 16 the controller's height dimension is subtracted, clamped at 0. Example: a 1080 by
     * 1920 container with a 150 px controller gives 1080 by 1770, while mode 32 returns the full
     * 1080 by 1920.
     */
    public FrameSize getDisplayHeightByMode() {
        int width = mediaPlayerContainer.getWidth();
        int height = mediaPlayerContainer.getHeight();
        int heightWithoutController = height;
        if (controllerMode == 16) {
            heightWithoutController = height
                    - getResources().getDimensionPixelOffset(R.dimen.vids_merge_media_controller_height);
        }
        return new FrameSize(width, Math.max(0, heightWithoutController));
    }

    public ImageView getFrameContainer() {
        return frameImage;
    }

    public IntroOutroTemplateContainer getIntroOutroView() {
        return introOutroView;
    }

    public MergeRender getMergeRender() {
        return mergeRender;
    }

    public MosaicView getMosaicWall() {
        return mosaicWall;
    }

    public BasePlaybackController getPlayerController() {
        return playerController;
    }

    public MergeExoGLVideoView getVideoPlayer() {
        return videoPlayer;
    }

    public boolean getWatermarkClosable() {
        return this.watermarkClosable;
    }

    public void hideIntro() {
        introOutroView.hideIntro();
    }

    public void hideOutro() {
        introOutroView.hideOutro();
    }

    public void pauseRender() {
        mergeRender.pause();
    }

    public void pause() {
        mergeRender.pause();
    }

    public void play() {
        mergeRender.start();
    }

    public void resetZoom() {
        videoPlayer.resetZoom();
    }

    public void releaseRender() {
        mergeRender.release();
    }

    /**
     * Switches from the bitmap backdrop to the live blur: blurWall redraws on change again and
     * backgroundWall is disabled. setBackgroundBitmap does the reverse.
     */
    public void refreshBlurWall() {
        blurWall.setRedrawOnChange(true);
        backgroundWall.setEnabled(false);
    }

    public void showIntro() {
        introOutroView.showIntro();
    }

    public void showOutro() {
        introOutroView.showOutro();
    }

    /**
     * The bitmap is set before the layer is enabled, and blurWall stops redrawing on change while
     * the bitmap backdrop is in use.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundWall.setBitmap(bitmap);
        blurWall.setRedrawOnChange(false);
        backgroundWall.setEnabled(true);
    }

    public void setCompletedListener(MergeRender.CompletedListener listener) {
        mergeRender.setCompletedListener(listener);
    }

    /**
     * Passes -1 as the clip id and false for selectLastItem, so the current clip, or else the
     * first clip, ends up selected.
     */
    public void setDataSource(Timeline timeline) {
        setDataSourceInternal(timeline, -1, false);
    }

    public void setEnableScaleAndMove(boolean enable) {
        videoPlayer.setEnableScaleAndMove(enable);
    }

    public void setIntroAlpha(float alpha) {
        introOutroView.setIntroAlpha(alpha);
    }

    public void setIntroInfo(IntroOutroInfo outroInfo) {
        introOutroView.setIntroInfo(outroInfo);
    }

    public void setIntroOutroMode(IntroOutroTemplateContainer.DisplayMode phaseNew) {
        introOutroView.setDisplayMode(phaseNew);
    }

    /**
     * The same type is a no-op. The old layer is removed from the video view before being
     * dropped. When no layer results for the new type, none is bound, but magicFilter still
     * records the type.
     */
    public void setMagicFilter(FilterType filterType) {
        if (magicFilter == filterType) {
            return;
        }
        if (magicFilterLayer != null) {
            videoPlayer.bindRenderSourceFilter(magicFilterLayer, GroupType.OVERLAY);
            magicFilterLayer = null;
        }
        magicFilter = filterType;
        magicFilterLayer = MediaUtils.newFilter(filterType);
        if (magicFilterLayer != null) {
            // The new layer reports through the shared failure callback and joins the OVERLAY
            // group, the same group the old layer was taken from.
            magicFilterLayer.setErrorCallback(renderFailListener);
            videoPlayer.bindRenderSource(magicFilterLayer, GroupType.OVERLAY);
        }
    }

    public void setMediaControllerEnable(boolean enable) {
        if (playerController != null) {
            playerController.setControllerEnable(enable);
        }
    }

    public void setOnChangeLayerListener(MergeRender.RenderObserver listener) {
        mergeRender.setRenderObserver(listener);
    }

    public void setOnScaleAndMoveListener(ZoomFilter.OnScaleAndMoveListener listener) {
        videoPlayer.setOnScaleAndMoveListener(listener);
    }

    public void setOutroAlpha(float alpha) {
        introOutroView.setOutroAlpha(alpha);
    }

    public void setOutroInfo(IntroOutroInfo info) {
        introOutroView.setOutroInfo(info);
    }

    /**
     * Replaces any previous controller view and re-wires the constraints for the mode. In 16 the
     * controller has the fixed controller height and the preview's bottom is tied to the
     * controller's top. In 32 the controller is MATCH_PARENT from the parent's top and the preview
     * reaches the parent's bottom. Any other mode swaps the controller but leaves the constraints
     * as they were.
     */
    public void setPlayerController(BasePlaybackController playerController, int mode) {
        this.playerController = playerController;
        this.controllerMode = mode;
        controllerContainer.removeAllViews();
        controllerContainer.addView(playerController, new FrameLayout.LayoutParams(-1,
                mode == 16 ? getResources().getDimensionPixelOffset(R.dimen.vids_merge_media_controller_height) : -1));

        ConstraintSet set = new ConstraintSet();
        set.clone(mediaPlayerContainer);
        if (mode == 16) {
            // Numeric arguments are ConstraintSet constants: 3 is TOP, 4 is BOTTOM, 0 is the
            // parent, and default height 1 wraps while 0 spreads.
            set.clear(R.id.merge_controller_container, 3);
            set.constrainDefaultHeight(R.id.merge_controller_container, 1);
            set.connect(R.id.merge_media_player, 4, R.id.merge_controller_container, 3);
        } else if (mode == 32) {
            set.connect(R.id.merge_controller_container, 3, 0, 3);
            set.constrainDefaultHeight(R.id.merge_controller_container, 0);
            set.connect(R.id.merge_media_player, 4, 0, 4);
        }
        set.applyTo(mediaPlayerContainer);
        // setDisplaySize is not called here, so the preview keeps its earlier size until
        // setDisplaySize runs again under the new mode.
        requestLayout();
    }

    public void setPreparedListener(MergeRender.PreparedListener listener) {
        mergeRender.setPreparedListener(listener);
    }

    public void setVideoCrop(RectF rectF) {
        blurWall.setCropRegion(rectF);
        videoPlayer.applyCropRect(rectF, true);
    }

    public void setWatermarkClosable(boolean watermarkClosable) {
        this.watermarkClosable = watermarkClosable;
    }

    public void startRender() {
        mergeRender.start();
    }
}
