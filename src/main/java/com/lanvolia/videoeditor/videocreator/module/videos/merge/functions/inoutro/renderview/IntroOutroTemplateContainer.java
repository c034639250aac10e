/*
 * Holds two full-size panel views, one for the intro and one for the outro, stacked in one frame
 * and both hidden at first. Callers show or hide each panel, give it its info and template list,
 * fade it, and render it to a bitmap at the container's size. setDisplayMode only stores the mode.
 * A panel receives the mode only when its info is set, so the mode must be set before setIntroInfo
 * or setOutroInfo to take effect. Setting non-null info also gives the panel a fresh listener that
 * holds this container.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.editor.overlay.IntroOutroInfo;
import app.merge.inoutro.template.Template;
import app.video.inoutro.view.IntroOutroPanelView;
import app.video.inoutro.view.IntroTemplateListener;
import app.video.inoutro.view.OutroTemplateListener;

import java.util.List;

public class IntroOutroTemplateContainer extends FrameLayout {

    /**
     * Created in the constructor and never replaced, so it is never null.
     */
    public IntroOutroPanelView introView;

    public IntroOutroPanelView outroView;

    /**
     * Null means no intro is set, and getIntroBitmap then returns null instead of rendering.
     */
    public IntroOutroInfo introInfo;

    public IntroOutroInfo outroInfo;

    /**
     * Stored by setOnTemplateDeleteCallback and not read anywhere else in this class.
     */
    public TemplateDeleteCallback deleteCallback;

    /**
     * Starts as READ_ONLY and is handed to each panel when that panel's info is set.
     */
    public DisplayMode displayMode = DisplayMode.READ_ONLY;

    public enum DisplayMode {
        EDITABLE,
        READ_ONLY
    }

    /**
     * Declares no methods.
     */
    public interface TemplateDeleteCallback {
    }

    public IntroOutroTemplateContainer(Context context) {
        this(context, null);
    }

    public IntroOutroTemplateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both panels fill the frame (-1 is MATCH_PARENT), start GONE (8) with their images hidden.
     * The outro is added second, so FrameLayout draws it above the intro when both are visible.
     */
    public IntroOutroTemplateContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.introView = new IntroOutroPanelView(getContext());
        this.introView.setImageVisible(false);
        this.introView.setVisibility(8);
        addView(this.introView, new FrameLayout.LayoutParams(-1, -1));
        this.outroView = new IntroOutroPanelView(getContext());
        this.outroView.setImageVisible(false);
        this.outroView.setVisibility(8);
        addView(this.outroView, new FrameLayout.LayoutParams(-1, -1));
    }

    public void hideIntro() {
        // 0 is View.VISIBLE; the check skips a setVisibility call when the panel is already
        // hidden.
        if (this.introView.getVisibility() == 0) {
            this.introView.setVisibility(8);
        }
    }

    public void hideOutro() {
        if (this.outroView.getVisibility() == 0) {
            this.outroView.setVisibility(8);
        }
    }

    public void showIntro() {
        // Only calls setVisibility when the panel is not already VISIBLE.
        if (this.introView.getVisibility() != 0) {
            this.introView.setVisibility(0);
        }
    }

    public void showOutro() {
        if (this.outroView.getVisibility() != 0) {
            this.outroView.setVisibility(0);
        }
    }

    public Bitmap getIntroBitmap() {
        if (this.introInfo != null) {
            // Renders at the container's current width and height, which are both 0 before the
            // first layout.
            return this.introView.renderToBitmap(getWidth(), getHeight());
        }
        return null;
    }

    public IntroOutroPanelView getIntroView() {
        return this.introView;
    }

    public Bitmap getOutroBitmap() {
        if (this.outroInfo != null) {
            return this.outroView.renderToBitmap(getWidth(), getHeight());
        }
        return null;
    }

    public IntroOutroPanelView getOutroView() {
        return this.outroView;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
    }

    public void setIntroAlpha(float alpha) {
        // Skip negligible alpha changes
        if (Math.abs(this.introView.getAlpha() - alpha) > 0.001f) {
            this.introView.setAlpha(alpha);
        }
    }

    /**
     * Passing null clears only the field: the panel keeps its earlier info and listener, while
     * getIntroBitmap starts returning null.
     */
    public void setIntroInfo(IntroOutroInfo info) {
        this.introInfo = info;
        if (this.introInfo != null) {
            this.introView.setDisplayMode(this.displayMode);
            this.introView.setIntroOutroInfo(this.introInfo);
            this.introView.setOnTemplateViewListener(new IntroTemplateListener(this));
        }
    }

    public void setIntroTemplateInfoList(List<Template> templateInfoList) {
        // Passed straight to the panel whether or not intro info has been set.
        this.introView.setTemplateInfoList(templateInfoList);
    }

    public void setOnTemplateDeleteCallback(TemplateDeleteCallback listener) {
        this.deleteCallback = listener;
    }

    public void setOutroAlpha(float alpha) {
        // Skip negligible alpha changes
        if (Math.abs(this.outroView.getAlpha() - alpha) > 0.001f) {
            this.outroView.setAlpha(alpha);
        }
    }

    /**
     * Same as setIntroInfo, for the outro panel: null clears only the field.
     */
    public void setOutroInfo(IntroOutroInfo info) {
        this.outroInfo = info;
        if (this.outroInfo != null) {
            this.outroView.setDisplayMode(this.displayMode);
            this.outroView.setIntroOutroInfo(this.outroInfo);
            this.outroView.setOnTemplateViewListener(new OutroTemplateListener(this));
        }
    }

    public void setOutroTemplateInfoList(List<Template> templateInfoList) {
        this.outroView.setTemplateInfoList(templateInfoList);
    }

}
