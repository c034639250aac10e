/*
 * Builds a dialog that lists export resolutions in a vertical RecyclerView and reports the user's
 * pick. The adapter reads the keys of the resolutions map by position, labelling 1080 as full HD,
 * 720 as HD and any other value as normal. Each row click logs an analytics event before calling
 * the listener, and showing the dialog logs a page-show event.
 */
package app.editor.export;

import app.dialog.CustomDialog;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

public class ResolutionDialog {
    public DialogInterface.OnCancelListener cancelListener;
    public CustomDialog dialog;
    public Context context;
    /**
     * SparseBooleanArray keeps its keys in ascending order, so the rows appear as 480, 720 and
     * 1080.
     */
    public SparseBooleanArray resolutions = new SparseBooleanArray();
    public ResolutionSelectListener listener;


    private class ResolutionViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ResolutionViewHolder(View view) {
            super(view);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list width and
            // fits its content height.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            this.label = (TextView) view.findViewById(R.id.vids_resolution);
        }
    }

    private class ResolutionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResolutionViewHolder viewHolder = (ResolutionViewHolder) holder;
            // keyAt follows the sorted key order, so position 0 maps to the smallest resolution;
            // the boolean values are never read here.
            int resolution = resolutions.keyAt(position);
            String label;
            if (resolution == 1080) {
                label = context.getResources().getString(R.string.vids_common_full_hd) + " " + resolution + "P";
            } else if (resolution == 720) {
                label = context.getResources().getString(R.string.vids_common_hd) + " " + resolution + "P";
            } else {
                label = context.getResources().getString(R.string.vids_common_normal) + " " + resolution + "P";
            }
            viewHolder.label.setText(label);
            viewHolder.itemView.setOnClickListener(view -> {
                logResolutionClick(resolution);
                // The listener is read at click time, so one set after binding still receives the
                // selection; with no listener the click only logs.
                ResolutionSelectListener current = listener;
                if (current != null) {
                    current.onResolutionSelected(viewHolder.itemView, resolution);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            // Inflating with a null parent drops the layout params from the XML, which is why the
            // view holder sets its own.
            return new ResolutionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vids_resolution_sel_dialog_layout, null));
        }
    }

    public interface ResolutionSelectListener {
        void onResolutionSelected(View view, int resolution);
    }

    public final void logResolutionClick(int resolution) {
        if (resolution == 1080) {
            CommonUtils.reportEvent("page", "resolution_choose_dialog", "btn", "full_hd", "click");
        }
        else if (resolution == 720) {
            CommonUtils.reportEvent("page", "resolution_choose_dialog", "btn", "hd", "click");
        }
        else {
            CommonUtils.reportEvent("page", "resolution_choose_dialog", "btn", "normal", "click");
        }
    }

    public void setListener(ResolutionSelectListener l) {
        this.listener = l;
    }

    public ResolutionDialog(Context ctx) {
        this.context = ctx;
        RecyclerView recyclerView = new RecyclerView(this.context);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        // The adapter reads the resolutions map only when it binds rows, so the entries added at
        // the end of this constructor are still listed.
        recyclerView.setAdapter(new ResolutionAdapter());
        CustomDialog.Builder builder = new CustomDialog.Builder(this.context);
        builder.customView = recyclerView;
        builder.titleText = (String) builder.context.getText(R.string.vids_resolution_dialog_title);
        builder.closeButtonVisible = true;
        builder.cancelable = true;
        builder.cancelListener = this.cancelListener;
        this.dialog = builder.create();
        // Value marks whether the resolution is offered as a higher-quality option
        this.resolutions.put(480, false);
        this.resolutions.put(720, true);
        this.resolutions.put(1080, true);
    }

    public void show() {
        this.dialog.show();
        Bundle bundle = new Bundle();
        bundle.putString("page", "resolution_choose_dialog");
        MediaUtils.reportEvent("show", bundle);
    }
}
