package app.editor.export;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;

import app.audio.player.TrackSpec;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.filter.mosaic.MosaicConfig;
import app.merge.caption.model.CaptionInfo;
import app.speed.SpeedConfig;
import app.util.VideoUtils;
import app.video.media.VideoStitcher;
import app.video.music.model.MusicTrack;
import media.encode.clip.text.TextStyle;
import model.PictureInfo;
import mosaic.timeline.MosaicTimelineItem;
import speed.model.SpeedSegment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Exports the editor timeline to an MP4 under <storage>/VidCreator with the VideoStitcher: each
 * clip becomes one stitch source (video files by path and trim range, images and intro/outro
 * frames as generated sources, with its mosaics), captions, pictures and clip frames become its
 * decorations, the music tracks become its audio sources and the resolution the
 * user picked (timeline.markers) caps the output height. The stitcher's events go to listener;
 * MergeController puts its own StitchListener in stitchListener before execute.
 */
public class ExportTask {
    public final Timeline timeline;
    public final Context context;
    public MergeExporter.ExportListener listener;
    public VideoStitcher.StitchListener stitchListener = new StitchForwarder();
    public VideoStitcher stitcher;
    public String outputPath;

    public ExportTask(Timeline timeline, Context context) {
        this.timeline = timeline;
        this.context = context;
    }

