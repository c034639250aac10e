/*
 * Canvas ratio panel with four buttons, for the current clip's ratio and the fixed 1:1, 16:9 and
 * 9:16 ratios, all handled by one click listener. bind must run before any click. It keeps the
 * timeline's own focus state, which clicks edit in place, plus a copy of it as a baseline, and
 * highlights the button matching the stored position. Each click writes the choice into that
 * state, highlights one button and seeks the player to the current clip to redraw. hasChanges
 * compares the live state with the baseline.
 */
package app.merge.timeline.canvas;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.merge.timeline.state.TrackState;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.canvasandbackground.canvas.toolview.CanvasRatioSelectableButton;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;
import video.merge.canvas.ui.CanvasBackgroundView;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible to apply editing changes of the canvas ratio.
 *
 */
public class CanvasRatioView extends ConstraintLayout implements  View.OnClickListener {
    public Context context;

    public CanvasRatioSelectableButton currentRatioButton;
    public CanvasRatioSelectableButton ratio11Button;
    public CanvasRatioSelectableButton ratio169Button;
    public CanvasRatioSelectableButton ratio916Button;

    /**
     * Every button in this list is deselected whenever another one is selected.
     */
    public List<CanvasRatioSelectableButton> ratioButtons;
    public MergeMediaPlayer player;
    public Clip currentClip;
    public TrackState canvasState;
    public TrackState originalState;

    public CanvasRatioView(Context ctx) {
        super(ctx, null, 0);
        context = ctx;

        inflate(context, R.layout.vids_merge_canvas_tool_layout, this);

        currentRatioButton = (CanvasRatioSelectableButton) findViewById(R.id.vids_canvas_ratio_current_ratio_btn);
        ratio11Button = (CanvasRatioSelectableButton) findViewById(R.id.vids_canvas_ratio_1_1_btn);
        ratio169Button = (CanvasRatioSelectableButton) findViewById(R.id.vids_canvas_ratio_16_9_btn);
        ratio916Button = (CanvasRatioSelectableButton) findViewById(R.id.vids_canvas_ratio_9_16_btn);

        currentRatioButton.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        ratio916Button.setOnClickListener(this);

        ratioButtons = new ArrayList<>();
        ratioButtons.add(currentRatioButton);
        ratioButtons.add(ratio11Button);
        ratioButtons.add(ratio169Button);
        ratioButtons.add(ratio916Button);
    }

    public void bind(MergeMediaPlayer player, Timeline timeline, Clip clip) {
        this.player = player;
        // Not a copy: clicks change timeline.focus directly.
        this.canvasState = timeline.focus;
        // Snapshot taken at bind time, used by hasChanges as the unchanged state.
        this.originalState = canvasState.copy();
        this.currentClip = clip;

        final long position = canvasState.position;
        CanvasRatioSelectableButton selected = null;
        // Fixed ratios use negative ids, -11, -916 and -169; any other position matching the clip
        // id means the clip's own ratio.
        if (position == -11L)
            selected = ratio11Button;
        else if (position == -916L)
            selected = ratio916Button;
        else if (position == -169L)
            selected = ratio169Button;
        else if (position == currentClip.clipId)
            selected = currentRatioButton;

        // A position matching none, such as -1 or another clip's id, leaves the highlight as it
        // was.
        if (selected == null)
            return;

        selectButton(selected);
    }

    public final void refreshPreview() {
        if (player != null) {
            // Seeks twice to the current clip with two different tag strings; both need bind to
            // have set currentClip.
            player.seekToItem(currentClip.clipId, "DisplayAreaRender");
            player.seekToItem(currentClip.clipId, "Frame");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vids_canvas_ratio_current_ratio_btn:
                // Stores the clip itself and takes its id as the position.
                canvasState.setClip(currentClip);
                selectButton(currentRatioButton);
                refreshPreview();
                break;
            case R.id.vids_canvas_ratio_1_1_btn:
                // setPosition with a fixed-ratio id also drops the stored clip.
                canvasState.setPosition(-11L);
                selectButton(ratio11Button);
                refreshPreview();
                break;
            case R.id.vids_canvas_ratio_16_9_btn:
                canvasState.setPosition(-169L);
                selectButton(ratio169Button);
                refreshPreview();
                break;
            case R.id.vids_canvas_ratio_9_16_btn:
                canvasState.setPosition(-916L);
                selectButton(ratio916Button);
                refreshPreview();
                break;
        }
    }

    public final void selectButton(CanvasRatioSelectableButton button) {
        if (button == null || ratioButtons == null || ratioButtons.isEmpty())
            return;

        // Null entries are skipped; the match is by identity, so only the passed button ends up
        // selected.
        for (CanvasRatioSelectableButton temp : ratioButtons) {
            if (temp == null)
                continue;
            if (temp == button)
                temp.select();
            else
                temp.deselect();
        }
    }

    /**
     * Returns the live state that clicks edit, not a copy.
     */
    public TrackState getCanvasInfo() {
        return canvasState;
    }

    public void setContainerView(CanvasBackgroundView containerView) {

    }

    public boolean hasChanges() {
        // True once the live state differs from the bind-time snapshot as judged by
        // ClipUtils.isEqual.
        return !ClipUtils.isEqual(this.canvasState, originalState);
    }
}
