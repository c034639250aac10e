package app.merge.mosaic;

import android.support.design.widget.TabLayout;

public class TabSwitchListener implements TabLayout.OnTabSelectedListener {
    private final MosaicEditorView owner;

    public TabSwitchListener(MosaicEditorView editorView) {
        this.owner = editorView;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // When the position is 0 the duration panel is shown, and any other value shows the texture panel.
        if (tab.getPosition() == 0) {
            MosaicEditorView.showDurationPanel(owner);
        } else {
            MosaicEditorView.showTexturePanel(owner);
        }
    }
}
