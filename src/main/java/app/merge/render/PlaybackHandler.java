/*
 * Each tick first refreshes the owner's saved position, then pushes the overall position to the
 * progress listener and every renderer. It then compares the time played in the current clip with
 * that clip's timeline duration. When the clip is done, it pauses it and lets onItemComplete pick
 * the next clip, whose start posts a new tick.
 */
package app.merge.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.editor.timeline.ClipUtils;
import app.model.merge.trim.TrimRange;

// Polls playback progress every 50 ms and moves on once the current item has played to its end.
public class PlaybackHandler extends Handler {
    public final MergeRender owner;

    public PlaybackHandler(MergeRender owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops any duplicate tick, such as one posted by start, so only one loop runs.
        removeMessages(1);
        // No clip selected ends the loop without reposting.
        if (owner.currentItem == null) {
            return;
        }
        // Refresh the saved position first, because getProgress and sourceToTimeline below both read
        // it.
        owner.savePosition();
        long totalProgress = owner.getProgress();
        if (owner.progressListener != null) {
            owner.progressListener.onProgress((int) totalProgress, false);
        }
        owner.updateRenderers(totalProgress);
        long elapsed = ClipUtils.sourceToTimeline(owner.timelineMode, owner.currentItem, owner.savedPosition);
        long duration = ClipUtils.getDuration(owner.timelineMode, owner.currentItem);
        
        // Images and intro/outro clips, and videos whose range mode is not 2, finish once elapsed
        // reaches duration.
        if (owner.currentItem.isImage() || owner.currentItem.isEdgeClip()) {
            if (elapsed >= duration) {
                owner.pauseItem(owner.currentItem);
                owner.onItemComplete();
                return;
            }
        } else if (owner.currentItem.isVideo()) {
            if (owner.timelineMode == 2) {
                if (elapsed >= duration) {
                    owner.pauseItem(owner.currentItem);
                    owner.onItemComplete();
                    return;
                }
            } else {
                TrimRange range = owner.currentItem.range;
                // For range mode 2, a source position strictly between range.start and range.end
                // is moved to range.end on the next tick.
                if (range.mode == 2) {
                    if (elapsed >= duration) {
                        owner.pauseItem(owner.currentItem);
                        owner.onItemComplete();
                        return;
                    }
                    // Jump past the section between start and end.
                    if (owner.savedPosition > range.start && owner.savedPosition < range.end) {
                        owner.seekItem(owner.currentItem, range.end);
                    }
                } else if (elapsed >= duration) {
                    owner.pauseItem(owner.currentItem);
                    owner.onItemComplete();
                    return;
                }
            }
        } else {
            // A clip that is none of the three types stops polling with an exception.
            throw new IllegalStateException("Unknown type");
        }
        // Reposted only while the clip is still playing.
        sendEmptyMessageDelayed(1, 50L);
    }
}
