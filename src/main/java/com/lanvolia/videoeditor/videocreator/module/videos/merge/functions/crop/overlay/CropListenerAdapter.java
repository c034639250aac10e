package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.overlay;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropImageView;

/**
 * The overlay's listener: hands each move and resize step on to the crop view's listener, when
 * one is set.
 */
public class CropListenerAdapter {

    public final CropImageView view;

    public CropListenerAdapter(CropImageView view) {
        this.view = view;
    }

    public void onCropMove(float dx, float dy) {
        if (CropImageView.getListener(view) != null) {
            CropImageView.getListener(view).onCropMoving(dx, dy);
        }
    }

    public void onCropResize(float dx, float dy) {
        if (CropImageView.getListener(view) != null) {
            CropImageView.getListener(view).onCropScaling(dx, dy);
        }
    }
}
