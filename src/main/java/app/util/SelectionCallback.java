/*
 * When media items finish loading, passes the loaded list to VideoUtils.onVideoListUpdated. Along
 * with it go the flag arrays, item list, downstream listener and host activity captured at
 * construction. The arrays and list are held by reference, so the caller sees any changes made to
 * them.
 */
package app.util;

import java.util.ArrayList;

import media.model.MediaListener;

public final class SelectionCallback implements MediaListener {
    private final boolean[] flags;
    private final ArrayList items;
    private final boolean[] selected;
    private final MediaListener callback;
    private final android.support.v4.app.FragmentActivity host;

    public SelectionCallback(boolean[] flags, ArrayList items, boolean[] selected, MediaListener callback, android.support.v4.app.FragmentActivity host) {
        this.flags = flags;
        this.items = items;
        this.selected = selected;
        this.callback = callback;
        this.host = host;
    }

    @Override
    public final void onItemsLoaded(ArrayList list) {
        VideoUtils.onVideoListUpdated(flags, items, selected, callback, host, list);
    }
}
