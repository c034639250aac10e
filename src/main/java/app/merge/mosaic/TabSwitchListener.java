package app.merge.mosaic;

import android.support.design.widget.TabLayout;

public class TabSwitchListener implements TabLayout.c_2 {
    private final MosaicEditorView owner;

    public TabSwitchListener(MosaicEditorView editorView) {
        this.owner = editorView;
    }

    @Override
    public void a(TabLayout.f_2 tab) {

    }

    @Override
    public void b(TabLayout.f_2 tab) {

    }

    @Override
    public void c(TabLayout.f_2 tab) {
        // When d is 0 the duration panel is shown, and any other value shows the texture panel.
        if (tab.d == 0) {
            owner.showDurationPanel();
        } else {
            owner.showTexturePanel();
        }
    }
}
