/*
 * Tool panel that edits one clip's background picture and blur. bind takes the player, timeline
 * and clip, keeps a copy of the clip for change checks, fills the picture strip and sets the
 * slider. After that, the two listeners write choices into the clip's transition, push them to the
 * timeline with updateClip and make the player redraw by seeking to the clip. Before the edit is
 * kept, prepareBackground turns an in-memory or file picture into a saved file path, and the
 * is-queries compare the current state against what bind saw.
 */
package app.merge.background.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.merge.background.model.BgImageInfo;
import app.media.codec.FrameSize;
import app.util.VideoUtils;
import app.core.storage.task.ThreadUtils;
import video.edit.prefs.CaptionPrefs;
import video.merge.canvas.ui.CanvasBackgroundView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.canvasandbackground.bgpicture.toolview.PicturesShowView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BgToolView extends ConstraintLayout {
    public Context context;
    public PicturesShowView pictureShowView;
    public SeekBar blurSeekBar;
    public CheckBox selectAllCheckBox;
    /**
     * Clip being edited; its transition field is what this tool changes in place.
     */
    public Clip currentLayer;
    /**
     * Copy taken in bind, used by isChanged.
     */
    public Clip originalLayer;
    /**
     * Blur at bind time: the clip's stored blur, or 2 when it has no background.
     */
    public int initialBlur;
    /**
     * Latest slider value, set only through setBlurValue; used as the blur of each newly applied
     * picture.
     */
    public int currentBlur;
    public PicturesShowView.PictureItem selectedPicture;
    public MergeMediaPlayer player;
    public Timeline controller;
    /**
     * Created during field initialisation, which runs before the constructor body, so it can be
     * attached to the picture strip there.
     */
    public PicturesShowView.OnSelectedListener pictureListener = new BgToolListener(this);
    public BgToolView(Context context) {
        super(context, null, 0);

        this.context = context;
        inflate(this.context, R.layout.vids_merge_background_tool_layout, this);
        selectAllCheckBox=(CheckBox) findViewById(R.id.vids_merge_background_selectall_checkbox);
        blurSeekBar = (SeekBar)findViewById(R.id.vids_merge_background_blur_seek_bar);
        pictureShowView = (PicturesShowView)findViewById(R.id.vids_merge_background_picture_show_view);
        pictureShowView.setOnSelectedListener(pictureListener);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));
    }

    public static void applyBlur(BgToolView owner,int param) {
        if (owner.player != null) {
            owner.player.setBackgroundBlur(param);
        }
    }

    /**
     * Removes the background from the clip and redraws; needs bind to have set currentLayer and
     * controller.
     */
    public static void clearBackground(BgToolView owner) {
        owner.selectedPicture = null;
        Clip clip = owner.currentLayer;
        clip.transition = null;
        owner.controller.updateClip(clip);
        owner.renderBackground();
    }

    public void bind(MergeMediaPlayer player,Timeline controller,Clip crpInfo) {
        this.player = player;
        this.controller = controller;
        currentLayer = crpInfo;
        // Taken before any edit, so isChanged compares against the state at bind time.
        originalLayer = crpInfo.copy();
        PicturesShowView.PictureItem selected=null;
        if (currentLayer.transition == null) {
            this.selectedPicture = null;
            this.initialBlur = 2;
        } else {
            PicturesShowView.PictureItem pictureItem = new PicturesShowView.PictureItem();
            BgImageInfo bgImageInfo = currentLayer.transition;
            pictureItem.type = bgImageInfo.type;
            pictureItem.resId = bgImageInfo.resId;
            pictureItem.path = bgImageInfo.path;
            pictureItem.bitmap = bgImageInfo.bitmap;
            // The current background is turned into a strip item so it can be passed to loadItems
            // as the selection.
            selected=this.selectedPicture=pictureItem;
            this.initialBlur=bgImageInfo.blur;
        }
        // Start position of a video clip: the trim start, or for range mode 2 the trim end when the start is not positive
        pictureShowView.loadItems(currentLayer.source, currentLayer.isVideo() ? Math.max(0,
                currentLayer.range == null ? 0 :
                        currentLayer.range.mode != 2 ?
                            currentLayer.range.start :
                            (currentLayer.range.start > 0 ? 0 : currentLayer.range.end)):0,selected);
        selectAllCheckBox.setChecked(true);
        // setProgress calls the slider listener attached in the constructor when the value
        // changes, which records it in currentBlur.
        blurSeekBar.setProgress(this.initialBlur);
        int param=this.initialBlur;
        if(player!=null)
            player.setBackgroundBlur(param);
        // Resets the flag checkCanvasAspect reads, so the aspect check may run again after each
        // bind.
        CaptionPrefs.getInstance(context).putBoolean2("k_mrg_bg_spct_sm_s_cnvs_prmpt", true);
    }

    public final void renderBackground() {
        if (player != null) {
            player.seekToItem(currentLayer.clipId, "BackgroundRender");
        }
    }

    public void setContainerView(CanvasBackgroundView view) {
    }

    /**
     * Shows a toast when the clip's and canvas's width-to-height ratios differ by less than 0.02,
     * then clears the flag so later calls return early until bind sets it again.
     */
    public final void checkCanvasAspect(Clip crpInfo, Timeline controller) {
        if (crpInfo == null || controller == null) {
            return;
        }
        SharedPreferences preferences = CaptionPrefs.getInstance(context).getPreferences();
        boolean firstShow = preferences.getBoolean("k_mrg_bg_spct_sm_s_cnvs_prmpt", true);
        if (!firstShow) {
            return;
        }
        FrameSize crpSize = ClipUtils.getCanvasSize(crpInfo, null);
        FrameSize canvasSize = ClipUtils.getCanvasSize(controller, null);
        float crpAspect = crpSize.width * 1f / crpSize.height;
        float canvasAspect = canvasSize.width * 1f / canvasSize.height;
        // Example: a 1920x1080 clip (1.778) on a 1280x720 canvas (1.778) gives a difference of 0
        // and a toast; on a 1080x1080 canvas (1.0) the difference of 0.778 gives none.
        boolean sameAspect=Math.abs(crpAspect - canvasAspect) < 0.02f;
        if (sameAspect) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_video_and_canvas_similar_proportions_warnning);
            Bundle b = new Bundle();
            b.putString("event", "merge_canvas_aspect_ratio_toast_show");
            MediaUtils.reportEvent("other", b);
        }
        // The flag is cleared whether or not the toast showed.
        CaptionPrefs.getInstance(context).putBoolean2("k_mrg_bg_spct_sm_s_cnvs_prmpt", false);
    }

    /**
     * Type 2 reads a drawable resource, type 3 decodes the file at path and type 4 returns the
     * held bitmap; any other type or a null item gives null.
     */
    public final Bitmap loadBitmap(PicturesShowView.PictureItem pictureItem) {
        if (pictureItem == null) return null;
        if (pictureItem.type == 2) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(pictureItem.resId);
            return bitmapDrawable.getBitmap();
        } else if (pictureItem.type == 3) {
            return BitmapFactory.decodeFile(pictureItem.path);
        } else if (pictureItem.type == 4) {
            return pictureItem.bitmap;
        }
        return null;
    }

    /**
     * Writes a JPEG at quality 90 into the background picture folder, named by a yyyyMMdd_HHmmss
     * timestamp. A file with the same name is deleted first, so two saves in one second share a
     * name. Returns null for a null or recycled bitmap, when the folder can't be ensured, or when
     * writing fails.
     */
    public final String saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String pictureName=sdf.format(new Date(System.currentTimeMillis()));
        String[] result=new String[1];
        String dirPath=VideoUtils.getBackgroundPictureDir();
        // The directory path becomes null when ensureDirectory fails, which ends the save.
        result[0]=dirPath=VideoUtils.ensureDirectory(dirPath) ? dirPath : null;
        if(result[0]==null)return null;
        result[0]=CommonUtils.builder(result[0]).append(File.separator).append(pictureName).append(".jpg").toString();
        File file=new File(result[0]);
        Bitmap.CompressFormat suffix=Bitmap.CompressFormat.JPEG;
        int quality=90;
        if(file.exists()){
            file.delete();
        }

        FileOutputStream fos=null;
        try{
            try{
                fos=new FileOutputStream(file);
                boolean sr=bitmap.compress(suffix, quality, fos);
                fos.flush();
                // A failed compress deletes the partial file, so no broken picture is left and the
                // caller gets null.
                if(sr){
                    MediaUtils.scanMediaFile(file.getAbsolutePath());
                    file.getAbsolutePath();
                } else {
                    file.delete();
                    result[0]=null;
                }
            }catch(IOException e){
                file.delete();
                result[0]=null;
            }
        }finally{
            try{fos.close();}catch(Exception e){}
        }
        return result[0];
    }

    /**
     * Makes the picture the clip's background: a fresh BgImageInfo with the current slider blur
     * replaces the transition, the timeline is updated and the player seeks to redraw. The strip
     * item is changed too, so it keeps the loaded bitmap.
     */
    public final void applyBitmap(Bitmap newBackground,PicturesShowView.PictureItem pictureItem) {
        pictureItem.bitmap = newBackground;
        this.selectedPicture = pictureItem;
        BgImageInfo backgroundTransition = new BgImageInfo();
        backgroundTransition.bitmap = newBackground;
        backgroundTransition.path = pictureItem.path;
        backgroundTransition.resId = pictureItem.resId;
        backgroundTransition.type = pictureItem.type;
        backgroundTransition.blur = this.currentBlur;
        Clip clip = currentLayer;
        clip.transition = backgroundTransition;
        controller.updateClip(clip);
        if (player != null) {
            player.seekToItem(currentLayer.clipId, "BackgroundRender");
        }
    }

    /**
     * This and the static pass-throughs below let BgToolListener and BlurSeekBarListener reach
     * this view's members and methods.
     */
    public static int setBlurValue(BgToolView owner, int blur) {
        owner.currentBlur = blur;
        return blur;
    }

    public static Bitmap loadBitmapFor(BgToolView owner, PicturesShowView.PictureItem pictureItem) {
        return owner.loadBitmap(pictureItem);
    }

    public static Clip getLayer(BgToolView owner) {
        return owner.currentLayer;
    }

    public static void applyBitmapFor(BgToolView owner, Bitmap bitmap, PicturesShowView.PictureItem pictureItem) {
        owner.applyBitmap(bitmap, pictureItem);
    }

    public static void checkAspectFor(BgToolView owner, Clip crpInfo, Timeline controller) {
        owner.checkCanvasAspect(crpInfo, controller);
    }

    public static Context getContext(BgToolView owner) {
        return owner.context;
    }

    public static Timeline getController(BgToolView owner) {
        return owner.controller;
    }

    public static PicturesShowView getPictureShowView(BgToolView owner) {
        return owner.pictureShowView;
    }

    /**
     * Resolves the background to a file before the edit is kept, with the work and callback handed
     * to ThreadUtils.execute. Type 4 is saved as a new JPEG, type 3 has its file refreshed or
     * re-saved, and any other type loses its path; the type is then set to 3 so the picture is
     * later read from that path. A clip with no background is left alone.
     */
    public void prepareBackground(Runnable callback) {
        ThreadUtils.execute(() -> {
            BgImageInfo clipBg = currentLayer.transition;
            if (clipBg == null) {
                return;
            }
            clipBg.path = clipBg.type == 4 ? saveBitmap(clipBg.bitmap) : (clipBg.type == 3 ? setLastModified(clipBg.path, clipBg.bitmap) : null);

            // 设置背景类型为Local
            currentLayer.transition.type = 3;
        }, callback);
    }

    /**
     * Refreshes the file's timestamp. If that fails, the file is deleted and the bitmap is saved
     * again under a new path, as it is when there is no path. An IllegalArgumentException keeps
     * the given path.
     */
    private String setLastModified(String path,Bitmap bitmap) {
        if (path == null) return saveBitmap(bitmap);
        try{
            File file=new File(path);
            if (!file.setLastModified(System.currentTimeMillis())) {
                VideoUtils.deleteFile(file);
                return saveBitmap(bitmap);
            } else {
                return path;
            }
        } catch (IllegalArgumentException exception) {
            return path;
        }
    }

    public BgImageInfo getBackgroundInfo() {
        return currentLayer.transition;
    }

    /**
     * Compares the clip with the copy taken in bind, using ClipUtils.isEqual.
     */
    public boolean isChanged() {
        return !ClipUtils.isEqual(originalLayer, currentLayer);
    }

    public boolean isSelectAllChecked() {
        return selectAllCheckBox.isChecked();
    }

    public boolean isBlurChanged() {
        // Compares the slider value with the bind-time blur, even when no background is set.
        return initialBlur!=currentBlur;
    }

    public boolean hasCustomBackground() {
        // True only when the clip changed since bind and now has a background of type 3 or 4, the
        // types prepareBackground turns into a stored file.
        return !(!isChanged() || currentLayer.transition == null ||
                !(currentLayer.transition.type == 4 || currentLayer.transition.type == 3));
    }
}
