/*
 * Handles picture choices for BgToolView: a tap in the picture strip loads that item's bitmap,
 * applies it as the current clip's background and may show the aspect warning, while openBgPicker
 * lets the user add a gallery picture to the strip. It reaches the view's state only through
 * BgToolView's static accessors, so bind must have run first.
 */
package app.merge.background.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.picker.MediaPickerBuilder;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.canvasandbackground.bgpicture.toolview.PicturesShowView;

public class BgToolListener implements PicturesShowView.OnSelectedListener {
    public final BgToolView owner;

    public void reportConfirmClick() {
        CommonUtils.reportEvent(
                "page", "merge_function_background_select_dialog",
                "btn", "confirm",
                "click"
        );
    }

    public void openBgPicker() {
        MediaPickerBuilder b = new MediaPickerBuilder(BgToolView.getContext(owner));
        b.dataType = 1;
        b.setFunction(4);
        b.setSingleSelect(true);
        // Only the first returned item is used; a null or empty result adds nothing.
        b.listener = items -> {
            if (items != null && !items.isEmpty()) {
                MediaItem item = items.get(0);
                String picPath = item.path;
                if(BgToolView.getPictureShowView(owner)!=null){
                    BgToolView.getPictureShowView(owner).addPicture(picPath);
                }
            }
        };
        b.start();
        Bundle b2=new Bundle();
        b2.putString("page", "merge_function_background_page");
        b2.putString("btn", "add");
        // The add click is reported right after the picker starts, whatever the user later picks.
        MediaUtils.reportEvent("click", b2);
    }

    public BgToolListener(BgToolView owner) {
        this.owner = owner;
    }

    @Override public void onPictureSelected(PicturesShowView showView,PicturesShowView.PictureItem item){
        if(item == null) return;
        Bitmap bitmap=BgToolView.loadBitmapFor(owner, item);
        BgToolView.applyBitmapFor(owner, bitmap, item);
        BgToolView.checkAspectFor(owner, BgToolView.getLayer(owner), BgToolView.getController(owner));
    }
}
