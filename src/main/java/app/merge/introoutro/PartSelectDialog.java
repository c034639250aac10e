/*
 * Shows a dialog for choosing part of a picture. It holds a horizontal and a vertical set, each
 * made of a part view, a progress bar and a description. The horizontal flag, set by showPart,
 * decides which set is active. imagePath must be assigned before showPart loads it into the active
 * part view. Confirming passes the active part's bitmap to callback and closes, while cancelling
 * or tapping outside only closes.
 */
package app.merge.introoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropPartView;

public class PartSelectDialog extends CustomDialog {

    public Context context;

    public CropPartView horizontalPart, verticalPart;
    public ProgressBar horizontalLoading, verticalLoading;
    public View horizontalLayout, verticalLayout;
    public TextView horizontalDesc, verticalDesc;
    /**
     * Starts false, so the vertical set counts as active until showPart is called.
     */
    public boolean horizontal;
    public PartSelectCallback callback;
    public String imagePath;

    public PartSelectDialog(Context context) {
        super(context);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.vids_video_edit_intro_outro_select_part_picture_layout, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalLayout = v.findViewById(R.id.horizontal_layout);
        horizontalPart = v.findViewById(R.id.h_part_picture);
        horizontalLoading = v.findViewById(R.id.h_part_loading);
        horizontalDesc = v.findViewById(R.id.h_desc);
        verticalLayout = v.findViewById(R.id.vertical_layout);
        verticalPart = v.findViewById(R.id.v_part_picture);
        verticalLoading = v.findViewById(R.id.v_part_loading);
        verticalDesc = v.findViewById(R.id.v_desc);
        setCustomView(v);

        setTitle(R.string.vids_select_part_image);
        setCloseButtonVisible(false);
        setCanceledOnTouchOutside(true);
        setPositiveButton(R.string.vids_common_confirm, new ConfirmClickListener(this));
        setNegativeButton(R.string.vids_common_cancel, new CancelClickListener(this));
    }

    public CropPartView getActivePart() {
        return horizontal ? horizontalPart : verticalPart;
    }

    public final ProgressBar getActiveLoading() {
        return horizontal ? horizontalLoading : verticalLoading;
    }

    /**
     * Hides only the active set's progress bar. The other set's bar is left as it is.
     */
    public void hideLoading() {
        if (getActiveLoading() != null) {
            getActiveLoading().setVisibility(View.GONE);
        }
    }

    /**
     * The horizontal view takes only the path through setSrcPath. The vertical view also receives
     * partWidth and height through loadSource.
     */
    public void showPart(boolean horizontal, int partWidth, int height) {
        this.horizontal = horizontal;
        CropPartView active = this.horizontal ? horizontalPart : verticalPart;
        if (active != null) {
            if (horizontal) {
                active.setSrcPath(imagePath);
            } else {
                active.loadSource(imagePath, partWidth, height);
            }
        }
    }

    public PartSelectCallback getCallback() {
        return callback;
    }

    public interface PartSelectCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
