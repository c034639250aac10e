package core.editor.app.main.module.video.merge.functions.crop.renderview;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropPartView;

/**
 * Posted to the UI thread by CropPartView while it loads a source: it asks for a new layout, and
 * onLayout then measures viewSize and wakes the waiting loader.
 */
public class ViewSizeUpdater implements Runnable {
    public final CropPartView view;

    public ViewSizeUpdater(CropPartView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
