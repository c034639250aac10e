/*
 * Dialog that shows a picture in a crop view so the user can take part of it; confirm passes that
 * part to PartPictureCallback and cancel just closes. The caller sets sourcePath and then calls
 * applySourcePath to load the picture, and can change the message text and hide the loading bar
 * while it waits.
 */
package app.merge.background.ui;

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

/**选择局部图片作为背景 */
public class PartPictureDialog extends CustomDialog {
    public CropPartView pictureView;
    /**
     * Receives the part bitmap on confirm; when null, confirm only dismisses.
     */
    public PartPictureCallback callback;
    public TextView messageView2;
    public ProgressBar loadingBar;
    public String sourcePath;

    public PartPictureDialog(Context context){
        super(context);
        View contentView=LayoutInflater.from(context).inflate(R.layout.vids_select_part_picture_dialog_layout,null);
        // Layout params -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the content
        // view.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
        pictureView=contentView.findViewById(R.id.vids_part_picture);
        loadingBar=contentView.findViewById(R.id.vids_part_loading);
        messageView2 = contentView.findViewById(R.id.vids_part_msg);
        setCustomView(contentView);
        setTitle(R.string.vids_select_part_image);
        setCloseButtonVisible(false);
        setWidth(-2);
        setCanceledOnTouchOutside(true);
        setPositiveButton(R.string.vids_common_confirm,new PartConfirmListener(this));
        setNegativeButton(R.string.vids_common_cancel,new PartCancelListener(this));
    }

    public static PartPictureCallback getCallback(PartPictureDialog dialog) {
        return dialog.callback;
    }

    public static CropPartView getPictureView(PartPictureDialog dialog) {
        return dialog.pictureView;
    }

    public interface PartPictureCallback {
        void onBitmapChosen(Bitmap bitmap);
    }

    public void applySourcePath() {
        pictureView.setSrcPath(sourcePath);
    }

    /**
     * Sends the message text to the layout's own message view; the base implementation is not
     * called.
     */
    @Override public void setMessage(String message){
        messageView2.setText(message);
    }

    public void hideLoading(){
        if (loadingBar!=null)
            loadingBar.setVisibility(View.GONE);
    }
}
