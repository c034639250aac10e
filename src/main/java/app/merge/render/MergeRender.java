/*
 * Plays an ordered list of clips (video, image and intro/outro clips) as one continuous timeline
 * on a single shared video view. ClipUtils, driven by timelineMode, converts between overall
 * timeline positions, per-clip durations and source positions. selectItem loads a clip, seeks it,
 * and reports the summed timeline position to the progress listener and to all fourteen registered
 * renderers. start schedules PlaybackHandler ticks, which poll the view, push progress and call
 * onItemComplete at each clip's end to advance to the next clip or finish. currentItem,
 * savedPosition and playState are shared between this class and the handler, and a clip must be
 * selected before start does anything.
 */
package app.merge.render;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.editor.export.MergeItemSelectListener;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.filter.core.type.ScaleType;
import app.media.text.CommonUtils;
import app.merge.background.player.BgPlayerLayer;
import app.merge.caption.render.CaptionWallRender;
import app.merge.crop.render.CropRender;
import app.merge.filter.apply.MagicFilterSelector;
import app.merge.frame.render.FrameRenderer;
import app.merge.timeline.render.CanvasPreviewRender;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.video.bgm.player.BgmPlayer;
import app.video.bgm.player.VolumeBgmPlayer;
import app.video.inoutro.playback.IntroOutroPlayer;
import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;
import controller.PictureWallPlaybackController;
import mosaic.playback.MosaicRender;
import rotation.player.RotationApplier;
import speed.player.SpeedApplier;
import watermark.presenter.WaterMarkController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergeRender {
    /**
     * Read from videoView.getCurrentPosition on each tick, then converted with
     * ClipUtils.sourceToTimeline before it counts toward timeline progress.
     */
    public long savedPosition;
    /**
     * Handed to every renderer on progress updates, even while null; onSeek calls are made only
     * once it is non-null.
     */
    public Timeline config;
    /**
     * Compared by reference with list entries, so an equal but distinct Clip instance counts as a
     * different clip.
     */
    public Clip currentItem;
    /**
     * List order defines the timeline: each clip's position is the sum of the durations of the
     * clips before it.
     */
    public List<Clip> items;
    /**
     * Set by onItemComplete so that the next selectItem reloads the clip even when it is the same
     * object, as happens when a one-clip list wraps around.
     */
    public boolean itemCompleted;
    public MergeMediaPlayer player;
    /**
     * Keyed by fixed names that setRenderMode and setRenderEnabled look up; a missing key makes
     * those lookups throw a NullPointerException. As a HashMap, its iteration order is not the
     * insertion order.
     */
    public Map<String, BaseRender> renderers;
    /**
     * Message 1 is the only message used, and it is the progress tick.
     */
    public Handler handler;
    /**
     * Notified with the new playState value, not with a position.
     */
    public List<ItemProgressListener> progressListeners;
    /**
     * Mode 0 is applied by the constructor; later changes go through setRenderMode.
     */
    public int renderMode = 0;
    public CompletedListener completedListener;
    public ErrorListener errorListener;
    public TimelineListener progressListener;
    public PreparedListener preparedListener;
    public ItemChangeListener itemChangeListener;
    public MergeExoGLVideoView videoView;
    /**
     * start sets 2, pauseItem sets 1, and release, playback errors and seeks past the end set 0.
     */
    public int playState = 0;
    /**
     * Passed unchanged to every ClipUtils duration and position conversion; PlaybackHandler also
     * checks it for the value 2.
     */
    public int timelineMode = 0;
    public IntroOutroTemplateContainer introOutroView;
    /**
     * Stored by MergeMediaPlayer.setDataSourceInternal with each new timeline.
     */
    public boolean selectLastItem;


    /**
     * The handler binds to Looper.myLooper(), so this must be constructed on a thread that has a
     * Looper, and ticks then run on that thread. The video and intro/outro views are read from the
     * player only once, here.
     */
    public MergeRender(MergeMediaPlayer player) {
        this.progressListeners = new ArrayList();
        this.handler = new PlaybackHandler(this, Looper.myLooper());
        this.items = new ArrayList();
        this.player = player;
        this.videoView = player.getVideoPlayer();
        this.introOutroView = player.getIntroOutroView();

        HashMap<String, BaseRender> renderers = new HashMap<>();
        this.renderers = renderers;
        renderers.put("DisplayAreaRender", new CanvasPreviewRender(player));
        this.renderers.put("BackgroundRender", new BgPlayerLayer(player));
        this.renderers.put("BGMRender", new BgmPlayer(player));
        this.renderers.put("CropRender", new CropRender(player));
        this.renderers.put("IntroOutroRender", new IntroOutroPlayer(player));
        this.renderers.put("PictureRender", new PictureWallPlaybackController(player));
        this.renderers.put("RotationRender", new RotationApplier(player));
        this.renderers.put("SubtitleRender", new CaptionWallRender(player));
        this.renderers.put("VideoAudioRender", new VolumeBgmPlayer(player));
        this.renderers.put("WaterMarkRender", new WaterMarkController(player));
        this.renderers.put("SpeedRender", new SpeedApplier(player));
        this.renderers.put("MosaicRender", new MosaicRender(player));
        this.renderers.put("Frame", new FrameRenderer(player));
        this.renderers.put("Filter", new MagicFilterSelector(player));
        setRenderMode(this.renderMode);
    }

    /**
     * All three handled clip types seek the one shared view to a source position. The long is
     * truncated to int, and clips of any other type are ignored.
     */
    public final void seekItem(Clip item, long pos) {
        if (item.isVideo()) {
            this.videoView.seekTo((int) pos);
        } else if (item.isImage()) {
            this.videoView.seekTo((int) pos);
        } else if (item.isEdgeClip()) {
            this.videoView.seekTo((int) pos);
        }
    }

    /**
     * A null item returns before the tick is cancelled.
     */
    public final void pauseItem(Clip item) {
        if (item == null) {
            return;
        }
        Logger.debug("MergeRender", CommonUtils.builder("itemPause, path is:").append(item.source).append(" uniqueId is:").append(item.clipId).toString());
        if (item.isVideo()) {
            Logger.debug("MergeRender", "pauseVideo");
            // A video is paused only when the view holds this clip's source or is not ready yet,
            // so a view that already holds another file is left alone.
            if (TextUtils.equals(item.source, this.videoView.getVideoPath()) || !this.videoView.isVideoReady()) {
                this.videoView.pause();
            }
        } else if (item.isImage()) {
            Logger.debug("MergeRender", "pauseImage");
            this.videoView.pause();
        } else if (item.isEdgeClip()) {
            this.videoView.pause();
        }
        // Whatever the clip type, ticking stops and playState becomes 1 with listeners notified,
        // even if the view itself was not paused.
        this.handler.removeMessages(1);
        setPlayState(1, true);
    }

    /**
     * Advances past the current clip when it ends. A clip that is null or not in the list (index
     * -1) is ignored. With three clips, finishing index 1 selects index 2 and restarts playback,
     * while finishing index 2 rewinds to index 0 at position 0, leaves playback stopped and fires
     * the completion listener.
     */
    public final void onItemComplete() {
        Clip item = this.currentItem;
        int currentIndex = this.items.indexOf(item);
        Logger.debug("MergeRender", "onItemComplete, index:" + currentIndex + ", item:" + item);
        if (currentIndex == -1) {
            return;
        }
        // This is set before selecting, so a list of one clip, where the next clip is the same
        // object, still reloads the source.
        this.itemCompleted = true;
        // When PlaybackHandler has already called pauseItem, playState is 1 and this call does
        // nothing.
        pause();
        if (currentIndex == this.items.size() - 1) {
            if (!this.items.isEmpty()) {
                selectItem(this.items.get(0), 0, false);
            }
            CompletedListener completedListener2 = this.completedListener;
            if (completedListener2 != null) {
                completedListener2.onCompleted();
            }
        } else if (currentIndex < this.items.size() - 1) {
            selectItem(this.items.get(currentIndex + 1), 0, false);
            start();
        }
    }

    /**
     * Only acts when playState is not 1, so a second pause is a no-op; state 0 still goes through
     * pauseItem.
     */
    public void pause() {
        if (this.playState != 1) {
            Logger.debug("MergeRender", "pause");
            Clip item = this.currentItem;
            if (item == null) {
                return;
            }
            pauseItem(item);
        }
    }

    /**
     * Resumes the current clip from savedPosition. It is a no-op while playState is 2 and returns
     * when no clip is selected.
     */
    public void start() {
        if (this.playState != 2) {
            Logger.debug("MergeRender", "start");
            Clip item = this.currentItem;
            if (item == null) {
                return;
            }
            if (item.isVideo()) {
                Logger.debug("MergeRender", CommonUtils.builder("startVideo, path is:").append(item.source).append(" uniqueId is:").append(item.clipId).toString());
                // Same source check as pauseItem: the view must hold this clip's source, or not be
                // ready yet, before it is seeked and played up to range.end.
                if (TextUtils.equals(item.source, this.videoView.getVideoPath()) || !this.videoView.isVideoReady()) {
                    this.videoView.seekTo((int) this.savedPosition);
                    this.videoView.playFromPosition(item.range.end);
                }
            } else if (item.isImage()) {
                Logger.debug("MergeRender", "startImage");
                // Image and intro/outro clips both set the view's image duration to the clip
                // duration before seeking to savedPosition and playing up to that duration.
                this.videoView.setImageDuration(item.duration);
                this.videoView.seekTo((int) this.savedPosition);
                this.videoView.playFromPosition(item.duration);
            } else if (item.isEdgeClip()) {
                Logger.debug("MergeRender", "startIntroOutro");

                this.videoView.setImageDuration(item.duration);
                this.videoView.seekTo((int) this.savedPosition);
                this.videoView.playFromPosition(item.duration);
            }
            // playState becomes 2 even when the video branch was skipped. Removing any pending
            // tick before posting keeps a single 50 ms polling loop alive.
            this.setPlayState(2, true);
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 50L);
        }
    }

    /**
     * Maps a timeline position to a clip and an offset. With clip durations 3000 and 5000, seeking
     * to 4000 passes the first clip (4000 > 3000, so 1000 remains) and selects the second clip at
     * 1000. Playback is left paused afterwards.
     */
    public void seekTo(int timeMs) {
        int targetPosition = timeMs;
        // Pausing first stops the tick loop so it cannot advance clips while the selection
        // changes.
        if (this.playState == 2) {
            pause();
        }
        Clip foundItem = null;
        for (Clip item : this.items) {
            long duration = ClipUtils.getDuration(this.timelineMode, item);
            // The test uses <=, so a position exactly at a clip's end (3000 in the example)
            // selects that clip at its end rather than the next clip at 0.
            if (targetPosition <= duration) {
                foundItem = item;
                break;
            }
            targetPosition = (int) (targetPosition - duration);
        }
        // A position past the total duration, or any position on an empty list, selects nothing
        // and only sets playState to 0.
        if (foundItem == null) {
            setPlayState(0, true);
        } else {
            selectItem(foundItem, targetPosition, false);
        }
    }

    /**
     * Selects the first clip whose clipId matches, starting at offset 0. An unknown id falls back
     * to the first clip, and an empty list does nothing.
     */
    public void selectItemById(long id) {
        for (Clip item : this.items) {
            if (item.clipId == id) {
                selectItem(item, 0, false);
                return;
            }
        }
        if (!this.items.isEmpty()) {
            selectItem(this.items.get(0), 0, false);
        }
    }

    /**
     * Makes item current at progress, a timeline offset inside the clip, then seeks the view and
     * reports the overall position. force is handed to the progress listener unchanged. The source
     * is reloaded only when the clip changes or has just completed; reselecting the current clip
     * only seeks.
     */
    public final void selectItem(Clip item, int progress, boolean force) {
        Logger.debug("MergeRender", "selectItem");
        boolean isPathChanged = this.currentItem != item;
        boolean keepPlaying = isPathChanged || this.itemCompleted;
        this.itemCompleted = false;
        this.currentItem = item;

        if (keepPlaying) {
            Logger.debug("MergeRender", "init item.." + item);
            if (item.isVideo()) {
                PreparedListener listener = this.preparedListener;
                if (listener != null) {
                    ((MergeItemSelectListener) listener).onItemSelected(item);
                }
                // The old source is stopped first. The new listeners are bound before the path is
                // set, so callbacks raised while the new source opens already refer to this clip.
                this.videoView.stopPlayback();
                bindPlayerListeners(item);
                this.videoView.setVideoPath(item.source);
            } else if (item.isImage()) {
                PreparedListener listener = this.preparedListener;
                if (listener != null) {
                    ((MergeItemSelectListener) listener).onItemSelected(item);
                }
                this.videoView.stopPlayback();
                bindPlayerListeners(item);
                // The view opens the file by path; the player takes the stream type from it.
                this.videoView.setVideoPath(item.source);
            } else if (item.isEdgeClip()) {
                this.videoView.stopPlayback();
                bindPlayerListeners(item);

                // Intro and outro clips both carry their template data in item.volume, and the
                // view is told which kind it shows.
                if (item.isIntro()) {
                    this.introOutroView.setIntroInfo(item.volume);
                } else {
                    this.introOutroView.setOutroInfo(item.volume);
                }

                // With a template name, the vertical or horizontal template file is chosen by
                // orientation and opened with the display area's pixel count (width times height).
                // Without one, the locally selected bitmap is shown.
                if (!TextUtils.isEmpty(item.volume.templateName)) {
                    String path;

                    if (item.volume.isVertical) {
                        path = item.volume.vTemplatePath;
                    } else {
                        path = item.volume.hTemplatePath;
                    }

                    FrameSize displayHeightByMode = this.player.getDisplayHeightByMode();

                    // The template fills the whole display area.
                    this.videoView.openImagePath(path, displayHeightByMode.width * displayHeightByMode.height, ScaleType.FIT);
                } else {
                    this.videoView.openImageBitmap(item.volume.localSelectedBitmap, ScaleType.FIT);
                }
            }
        }
        // Only on an actual change of clip: the video view is shown, and the intro/outro overlay
        // is hidden for video and image clips and made visible for intro/outro clips.
        if (isPathChanged && item != null) {
            if (this.videoView == null) {
                throw new IllegalStateException("You forgot to set VideoPlayer");
            }
            if (this.introOutroView == null) {
                throw new IllegalStateException("You forgot to set IntroOutroPlayer");
            }
            this.videoView.show();
            if (item.isVideo() || item.isImage()) {
                if (this.introOutroView.getVisibility() == View.VISIBLE) {
                    this.introOutroView.setVisibility(View.GONE);
                }
            } else if (item.isEdgeClip() && this.introOutroView.getVisibility() != View.VISIBLE) {
                this.introOutroView.setVisibility(View.VISIBLE);
            }
        }
        // progress is a timeline offset. It is stored as a source position because the view,
        // getProgress and PlaybackHandler all work in source time.
        this.savedPosition = ClipUtils.timelineToSource(this.timelineMode, item, progress);
        if (isPathChanged && this.itemChangeListener != null) {
            this.itemChangeListener.onItemChanged(item);
        }

        // Sums the durations of the clips before item and adds progress. With durations 3000 and
        // 5000, selecting the second clip at 1000 gives 4000. If item is not in the list, every
        // duration is added and no seek takes place.
        int accumulated = progress;
        for (Clip it : this.items) {
            if (item != it) {
                accumulated = (int) (accumulated + ClipUtils.getDuration(this.timelineMode, it));
            } else {
                Logger.debug("MergeRender", "seekToForSelectItem");
                Clip clip = this.currentItem;
                if (clip != null) {
                    seekItem(clip, this.savedPosition);
                }
                break;
            }
        }
        Logger.debug("MergeRender", "selectItem the total progress is:" + accumulated);
        if (this.progressListener != null) {
            this.progressListener.onProgress(accumulated, force);
        }
        // Renderers receive the new position before onSeek, and both calls go to every renderer
        // whether it is enabled or not.
        updateRenderers(accumulated);
        long clipId = this.currentItem.clipId;
        if (this.config != null) {
            Iterator<String> it2 = this.renderers.keySet().iterator();
            while (it2.hasNext()) {
                this.renderers.get(it2.next()).onSeek(this.config, clipId);
            }
        }
    }

    // Enables or disables each renderer for the given render mode.
    public void setRenderMode(int mode) {
        // Modes 0, 2 and 9 continue to the end, where Frame and Filter are both set: true for 0
        // and 9, false for 2. Modes 1, 3 to 8 and 10 set every flag they touch and return early.
        // WaterMarkRender is false in every listed mode, and VideoAudioRender is never changed
        // here.
        this.renderMode = mode;
        boolean isMainMode = true;
        if (mode == 0) {
            this.renderers.get("DisplayAreaRender").enabled = true;
            this.renderers.get("BackgroundRender").enabled = true;
            this.renderers.get("BGMRender").enabled = true;
            this.renderers.get("CropRender").enabled = true;
            this.renderers.get("SubtitleRender").enabled = true;
            this.renderers.get("RotationRender").enabled = true;
            this.renderers.get("PictureRender").enabled = true;
            this.renderers.get("IntroOutroRender").enabled = true;
            this.renderers.get("WaterMarkRender").enabled = false;
            this.renderers.get("SpeedRender").enabled = true;
            this.renderers.get("MosaicRender").enabled = true;
            this.renderers.get("Frame").enabled = true;
        } else if (mode == 1) {
            this.renderers.get("DisplayAreaRender").enabled = true;
            this.renderers.get("BackgroundRender").enabled = true;
            this.renderers.get("BGMRender").enabled = true;
            this.renderers.get("CropRender").enabled = true;
            this.renderers.get("SubtitleRender").enabled = true;
            this.renderers.get("RotationRender").enabled = true;
            this.renderers.get("PictureRender").enabled = true;
            this.renderers.get("IntroOutroRender").enabled = true;
            this.renderers.get("WaterMarkRender").enabled = false;
            this.renderers.get("SpeedRender").enabled = true;
            this.renderers.get("MosaicRender").enabled = true;
            this.renderers.get("Frame").enabled = true;
            this.renderers.get("Filter").enabled = false;
            return;
        } else if (mode != 2) {
            if (mode == 3) {
                this.renderers.get("DisplayAreaRender").enabled = false;
                this.renderers.get("BackgroundRender").enabled = false;
                this.renderers.get("BGMRender").enabled = false;
                this.renderers.get("CropRender").enabled = false;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = false;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = true;
                this.renderers.get("MosaicRender").enabled = false;
                this.renderers.get("Frame").enabled = false;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode == 5) {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = false;
                this.renderers.get("BGMRender").enabled = false;
                this.renderers.get("CropRender").enabled = true;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = false;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = false;
                this.renderers.get("MosaicRender").enabled = false;
                this.renderers.get("Frame").enabled = false;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode == 4) {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = false;
                this.renderers.get("BGMRender").enabled = false;
                this.renderers.get("CropRender").enabled = false;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = false;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = true;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = false;
                this.renderers.get("MosaicRender").enabled = false;
                this.renderers.get("Frame").enabled = false;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode == 6) {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = true;
                this.renderers.get("BGMRender").enabled = true;
                this.renderers.get("CropRender").enabled = true;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = true;
                this.renderers.get("IntroOutroRender").enabled = true;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = true;
                this.renderers.get("MosaicRender").enabled = true;
                this.renderers.get("Frame").enabled = true;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode == 7) {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = true;
                this.renderers.get("BGMRender").enabled = true;
                this.renderers.get("CropRender").enabled = true;
                this.renderers.get("SubtitleRender").enabled = true;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = true;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = true;
                this.renderers.get("MosaicRender").enabled = true;
                this.renderers.get("Frame").enabled = true;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode == 8) {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = false;
                this.renderers.get("BGMRender").enabled = false;
                this.renderers.get("CropRender").enabled = true;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = false;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = true;
                this.renderers.get("MosaicRender").enabled = false;
                this.renderers.get("Frame").enabled = false;
                this.renderers.get("Filter").enabled = false;
                return;
            } else if (mode != 9) {
                if (mode == 10) {
                    setRenderEnabled("DisplayAreaRender", true);
                    setRenderEnabled("BackgroundRender", true);
                    setRenderEnabled("BGMRender", false);
                    setRenderEnabled("CropRender", true);
                    setRenderEnabled("SubtitleRender", false);
                    setRenderEnabled("RotationRender", true);
                    setRenderEnabled("PictureRender", false);
                    setRenderEnabled("IntroOutroRender", false);
                    setRenderEnabled("WaterMarkRender", false);
                    setRenderEnabled("SpeedRender", false);
                    setRenderEnabled("MosaicRender", false);
                    setRenderEnabled("Frame", false);
                    setRenderEnabled("Filter", true);
                }
                return;
            } else {
                this.renderers.get("DisplayAreaRender").enabled = true;
                this.renderers.get("BackgroundRender").enabled = true;
                this.renderers.get("BGMRender").enabled = false;
                this.renderers.get("CropRender").enabled = true;
                this.renderers.get("SubtitleRender").enabled = false;
                this.renderers.get("RotationRender").enabled = true;
                this.renderers.get("PictureRender").enabled = false;
                this.renderers.get("IntroOutroRender").enabled = false;
                this.renderers.get("WaterMarkRender").enabled = false;
                this.renderers.get("SpeedRender").enabled = true;
                this.renderers.get("MosaicRender").enabled = false;
                this.renderers.get("Frame").enabled = true;
            }
        } else {
            this.renderers.get("DisplayAreaRender").enabled = true;
            this.renderers.get("BackgroundRender").enabled = true;
            this.renderers.get("BGMRender").enabled = false;
            this.renderers.get("CropRender").enabled = true;
            this.renderers.get("SubtitleRender").enabled = false;
            this.renderers.get("RotationRender").enabled = true;
            this.renderers.get("PictureRender").enabled = false;
            this.renderers.get("IntroOutroRender").enabled = false;
            this.renderers.get("WaterMarkRender").enabled = false;
            this.renderers.get("SpeedRender").enabled = true;
            this.renderers.get("MosaicRender").enabled = false;
            isMainMode = false;
        }
        this.renderers.get("Frame").enabled = isMainMode;
        this.renderers.get("Filter").enabled = isMainMode;
    }

    public void setRenderObserver(RenderObserver observer) {
    }

    public void setCompletedListener(CompletedListener completedListener) {
        Logger.debug("MergeRender", "setCompletedListener");
        this.completedListener = completedListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        Logger.debug("MergeRender", "setErrorListener");
        this.errorListener = errorListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        Logger.debug("MergeRender", "setPreparedListener");
        this.preparedListener = preparedListener;
    }

    /**
     * One duration per clip, in list order, each truncated to int.
     */
    public List<Integer> getItemDurations() {
        List<Integer> durations = new ArrayList(this.items.size());
        for (Clip item : this.items) {
            durations.add((int) ClipUtils.getDuration(this.timelineMode, item));
        }
        return durations;
    }

    /**
     * Sum of all clip durations in timeline units, or 0 for an empty list.
     */
    public long getTotalDuration() {
        long duration = 0;
        for (Clip item : this.items) {
            duration += ClipUtils.getDuration(this.timelineMode, item);
        }
        return duration;
    }

    /**
     * With doNotify false the state is only stored. Otherwise each progress listener receives the
     * new state value.
     */
    public final void setPlayState(int state, boolean doNotify) {
        this.playState = state;
        if (doNotify) {
            int currentState = state;
            for (ItemProgressListener listener : this.progressListeners) {
                listener.onItemProgress(currentState);
            }
        }
    }

    /**
     * Throws a NullPointerException for a tag that is not a key in renderers.
     */
    public final void setRenderEnabled(String tag, boolean flag) {
        this.renderers.get(tag).enabled = flag;
    }

    public interface RenderObserver {
    }

    public interface CompletedListener {
        void onCompleted();
    }

    /**
     * Called from the view's error callback with the clip that was being loaded.
     */
    public interface ErrorListener {
        void onError(Clip clip);
    }

    /**
     * Called both when a video or image clip is selected and again when the view reports that the
     * source is prepared.
     */
    public interface PreparedListener {
        void onItemSelected(Clip clip);
    }

    public interface ItemChangeListener {
        void onItemChanged(Clip item);
    }

    /**
     * state is a playState value (0, 1 or 2), not a position.
     */
    public interface ItemProgressListener {
        void onItemProgress(int state);
    }

    /**
     * Overall position: the durations of the clips before the current one plus savedPosition
     * converted to timeline time. With durations 3000 and 5000 and the second clip at 1500, the
     * result is 4500. With no current clip, or one not in the list, it returns the total of all
     * durations.
     */
    public long getProgress() {
        int progress = 0;
        for (int i = 0; i < this.items.size(); i++) {
            Clip item = this.items.get(i);
            if (this.currentItem == item) {
                progress = (int) (progress + ClipUtils.sourceToTimeline(this.timelineMode, item, this.savedPosition));
                break;
            }
            progress = (int) (progress + ClipUtils.getDuration(this.timelineMode, item));
        }
        return progress;

    }

    /**
     * Every renderer is called whatever its enabled flag, in HashMap order; each renderer decides
     * for itself whether to act.
     */
    public final void updateRenderers(long progress) {
        for (String renderName : this.renderers.keySet()) {
            this.renderers.get(renderName).onProgressUpdate(this.config, progress);
        }
    }

    /**
     * Each lambda captures item, so callbacks report the clip that was loaded when they were
     * bound, and a later selectItem replaces all three.
     */
    public final void bindPlayerListeners(Clip item) {

        this.videoView.setOnPreparedListener((ready, source) -> {
            PreparedListener listener = this.preparedListener;
            if (listener != null) {
                listener.onItemSelected(item);
            }
        });
        this.videoView.setOnErrorListener((ready, source, error) -> {
            // Clearing the prepared listener stops a later prepare from reporting the failed clip
            // as selected.
            this.videoView.setOnPreparedListener(null);
            // With an error listener, the error is consumed (true) and playState drops to 0.
            // Without one, false leaves the error to the view's own handling.
            if (this.errorListener != null) {
                setPlayState(0, true);
                this.errorListener.onError(item);
                return true;
            }
            return false;
        });
        this.videoView.setOnCompletionListener((ready, source) -> onItemComplete());
    }

    /**
     * pause runs before reset, so the tick loop is cancelled through pauseItem when playState is
     * not already 1.
     */
    public void release() {
        Logger.debug("MergeRender", "release");
        pause();
        this.videoView.reset();
        setPlayState(0, true);
    }

    /**
     * Stores the view's position in source time, not timeline time.
     */
    public void savePosition() {
        this.savedPosition = this.videoView.getCurrentPosition();
    }
}
