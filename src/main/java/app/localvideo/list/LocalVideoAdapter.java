/*
 * Binds a list of ClipWrapper entries to a RecyclerView, with one LocalVideoHolder per row
 * inflated from a single layout. The adapter keeps the caller's own list object, so the fragment
 * that owns it edits the list and then calls the notify methods. Every holder gets the same click
 * listener, which reads the adapter's context only when a click arrives.
 */
package app.localvideo.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.clip.list.LocalVideoHolder;
import app.clip.sort.ClipWrapper;
import app.media.model2.VideoInfo;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter {

    public Context context;
    public LayoutInflater inflater;
    public OnItemClickListener clickListener;
    public ArrayList<ClipWrapper> items;

    public LocalVideoAdapter(Context context, ArrayList<ClipWrapper> items) {
        // The listener is built before context is assigned, which works because it reads
        // adapter.context at click time, not here.
        this.clickListener = new VideoItemClickListener(this);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every entry type gets the same row layout.
        View contentView = inflater.inflate(R.layout.local_video_item, parent, false);
        LocalVideoHolder holder = new LocalVideoHolder(contentView);
        holder.listener = clickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LocalVideoHolder)holder).bindClip(items.get(position), position);
    }

    public interface OnItemClickListener {
        void onVideoClick(int position, VideoInfo video);
    }
}
