/*
 * Feeds the frame tool's three-column grid. The item count and each item come straight from the
 * tool view's frame list. An item counts as selected by comparing it with the overlay on the
 * tool's working clip. Holders are inner FrameViewHolder instances of the tool view, inflated with
 * an inflater cached on that view.
 */
package app.merge.frame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolia.videoeditor.videocreator.R;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final FrameToolView toolView;

    public FrameAdapter(FrameToolView toolView, Context context) {
        this.toolView = toolView;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return FrameToolView.getFrames(toolView).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameToolView.FrameViewHolder frameViewHolder = (FrameToolView.FrameViewHolder) holder;
        FrameItem frame = (FrameItem) FrameToolView.getFrames(toolView).get(position);
        // With no overlay on the working clip, only the cancel item is selected. Otherwise the
        // cancel item never is, and a frame is selected when its id equals the overlay's id.
        boolean selected = FrameToolView.getSelectedClip(toolView).overlay == null ? frame.isCancelItem : ( frame.isCancelItem ? false : frame.id == FrameToolView.getSelectedClip(toolView).overlay.id );
        frameViewHolder.bindFrame(frame, selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (FrameToolView.getInflater(toolView) == null) {
            // The inflater is created once and stored on the tool view, so later holders reuse it.
            FrameToolView.setInflater(toolView, LayoutInflater.from(context));
        }

        View view = FrameToolView.getInflater(toolView).inflate(R.layout.vids_merge_frame_item, parent, false);
        return toolView.new FrameViewHolder(view, null);
    }
}