    public void execute() {
        String dir = VideoUtils.getVideoDir("");
        if (dir == null) {
            stitchListener.onError(new IOException("no storage for the output"));
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        outputPath = dir + File.separator + time + ".mp4";

        VideoStitcher.StitchConfig config = new VideoStitcher.StitchConfig();
        config.sources = new ArrayList<>();
        config.effects = new ArrayList<>();
        int frameType = ClipUtils.getOrientation(timeline);
        long startMs = 0;
        for (Clip clip : timeline.clips) {
            VideoStitcher.StitchSource source = toSource(clip);
            source.watermarks = new ArrayList<>();
            for (MosaicTimelineItem mosaic : clip.getEffects()) {
                if (mosaic.mosaicItem.bitmap != null) {
                    source.watermarks.add(new MosaicConfig(new Pair<>((startMs + mosaic.startTime) * 1000L, (startMs + mosaic.endTime) * 1000L), mosaic.mosaicItem.bitmap, mosaic.mosaicItem.style));
                }
            }
            config.sources.add(source);
            long endMs = startMs + ClipUtils.getDuration(0, clip);
            if (clip.overlay != null) {
                int res = frameType == -1 ? clip.overlay.portraitRes : (frameType == 1 ? clip.overlay.landscapeRes : clip.overlay.squareRes);
                config.effects.add(toDecoration(BitmapFactory.decodeResource(context.getResources(), res), 0.5f, 0.5f, 1f, 1f, 0f, 0f, startMs, endMs, 2));
            }
            startMs = endMs;
        }
        for (PictureInfo sticker : timeline.stickers) {
            config.effects.add(toDecoration(sticker.path, sticker.centerX, sticker.centerY, sticker.width, 0f, sticker.aspectRatio, sticker.rotate, sticker.startTime, sticker.endTime, 0));
        }
        for (CaptionInfo caption : timeline.overlays) {
            TextStyle style = new TextStyle();
            style.text = caption.text;
            style.color = caption.textColor;
            style.typeface = caption.style != null ? caption.style.typeface : null;
            Paint paint = new Paint();
            paint.setTypeface(style.typeface);
            paint.setTextSize(100f);
            // Text width per unit of text size; TextDecoration draws the text at 0.8 of the box height.
            float textWidth = paint.measureText(caption.text) / 100f;
            config.effects.add(toDecoration(style, caption.centerX, caption.centerY, caption.textSize * textWidth, 0f, 0.8f * textWidth, caption.rotation, caption.startTime, caption.endTime, 1));
        }
        // DecorationDrawer reads the decorations in start order.
        config.effects.sort((a, b) -> Long.compare((Long) a.rangeUs.first, (Long) b.rangeUs.first));
        config.audioSources = new ArrayList<>();
        for (MusicTrack music : timeline.texts) {
            TrackSpec spec = new TrackSpec();
            spec.name = music.musicName;
            spec.uri = music.musicPath;
            spec.speed = music.musicVolume;
            spec.loop = music.looper;
            spec.musicRangeUs = new Pair<>(music.musicStartTime * 1000L, music.musicEndTime * 1000L);
            spec.videoRangeUs = new Pair<>(music.positionLeft * 1000L, music.positionRight * 1000L);
            config.audioSources.add(spec);
        }

        stitcher = new VideoStitcher();
        if (timeline.markers != null && timeline.markers.resolution > 0) {
            stitcher.maxHeight = timeline.markers.resolution;
        }
        stitcher.setListener(stitchListener);
        int result;
        try {
            result = stitcher.start(outputPath, config);
        } catch (IllegalArgumentException e) {
            stitchListener.onError(e);
            return;
        }
        if (result != 0) {
            stitchListener.onError(new IOException("export could not start: " + result));
        }
    }

    public void cancel() {
        if (stitcher != null) {
            stitcher.cancel();
        }
    }

    /**
     * True when a video clip carries sound or music was added.
     */
    public boolean hasAudio() {
        if (!timeline.texts.isEmpty()) {
            return true;
        }
        for (Clip clip : timeline.clips) {
            if (clip.isVideo() && clip.hasAudio) {
                return true;
            }
        }
        return false;
    }

    /**
     * Times are in µs. A video is read from its file within its trim range, at the clip's volume;
     * any other clip is a generated source of its duration.
     */
    public final VideoStitcher.StitchSource toSource(Clip clip) {
        VideoStitcher.StitchSource<Object> source;
        if (clip.isVideo()) {
            source = new VideoStitcher.StitchSource<>(clip.source, 1);
            source.startTime = clip.range.start * 1000L;
            source.endTime = clip.range.end * 1000L;
            source.speed = clip.scale;
            source.muted = !clip.hasAudio;
        } else {
            Object frame = clip.source;
            if (clip.isEdgeClip() && clip.volume != null) {
                frame = clip.volume.bitmap != null ? clip.volume.bitmap : clip.volume.localSelectedBitmapPath;
            }
            source = new VideoStitcher.StitchSource<>(frame, 16);
            source.startTime = 0;
            source.endTime = clip.duration * 1000L;
            source.muted = true;
        }
        source.sourceWidth = clip.width;
        source.sourceHeight = clip.height;
        if (clip.audioTrack != null) {
            source.rotation = clip.audioTrack.rotation;
        }
        if (clip.filter != null && clip.filter.cropRect != null) {
            source.cropRect = new RectF(clip.filter.cropRect);
        }
        if (clip.speed != null && clip.speed.filterType != null) {
            source.filter = app.media.filter.FilterType.values()[clip.speed.filterType.ordinal()];
        }
        if (!clip.keyframes.isEmpty()) {
            List<SpeedConfig> speeds = new ArrayList<>();
            for (SpeedSegment segment : clip.keyframes) {
                speeds.add(new SpeedConfig(new Pair<>(segment.startTime * 1000L, segment.endTime * 1000L), segment.speed));
            }
            source.audioClips = speeds;
        }
        return source;
    }

    /**
     * A decoration drawn over the output as the preview's walls place it: center and size are
     * fractions of the frame (a height of 0 follows aspectRatio), rotation is the views' clockwise
     * degrees (GL turns the other way), layer follows the walls (pictures, captions, frame) and the
     * range is the timeline's ms.
     */
    public static <T> media.encode.clip.Clip<T> toDecoration(T src, float centerX, float centerY, float width, float height, float aspectRatio, float rotation, long startMs, long endMs, int layer) {
        media.encode.clip.Clip<T> decoration = new media.encode.clip.Clip<>();
        decoration.src = src;
        decoration.absolutePosition = true;
        decoration.centerX = centerX;
        decoration.centerY = centerY;
        decoration.width = width;
        decoration.height = height;
        decoration.aspectRatio = aspectRatio;
        decoration.rotation = -rotation;
        decoration.rangeUs = new Pair<>(startMs * 1000L, endMs * 1000L);
        decoration.layer = layer;
        return decoration;
    }

    /**
     * Passes the stitcher's events on to listener, when one is set.
     */
    public class StitchForwarder implements VideoStitcher.StitchListener {
        @Override
        public void onStarted() {
            if (listener != null) listener.onMergeStart();
        }

        @Override
        public void onProgress(int percent) {
            if (listener != null) listener.onMergeProgress(percent);
        }

        @Override
        public void onSuccess(String dest, long duration) {
            if (listener != null) listener.onMergeFinish(dest, false);
        }

        @Override
        public void onError(Exception e) {
            if (listener != null) listener.onMergeError(e);
        }

        @Override
        public void onCancelled() {
            if (listener != null) listener.onMergeCancel();
        }
    }
}
