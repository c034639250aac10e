/*
 * Models one clip on the editing timeline: its media type, size, duration, trim range, scale, lock
 * and visibility flags, speed keyframes, effect items and optional nested settings. copyFrom is
 * the deep-copy path that copy and Timeline's copying rely on; it rebuilds the lists and reuses or
 * creates nested objects in place. equals checks scalar fields first and compares nested parts
 * through ClipUtils.isEqual. The type string alone decides the intro, outro, image, video and gif
 * checks.
 */
package app.editor.project;

import android.text.TextUtils;

import app.editor.timeline.ClipUtils;
import app.editor.filter.ClipFilter;
import app.merge.frame.FrameItem;
import app.editor.overlay.IntroOutroInfo;
import speed.model.SpeedSegment;
import app.merge.background.model.BgImageInfo;
import mosaic.timeline.MosaicTimelineItem;
import rotation.model.RotationInfo;
import app.merge.filter.info.ClipSpeed;
import app.model.merge.trim.TrimRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering uses offset only. equals ignores offset and hasAudio, so two clips can compare as 0
 * without being equal, or be equal with different offsets.
 */
public class Clip implements Comparable {
    public long clipId;
    /**
     * A new clip starts at offset 0, scale 1.0, hidden, with an empty range and empty keyframe and
     * effect lists until it is copied or set.
     */
    public int offset = 0;
    public String type;
    public String source;
    public int width;
    public int height;
    public long duration;
    /**
     * copyFrom and setRange update this object in place rather than replacing it, so references to
     * it stay valid across copies.
     */
    public TrimRange range = new TrimRange();
    public float scale = 1.0f;
    public boolean hasAudio;
    public boolean locked;
    public boolean visible = false;
    public List<SpeedSegment> keyframes = new ArrayList<>();
    public List<MosaicTimelineItem> effects = new ArrayList<>();
    public ClipFilter filter;
    public BgImageInfo transition;
    public RotationInfo audioTrack;
    public IntroOutroInfo volume;
    public FrameItem overlay;
    public ClipSpeed speed;

    /**
     * Replaces a null list with an empty one, so callers can add to the result directly.
     */
    public List<MosaicTimelineItem> getEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        return effects;
    }

    public boolean isEdgeClip() {
        return isIntro() || isOutro();
    }

    /**
     * A null type matches none of the type checks, so such a clip is neither edge, image, video
     * nor gif.
     */
    public boolean isIntro() {
        return TextUtils.equals("intro", type);
    }

    public boolean isOutro() {
        return TextUtils.equals("outro", type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isGif() {
        return "gif".equals(type);
    }

    @Override
    public int compareTo(Object o) {
        Clip rhs = (Clip) o;
        // Clamps the offset difference to -1, 0 or 1, e.g. offsets 500 and 200 give min(300, 1) =
        // 1, and equal offsets give 0.
        return Math.max(Math.min(offset - rhs.offset, 1), -1);
    }

    public void copyFrom(Clip clip) {
        // The self check matters: with this == clip, keyframes.clear() would empty the very list
        // about to be copied, leaving no keyframes.
        if (clip == null || this == clip) {
            return;
        }
        clipId = clip.clipId;
        offset = clip.offset;
        type = clip.type;
        source = clip.source;
        width = clip.width;
        height = clip.height;
        duration = clip.duration;
        range.copyFrom(clip.range);
        scale = clip.scale;
        hasAudio = clip.hasAudio;
        locked = clip.locked;
        visible = clip.visible;
        keyframes.clear();
        for (SpeedSegment s : clip.keyframes) {
            // Each keyframe becomes a new SpeedSegment with id, speed, start and end, so later
            // edits to either clip's keyframes stay separate.
            SpeedSegment f = new SpeedSegment();
            f.id = s.id;
            f.speed = s.speed;
            f.startTime = s.startTime;
            f.endTime = s.endTime;
            keyframes.add(f);
        }
        effects.clear();
        for (MosaicTimelineItem e : clip.effects) {
            MosaicTimelineItem item = new MosaicTimelineItem();
            item.itemId = e.itemId;
            item.trackId = e.trackId;
            // mosaicItem is assigned directly rather than copied, so the new item refers to the
            // same object as the source item.
            item.mosaicItem = e.mosaicItem;
            item.startTime = e.startTime;
            item.endTime = e.endTime;

            effects.add(item);
        }

        // Each optional nested part follows one rule: null in the source clears it here; otherwise
        // the existing object is reused, or created, and then filled by its own copyFrom.
        if (null != clip.filter) {
            if (null == filter) {
                filter = new ClipFilter();
            }
            filter.copyFrom(clip.filter);
        } else {
            filter = null;
        }

        if (null != clip.audioTrack) {
            if (null == audioTrack) {
                audioTrack = new RotationInfo();
            }
            audioTrack.copyFrom(clip.audioTrack);
        } else {
            audioTrack = null;
        }

        if (null != clip.transition) {
            if (null == transition) {
                transition = new BgImageInfo();
            }
            transition.copyFrom(clip.transition);
        } else {
            transition = null;
        }

        if (null != clip.volume) {
            if (null == volume) {
                volume = new IntroOutroInfo();
            }
            volume.copyFrom(clip.volume);
        } else {
            volume = null;
        }

        if (null == clip.overlay) {
            overlay = null;
        } else {
            if (null == overlay) {
                overlay = new FrameItem();
            }
            overlay.copyFrom(clip.overlay);
        }

        if (null != clip.speed) {
            if (null == speed) {
                speed = new ClipSpeed();
            }
            speed.copyFrom(clip.speed);
        } else {
            speed = null;
        }
    }

    /**
     * The returned clip gets its own keyframe and effect lists and its own range, filled from this
     * one.
     */
    public Clip copy() {
        Clip clip = new Clip();
        clip.copyFrom(this);
        return clip;
    }

    /**
     * Writes both bounds straight into the existing range without checking that start comes before
     * end.
     */
    public void setRange(long start, long end) {
        range.start = start;
        range.end = end;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Clip)) {
            return false;
        }
        Clip target = (Clip) other;
        // The scalar fields are checked first and return early on a mismatch, before the heavier
        // nested comparisons run.
        boolean equals = clipId == target.clipId
                && TextUtils.equals(type, target.type)
                && TextUtils.equals(source, target.source)
                && width == target.width
                && height == target.height
                && duration == target.duration
                && locked == target.locked
                && visible == target.visible
                && ClipUtils.isEqual(scale, target.scale);

        if (!equals) {
            return false;
        }

        equals = ClipUtils.isEqual(range, target.range)
                && ClipUtils.isEqual(keyframes, target.keyframes)
                && ClipUtils.isEqual(effects, target.effects)
                && ClipUtils.isEqual(filter, target.filter)
                && ClipUtils.isEqual(transition, target.transition)
                && ClipUtils.isEqual(audioTrack, target.audioTrack)
                && ClipUtils.isEqual(volume, target.volume)
                && ClipUtils.isEqual(overlay, target.overlay)
                && ClipUtils.isEqual(speed, target.speed);
        return equals;
    }
}
