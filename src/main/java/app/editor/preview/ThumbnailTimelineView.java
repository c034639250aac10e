/*
 * Abstract ConstraintLayout that shows a scrolling strip of timeline thumbnails in a
 * PictureWallView and implements MergePlayerView by delegating to PlayerHelper. loadThumbnails
 * cuts each clip into segments of up to 2000 ms, stores them in a new ThumbnailLoader, starts its
 * handler thread and installs a ThumbnailDecoration, while the active flag pauses or resumes that
 * loader. Detaching from the window shuts the loader's thread down and drops the loader, so a
 * later loadThumbnails call builds a fresh one.
 */
package app.editor.preview;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import app.editor.overlay.IntroOutroInfo;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.timeline.track.PictureWallView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;

public abstract class ThumbnailTimelineView extends ConstraintLayout implements MergePlayerView {
    public PictureWallView timelineView;
    public ThumbnailLoader loader;
    /**
     * Remembered so that a loader created later by loadThumbnails starts in the matching paused
     * state.
     */
    public boolean active = false;

    public ThumbnailTimelineView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.timelineView = new PictureWallView(getContext());
        // Scroll deltas reach onScrolled through TimelineScrollListener.
        this.timelineView.addOnScrollListener(new TimelineScrollListener(this));
    }

    @Override
    public void setActive(boolean active) {
        // While active the loader is paused, and setting it inactive resumes it; with no loader
        // only the flag changes.
        this.active = active;
        ThumbnailLoader thumbnailLoader = this.loader;
        if (thumbnailLoader != null) {
            if (active) {
                thumbnailLoader.pause();
            } else {
                thumbnailLoader.resume();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThumbnailLoader thumbnailLoader = this.loader;
        if (thumbnailLoader != null) {
            if (thumbnailLoader.handler != null) {
                // Interrupt first so a handler thread blocked in wait leaves its message; removing
                // queued messages then puts the -100 release message next in line.
                this.loader.handler.getLooper().getThread().interrupt();
                this.loader.handler.removeCallbacksAndMessages(null);
                this.loader.handler.sendEmptyMessage(-100);
            }
            // Clearing the field lets the guard in loadThumbnails build a new loader.
            this.loader = null;
        }
    }

    /**
     * Only the first call after creation or detach does any work. i becomes the loader size used
     * with ClipUtils, and d scales each segment length into item.duration.
     */
    public final void loadThumbnails(Timeline list, int i, double d) {

        if (this.loader != null) {
            return;
        }

        this.loader = new ThumbnailLoader(getContext(), i);
        ThumbnailLoader loader = this.loader;

        loader.items.clear();
        // Example: a 4500 ms clip yields segments at offsets 0, 2000 and 4000 with durations
        // 2000*d, 2000*d and 500*d; a clip of duration 0 yields none.
        long minDuration = 2000;

        for (int j = 0; j < list.clips.size(); j++) {
            Clip clip = list.clips.get(j);
            int clipDuration = (int) ClipUtils.getDuration(loader.size, clip);
            int offset = 0;

            while (offset < clipDuration) {
                ThumbnailLoader.ThumbnailItem item = loader.new ThumbnailItem();

                String resourcePath = null;
                // Edge clips take their image from volume; an edge clip without volume ends the
                // loop and contributes no items.
                if (clip.isEdgeClip()) {
                    IntroOutroInfo volume = clip.volume;
                    if (volume != null) {
                        resourcePath = volume.localSelectedBitmapPath;
                        // For pictureType 4369 the template path matching the clip's orientation
                        // replaces the selected bitmap path.
                        if (volume.pictureType == 4369) {
                            resourcePath = volume.isVertical ? volume.vTemplatePath : volume.hTemplatePath;
                        }
                    } else {
                        break;
                    }
                } else {
                    resourcePath = clip.source;
                }

                item.path = resourcePath;
                item.type = clip.type;
                item.clipId = clip.clipId;
                // The segment start is stored in the clip's source time rather than timeline time.
                item.startTime = ClipUtils.timelineToSource(loader.size, clip, offset);

                int remainingTime = clipDuration - offset;
                if (remainingTime >= minDuration) {
                    item.duration = (int) ((double) minDuration * d);
                    offset = (int) minDuration + offset;
                } else {
                    item.duration = (int) ((double) remainingTime * d);
                    offset = clipDuration;
                }

                loader.items.add(item);
            }
        }

        ArrayList items = loader.items;
        // The handler thread is started once per loader and lives until the -100 message quits its
        // looper.
        if (loader.handler == null) {
            HandlerThread thread = new HandlerThread("ToolImageGetHandler");
            thread.start();
            loader.handler = loader.new ThumbnailHandler(thread.getLooper());
        }

        // Applies the stored active flag to the new loader.
        updateLoader(active);
        // The same list is handed to the decoration twice.
        ThumbnailDecoration decoration = new ThumbnailDecoration(this, items, items);
        this.timelineView.setDecoration(decoration);
    }

    public static ThumbnailLoader getLoader(ThumbnailTimelineView view) {
        return view.loader;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onScrolled(int dx, int dy) {
    }

    @Override
    public void onActivityResult(int i, Intent intent) {
        PlayerHelper.handleActivityResult(this, i, intent);
    }

    @Override
    public void setItem(Clip clip) {
        PlayerHelper.setItem(this, clip);
    }

    @Override
    public void setPlayer(MergeMediaPlayer mediaPlayer, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, mediaPlayer, timelineMode, renderMode, timeline);
    }

    @Override
    public void setPageIndex(int i) {
        PlayerHelper.seekTo(this, i);
    }

    /**
     * true pauses the loader and false resumes it; nothing happens without a loader.
     */
    public final void updateLoader(boolean z) {
        ThumbnailLoader thumbnailLoader = this.loader;
        if (thumbnailLoader != null) {
            if (z) {
                thumbnailLoader.pause();
            } else {
                thumbnailLoader.resume();
            }
        }
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    @Override
    public void resume() {
        updateLoader(true);
    }

    @Override
    public void pause() {
        updateLoader(false);
    }
}
