/*
 * Edits a timeline's intro and outro clips in a panel with two tabs, and works on a copy of the
 * project until the user saves. bindEditor must run first. It attaches the player, copies the
 * timeline, finds the current intro and outro, chooses portrait or landscape from the display
 * area, and preselects the saved template or picture in each panel. The panel callbacks call the
 * add and remove methods, which insert, update or drop clips in the copy, point the player at the
 * result, and keep the duration total and cached clip fields current. Closing either copies the
 * edited project back to the activity or discards it, then puts the preview container back into
 * read-only mode.
 */
package app.merge.introoutro;

import app.dialog.CustomDialog;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeIntroOutroListener;
import app.editor.export.PendingMergeAction;
import app.editor.overlay.IntroOutroInfo;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.merge.inoutro.template.Template;
import app.media.codec.FrameSize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.VMTabLayout;
import com.lanvolia.videoeditor.videocreator.base.ui.VidsMakerViewPager;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class IntroOutroTool extends ConstraintLayout implements MergePlayerView {

    public Context context;
    public MergeMediaPlayer player;
    /**
     * sourceProject is the timeline as it was passed in, and nothing here changes it. project is
     * the copy made in bindEditor, which every add and remove method edits and which
     * hasUnsavedChanges compares with the source.
     */
    public Timeline sourceProject;
    public Timeline project;
    /**
     * These cache the intro and outro clips of project. A null value means there is none, so
     * applyIntro and applyOutro create a new clip instead of updating one.
     */
    public Clip introClip;
    public Clip outroClip;
    public PendingMergeAction tracker;
    public Callback callback;
    public InoutroPanel introPanel;
    public InoutroPanel outroPanel;
    /**
     * This is the sum of ClipUtils.getDuration(0, clip) over every clip in project, recomputed
     * after each edit.
     */
    public long totalDuration;
    public FrameSize containerSize;
    public List<Template> introTemplates = new ArrayList<>();
    public List<Template> outroTemplates = new ArrayList<>();
    /**
     * Starts as portrait and stays so until bindEditor measures the player's display area.
     */
    public boolean portrait = true;
    public VidsMakerViewPager viewPager;
    public VMTabLayout tabLayout;
    /**
     * Field initialisers run before the constructor body, so these listeners already exist when
     * the constructor attaches them to the pager and panels.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    public InoutroPanel.PanelCallback introSelectListener = new IntroCallback(this);
    public InoutroPanel.PanelCallback outroSelectListener = new OutroCallback(this);

    public IntroOutroTool(Context context) {
        super(context, null, 0);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.vids_merge_intro_outro_tool_layout, this);
        findViewById(R.id.merge_inoutro_close).setOnClickListener(v -> onCloseRequested());
        // The click is reported before saving, so the event describes the project as edited.
        findViewById(R.id.merge_inoutro_confirm).setOnClickListener(v -> {
            trackConfirmClick();
            saveAndClose();
        });

        // Init intro panel
        introPanel = new InoutroPanel(context);
        introPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The two panels share one class and differ only in the mode, request code and selection
        // listener set here.
        introPanel.setMode(0);
        introPanel.setRequestCode(1001);
        introPanel.setOnSelectedListener(introSelectListener);
        // Init outro panel
        outroPanel = new InoutroPanel(context);
        outroPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outroPanel.setMode(1);
        outroPanel.setRequestCode(1002);
        outroPanel.setOnSelectedListener(outroSelectListener);
        // Init view pager
        viewPager = findViewById(R.id.merge_inoutro_view_pager);
        viewPager.setScrollable(false);
        viewPager.setAdapter(new IntroOutroPagerAdapter());
        // With only two pages, this limit keeps both panels instantiated while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout = findViewById(R.id.merge_inoutro_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds the tabs from the adapter, which supplies no page titles, so
        // the titles are set afterwards on the tabs it created.
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        if (tab0 != null) {
            tab0.setText(R.string.vids_edit_intro);
        }
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null) {
            tab1.setText(R.string.vids_edit_outro);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void setContainerSize(FrameSize containerSize) {
        this.containerSize = containerSize;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A null player makes this return before anything is bound, which leaves project, tracker and
     * the cached clips unset. focus chooses which tab opens.
     */
    public void bindEditor(MergeMediaPlayer player, Timeline timeline, Clip focus, PendingMergeAction tracker) {
        if (player == null) {
            return;
        }

        this.player = player;
        sourceProject = timeline;
        // All later edits go to this copy. The activity's project changes only when saveAndClose
        // calls copyFrom.
        project = sourceProject.copy();
        setPlayer(player, 0, 1, project);
        this.tracker = tracker;
        // Find intro/outro
        totalDuration = 0;
        for (Clip clip : project.clips) {
            if (clip.isIntro()) {
                introClip = clip;
            } else if (clip.isOutro()) {
                outroClip = clip;
            }
            totalDuration += ClipUtils.getDuration(0, clip);
        }
        // Judge portrait or landscape
        setContainerSize(player.getDisplayAreaSize());
        int w = containerSize.width;
        int h = containerSize.height;
        // An unmeasured area counts as portrait. For example, 1080x1920 is portrait, 1920x1080 is
        // landscape, and 0x0 is portrait.
        portrait = w <= h || w == 0 || h == 0;
        introPanel.setOrientation(portrait);
        outroPanel.setOrientation(portrait);
        // Set templates
        introPanel.setTemplateInfoList(introTemplates);
        outroPanel.setTemplateInfoList(outroTemplates);
        // Select template
        Clip intro = null;
        if (project != null) {
            for (Clip clip : project.clips) {
                if (clip.isIntro()) {
                    intro = clip;
                    break;
                }
            }
        }
        if (intro != null) {
            IntroOutroInfo info = intro.volume;
            // 4369: template resource, 4386: picked picture
            if (info != null && info.pictureType == 4369) {
                // A saved template is shown as selected only while its name is still in
                // introTemplates. A name missing from the list leaves the panel with no selection.
                for (Template template : introTemplates) {
                    if (template == null || TextUtils.isEmpty(template.templateName)) {
                        continue;
                    }
                    if (template.templateName.equals(info.templateName)) {
                        introPanel.selectTemplate(info.templateName);
                        break;
                    }
                }
            } else if (info != null && info.pictureType == 4386) {
                // A picked picture is restored only while its bitmap still exists and has not been
                // recycled.
                if (info.localSelectedBitmap != null && !info.localSelectedBitmap.isRecycled()) {
                    introPanel.selectImage(info.localSelectedBitmapPath, info.localSelectedBitmap);
                }
            }
        }
        // The outro uses the same restore rules as the intro, but on the first outro clip that
        // getOutroClipOf finds.
        Clip outro = getOutroClipOf(project);
        if (outro != null) {
            IntroOutroInfo info = outro.volume;
            if (info != null && info.pictureType == 4369) {
                for (Template template : outroTemplates) {
                    if (template == null || TextUtils.isEmpty(template.templateName)) {
                        continue;
                    }
                    if (template.templateName.equals(info.templateName)) {
                        outroPanel.selectTemplate(info.templateName);
                        break;
                    }
                }
            } else if (info != null && info.pictureType == 4386) {
                if (info.localSelectedBitmap != null && !info.localSelectedBitmap.isRecycled()) {
                    outroPanel.selectImage(info.localSelectedBitmapPath, info.localSelectedBitmap);
                }
            }
        }
        // callback must be a MergeIntroOutroListener, or this cast throws ClassCastException. The
        // delete callback registered here is removed again in finishEditing.
        if (callback != null && ((MergeIntroOutroListener) callback).getIntroOutroContainer() != null) {
            ((MergeIntroOutroListener) callback).getIntroOutroContainer().setOnTemplateDeleteCallback(new ContainerListener(this));
        }
        // Select tab
        if (tabLayout != null) {
            // A focus clip that is neither intro nor outro leaves the tab selection as it is.
            if (focus.isIntro()) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab == null) {
                    return;
                }
                tab.select();
            } else if (focus.isOutro()) {
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                if (tab == null) {
                    return;
                }
                tab.select();
            }
        }
    }

    /**
     * Returns the first clip flagged as an outro, or null for a null project or one without an
     * outro.
     */
    public final Clip getOutroClipOf(Timeline project) {
        if (project != null) {
            for (Clip clip : project.clips) {
                if (clip.isOutro()) {
                    return clip;
                }
            }
        }
        return null;
    }

    @Override
    public void hide() {
        if (callback != null) {
            MergeVideoAndImageActivity.refreshIntroOutro(((MergeIntroOutroListener) callback).activity);
        }
        tracker.outputName = "function_inoutro";
        tracker.preparePending(project, 0, 0, this);
        tracker.runPending();
    }

    /**
     * With unsaved changes, asks whether to save. Saving goes through saveAndClose, while giving
     * up calls finishEditing directly and so drops the edited copy. With no changes, it finishes
     * at once.
     */
    public final void onCloseRequested() {
        if (hasUnsavedChanges()) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View view = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(view, R.id.emoji_title, View.GONE, R.id.emoji_message))
                    .setText(R.string.vids_cut_save_query);
            dialog.setCustomView(view);
            dialog.setPositiveButton(R.string.vids_common_save, (dialog1, which) -> {
                dialog1.dismiss();
                saveAndClose();
                MergeEventTracker.reportBackDialogConfirm("function_inoutro");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialog1, which) -> {
                dialog1.dismiss();
                finishEditing();
            });
            CommonUtils.showDialog(dialog, true, "function_inoutro");
        } else {
            finishEditing();
        }
    }

    /**
     * The copy is written into the activity's project holder only when it differs from the source
     * and a callback is set. Editing ends either way.
     */
    public final void saveAndClose() {
        if (hasUnsavedChanges()) {
            if (callback != null) {
                MergeVideoAndImageActivity.getProjectHolder(((MergeIntroOutroListener) callback).activity).copyFrom(project);
            }
        }
        finishEditing();
    }

    /**
     * Undoes the delete-callback registration made in bindEditor, then refreshes the activity and
     * sets its intro/outro container to read-only.
     */
    public final void finishEditing() {
        if (callback != null && ((MergeIntroOutroListener) callback).getIntroOutroContainer() != null) {
            ((MergeIntroOutroListener) callback).getIntroOutroContainer().setOnTemplateDeleteCallback(null);
        }
        if (callback != null) {
            MergeIntroOutroListener listener = (MergeIntroOutroListener) callback;
            MergeVideoAndImageActivity.refreshIntroOutro(listener.activity);
            MergeVideoAndImageActivity.getIntroOutroView(listener.activity).setIntroOutroMode(IntroOutroTemplateContainer.DisplayMode.READ_ONLY);
            MergeVideoAndImageActivity.setIntroOutroEditing(listener.activity, true);
        }
    }

    /**
     * Reports a click event describing the clips in the edited copy. For an intro from template
     * "a" and an outro from a picked picture, item is "intro_outro" and type is "a_native". With
     * neither clip, both stay "null".
     */
    public final void trackConfirmClick() {
        Clip intro = null;
        Clip outro = null;
        for (Clip clip : project.clips) {
            if (clip.isIntro()) {
                intro = clip;
            } else if (clip.isOutro()) {
                outro = clip;
            }
        }
        String item = "null";
        String type = "null";
        if (intro != null && outro != null) {
            item = "intro_outro";
            type = getClipName(intro) + "_" + getClipName(outro);
        } else if (intro != null) {
            item = "intro";
            type = getClipName(intro);
        } else if (outro != null) {
            item = "outro";
            type = getClipName(outro);
        }
        Bundle param = CommonUtils.bundleOf(
                "page", "merge_function_inoutro_page",
                "btn", "confirm");
        param.putString("item", item);
        param.putString("type", type);
        MediaUtils.reportEvent("click", param);
    }

    /**
     * Expects clip.volume to be non-null. It returns the template name for template clips and
     * "native" for any other picture type.
     */
    public static String getClipName(Clip clip) {
        IntroOutroInfo info = clip.volume;
        return info.pictureType == 4369 ? info.templateName : "native";
    }

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
    }

    /**
     * Page changes need no handling here, because the tab layout drives the pager itself.
     */
    @Override
    public void setPageIndex(int index) {

    }

    @Override
    public void setItem(Clip clip) {
        PlayerHelper.setItem(this, clip);
    }

    @Override
    public void setActive(boolean active) {
        PlayerHelper.setActive(this, active);
    }

    @Override
    public void pause() {
        PlayerHelper.onStop(this);
    }

    /**
     * Stopping saves pending edits rather than discarding them.
     */
    @Override
    public void stop() {
        saveAndClose();
    }

    @Override
    public void resume() {
        PlayerHelper.onResume(this);
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    /**
     * start only reports the confirm event, using the current state of project.
     */
    @Override
    public void start() {
        trackConfirmClick();
    }

    /**
     * reset goes through the same unsaved-changes prompt as the close button.
     */
    @Override
    public void reset() {
        onCloseRequested();
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        PlayerHelper.handleActivityResult(this, requestCode, data);
    }

    /**
     * Both projects must be bound first. It is true as soon as the copy's clip list no longer
     * matches the source's by ClipUtils.isEqual.
     */
    public final boolean hasUnsavedChanges() {
        return !ClipUtils.isEqual(sourceProject.clips, project.clips);
    }

    /**
     * Returns the first intro template whose name equals name exactly, or null for a null name, a
     * null list or no match.
     */
    public Template findIntroTemplate(String name) {
        if (name == null) {
            return null;
        }
        List<Template> introTemplates = this.introTemplates;
        if (introTemplates == null) {
            return null;
        }
        for (Template template : introTemplates) {
            if (name.equals(template.templateName)) {
                return template;
            }
        }
        return null;
    }

    public Template findOutroTemplate(String name) {
        if (name == null) {
            return null;
        }
        List<Template> outroTemplates = this.outroTemplates;
        if (outroTemplates == null) {
            return null;
        }
        for (Template template : outroTemplates) {
            if (name.equals(template.templateName)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Both static accessors return the given tool's panel itself.
     */
    public static InoutroPanel getIntroDeleteCallback(IntroOutroTool tool) {
        return tool.introPanel;
    }

    public static InoutroPanel getOutroDeleteCallback(IntroOutroTool tool) {
        return tool.outroPanel;
    }

    public interface Callback {
        IntroOutroTemplateContainer getIntroOutroContainer();
    }

    /**
     * Copies both the horizontal and vertical image paths and element lists, so the clip can be
     * drawn in either orientation, and marks the info as a template resource.
     */
    public final void addIntroTemplate(Template template, boolean needRefresh) {
        IntroOutroInfo info = new IntroOutroInfo();
        info.templateName = template.templateName;
        info.hTemplatePath = template.hImageUrl;
        info.vTemplatePath = template.vImageUrl;
        info.hElementList = template.hElements;
        info.vElementList = template.vElements;
        info.pictureType = 4369;
        applyIntro(info, needRefresh);
    }

    /**
     * No template fields are filled. Only the picked file path and its bitmap are stored, marked
     * as a picked picture.
     */
    public final void addIntroImage(String path, Bitmap bitmap, boolean needRefresh) {
        IntroOutroInfo info = new IntroOutroInfo();
        info.localSelectedBitmapPath = path;
        info.localSelectedBitmap = bitmap;
        info.pictureType = 4386;
        applyIntro(info, needRefresh);
    }

    public final void addOutroTemplate(Template template, boolean needRefresh) {
        IntroOutroInfo info = new IntroOutroInfo();
        info.templateName = template.templateName;
        info.hTemplatePath = template.hImageUrl;
        info.vTemplatePath = template.vImageUrl;
        info.hElementList = template.hElements;
        info.vElementList = template.vElements;
        info.pictureType = 4369;
        applyOutro(info, needRefresh);
    }

    public final void addOutroImage(String path, Bitmap bitmap, boolean needRefresh) {
        IntroOutroInfo info = new IntroOutroInfo();
        info.localSelectedBitmapPath = path;
        info.localSelectedBitmap = bitmap;
        info.pictureType = 4386;
        applyOutro(info, needRefresh);
    }

    /**
     * Fixes the intro at type 0 with duration 3000 and the current orientation. When playerRefresh
     * is false, the info is filled in but attached to no clip, and only the duration total is
     * recomputed.
     */
    public final void applyIntro(IntroOutroInfo info, boolean playerRefresh) {
        info.templateType = 0;
        info.duration = 3000L;
        info.isVertical = portrait;
        if (playerRefresh) {
            if (introClip == null) {
                // Initialize project: add intro
                introClip = new Clip();
                introClip.clipId = Timeline.nextId();
                introClip.duration = 3000L;
                introClip.type = "intro";
                introClip.offset = -1;
                introClip.volume = info;
                project.clips.add(0, introClip);
            } else {
                // Update project: edit intro
                introClip.volume = info;
                project.updateClip(introClip);
            }
            // Reloads the player with the edited copy, positioned on the intro clip.
            player.setDataSourceInternal(project, introClip.clipId, true);
        }
        recalcTotalDuration();
    }

    public final void applyOutro(IntroOutroInfo info, boolean playerRefresh) {
        // Same steps as applyIntro, with type 1, offset 1 and the clip appended at the end of the
        // list.
        info.templateType = 1;
        info.duration = 3000L;
        info.isVertical = portrait;
        if (playerRefresh) {
            if (outroClip == null) {
                // Initialize project: add outro
                outroClip = new Clip();
                outroClip.clipId = Timeline.nextId();
                outroClip.duration = 3000L;
                outroClip.type = "outro";
                outroClip.offset = 1;
                outroClip.volume = info;
                project.clips.add(project.clips.size(), outroClip);
            } else {
                // Update project: edit outro
                outroClip.volume = info;
                project.updateClip(outroClip);
            }
            // Reloads the player with the edited copy, positioned on the outro clip.
            player.setDataSourceInternal(project, outroClip.clipId, true);
        }
        recalcTotalDuration();
    }

    /**
     * The cached intro is cleared before the recount, because recalcTotalDuration only sets the
     * cached fields and never clears them.
     */
    public final void removeIntroClip() {
        project.clips.remove(introClip);
        introClip = null;
        player.setDataSource(project);
        recalcTotalDuration();
    }

    public final void removeOutroClip() {
        project.clips.remove(outroClip);
        outroClip = null;
        // After removal, the player is pointed at the last remaining clip. For example, with clips
        // [intro, A] left it focuses A, and with none left it gets -1.
        long clipId = -1;
        if (project.clips.size() > 0) {
            clipId = project.clips.get(project.clips.size() - 1).clipId;
        }
        player.setDataSourceInternal(project, clipId, false);
        recalcTotalDuration();
    }

    /**
     * Also refreshes the cached intro and outro clips. Fields for clips that are gone keep their
     * old value, so removers must null them first.
     */
    public final void recalcTotalDuration() {
        totalDuration = 0;
        for (Clip clip : project.clips) {
            if (clip.isIntro()) {
                introClip = clip;
            } else if (clip.isOutro()) {
                outroClip = clip;
            }
            totalDuration += ClipUtils.getDuration(0, clip);
        }
    }

    private class IntroOutroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 gets the intro panel, and any other position gets the outro panel. The
            // pager object is the panel itself, which isViewFromObject's identity check relies on.
            if (position == 0) {
                container.addView(introPanel);
                return introPanel;
            } else {
                container.addView(outroPanel);
                return outroPanel;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            throw new UnsupportedOperationException("Required method destroyItem was not overridden");
        }
    }
}
