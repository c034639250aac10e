/*
 * Handles a tap in the folder drop-down. It closes the popup and shows the tapped folder's name in
 * the selector and the title, then redraws the song list for that folder and reports the
 * selection.
 */
package media.picker;

import app.media.bytes.MediaUtils;

import android.view.View;
import android.widget.AdapterView;

import app.media.model.MediaFolder;

/**
 * 多专辑点击切换回调
 */
public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    public final LocalMusicFragment fragment;
    public FolderItemClickListener(LocalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalMusicFragment.getFolderPopup(fragment).dismiss();
        MediaFolder aFolder = fragment.folders.get(position);

        LocalMusicFragment.getFolderNameView(fragment).setText(aFolder.name);
        LocalMusicFragment.setSelectedName(fragment, aFolder.name);
        fragment.updateTitle();

        // The tapped row index is both the index into fragment.folders and the adapter's
        // layoutMode, so the drop-down must list that same list in the same order.
        LocalMusicFragment.getAdapter(fragment).layoutMode = position;
        LocalMusicFragment.getAdapter(fragment).notifyDataSetChanged();
        MediaUtils.analytics.reportVideoLabel("video_select", null);
    }
}
