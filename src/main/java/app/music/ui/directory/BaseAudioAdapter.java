/*
 * Base RecyclerView adapter for audio lists that also implements MediaCallback, holding a folder
 * list and a layout mode that starts at 0.
 */
package app.music.ui.directory;

import android.support.v7.widget.RecyclerView;

import app.media.model.MediaFolder;

import media.callback.MediaCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAudioAdapter<VH extends RecyclerView.ViewHolder> 
        extends RecyclerView.Adapter<VH> implements MediaCallback {

    public int layoutMode = 0;

    public List<MediaFolder> items = new ArrayList<>();
    public BaseAudioAdapter()  {

    }
}
