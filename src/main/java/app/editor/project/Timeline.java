/*
 * Holds an editing project's timeline: its clips, its caption, picture and music lists, and the
 * playback, focus and markers state objects. copyFrom and copy deep-copy all of them, using
 * Clip.copy for clips, field-by-field copies for captions and pictures, and each object's own
 * copyFrom for the rest. findFocusClip picks a representative clip, which refreshFocus copies into
 * the focus state. updateClip and findClip match clips by clipId, and nextId hands out ids from a
 * counter shared by every Timeline.
 */
package app.editor.project;

import app.merge.caption.model.CaptionInfo;
import app.editor.timeline.ClipUtils;
import app.merge.timeline.state.TrackState;
import app.video.music.model.MusicTrack;
import model.PictureInfo;
import app.video.merge.resolution.ResolutionInfo;
import watermark.info.WaterMarkInfo;

import java.util.ArrayList;
import java.util.List;

public class Timeline {
    /**
     * Static, so the sequence is shared by all timelines in the process and plays no part in
     * copyFrom or equals.
     */
    public static long idCounter = 0;
    public List<Clip> clips = new ArrayList<>();
    public List<CaptionInfo> overlays = new ArrayList<>();
    public List<PictureInfo> stickers = new ArrayList<>();
    public List<MusicTrack> texts = new ArrayList<>();
    public WaterMarkInfo playback = new WaterMarkInfo();
    public TrackState focus = new TrackState();
    public ResolutionInfo markers = new ResolutionInfo();

    /**
     * Find a clip by id
     */
    public Clip findClip(long clipId) {
        // Linear scan that returns the first clip with that id, or null when none matches.
        for (Clip clip : clips) {
            if (clip.clipId == clipId) {
                return clip;
            }
        }
        return null;
    }

    /**
     * True if the playback's userClose flag is off and at least one clip is unlocked
     */
    public boolean hasUnlockedClip() {
        if (playback.userClose) {
            return false;
        }
        // An empty clip list returns false.
        for (Clip clip : clips) {
            if (!clip.locked) {
                return true;
            }
        }
        return false;
    }

    public void copyFrom(Timeline timeline) {
        // The self check keeps clips.clear() from emptying the list that is about to be read.
        if (timeline == null || timeline == this) {
            return;
        }
        clips.clear();
        for (Clip clip : timeline.clips) {
            // Clip.copy gives each clip its own lists, so edits to the copy do not reach the
            // source timeline's clips.
            clips.add(clip.copy());
        }

        overlays.clear();
        for (CaptionInfo caption : timeline.overlays) {
            // Captions are rebuilt field by field, so any CaptionInfo field not assigned here
            // keeps the value a new CaptionInfo starts with.
            CaptionInfo info = new CaptionInfo();
            info.id = caption.id;
            info.centerX = caption.centerX;
            info.centerY = caption.centerY;
            info.rotation = caption.rotation;
            info.text = caption.text;
            info.textColor = caption.textColor;
            info.textSize = caption.textSize;
            info.style = caption.style;
            info.startTime = caption.startTime;
            info.endTime = caption.endTime;
            info.trackIndex = caption.trackIndex;
            overlays.add(info);
        }

        stickers.clear();
        for (PictureInfo sticker : timeline.stickers) {
            PictureInfo info = new PictureInfo();
            info.id = sticker.id;
            info.centerX = sticker.centerX;
            info.centerY = sticker.centerY;
            info.width = sticker.width;
            info.aspectRatio = sticker.aspectRatio;
            info.rotate = sticker.rotate;
            info.path = sticker.path;
            info.pictureName = sticker.pictureName;
            info.trackIndex = sticker.trackIndex;
            info.startTime = sticker.startTime;
            info.endTime = sticker.endTime;
            stickers.add(info);
        }

        texts.clear();
        for (MusicTrack music : timeline.texts) {
            MusicTrack target = new MusicTrack();
            target.copyFrom(music);
            texts.add(target);
        }

        // A null playback in the source makes this one null too; otherwise the existing object is
        // reused, or created, and then filled.
        if (null != timeline.playback) {
            if (null == playback) {
                playback = new WaterMarkInfo();
            }
            playback.copyFrom(timeline.playback);
        } else {
            playback = null;
        }

        // focus and markers are filled in place and never set to null here.
        focus.copyFrom(timeline.focus);
        markers.copyFrom(timeline.markers);
    }

    public Timeline copy() {
        Timeline timeline = new Timeline();
        timeline.copyFrom(this);
        return timeline;
    }

    /**
     * Find and update from clip
     */
    public void updateClip(Clip target) {
        // Only the first clip with a matching id is updated, in place, so that Clip object keeps
        // its identity. If no id matches, nothing changes.
        for (Clip clip : this.clips) {
            if (clip.clipId == target.clipId) {
                clip.copyFrom(target);
                break;
            }
        }
    }

    /**
     * Updates the focus state from the current focus clip
     */
    public void refreshFocus() {
        Clip clip = findFocusClip();
        focus.copyFrom(clip);
    }

    /**
     * Returns the video clip with the greatest depth, or else the image clip with the
     * greatest depth; intro and outro clips are skipped
     */
    public Clip findFocusClip() {
        // Starting at -1 lets any clip of depth 0 or more win, and the strict comparison keeps the
        // first clip on ties. E.g. videos of depth 3000 and 5000 pick the 5000 one; with no video,
        // an image of depth 2000 is returned. Gif and other types are never chosen.
        long videoLayer = -1;
        long imageLayer = -1;

        Clip targetVideo = null;
        Clip targetImage = null;
        for (Clip clip : clips) {
            if (clip.isEdgeClip()) {
                continue;
            }
            long depth = ClipUtils.getDuration(0, clip);
            if (clip.isVideo()) {
                if (depth > videoLayer) {
                    videoLayer = depth;
                    targetVideo = clip;
                }
            } else if (clip.isImage()) {
                if (depth > imageLayer) {
                    imageLayer = depth;
                    targetImage = clip;
                }
            }
        }
        Clip target = targetVideo;
        if (target == null) {
            target = targetImage;
        }
        // Null when the timeline has no video or image clip outside intro and outro.
        return target;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Timeline)) {
            return false;
        }
        Timeline target = (Timeline) other;
        // markers is not compared, so timelines that differ only in markers are equal.
        return ClipUtils.isEqual(this.clips, target.clips)
                && ClipUtils.isEqual(this.overlays, target.overlays)
                && ClipUtils.isEqual(this.stickers, target.stickers)
                && ClipUtils.isEqual(this.texts, target.texts)
                && ClipUtils.isEqual(this.playback, target.playback)
                && ClipUtils.isEqual(this.focus, target.focus);
    }

    /**
     * Returns the current counter value and increments it
     */
    public static long nextId() {
        // Post-increment returns the old value, e.g. 0 on the first call, after which the counter
        // holds 1.
        return idCounter++;
    }
}
