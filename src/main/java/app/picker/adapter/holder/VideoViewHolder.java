/*
 * Row holder for type-2 items. It finds the thumbnail, badge, duration and name views, sizes the
 * thumbnail to the given frame size, and turns taps on the thumbnail or badge into a toggle.
 */
package app.picker.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.picker.adapter.MediaPickerAdapter;
import media.model.MediaItem;
import app.media.codec.FrameSize;

import com.lanvolia.videoeditor.videocreator.R;

public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public MediaItem item;
    public ImageView thumbView;
    public MediaPickerAdapter.SelectionHandler selectionHandler;
    public TextView selectView;
    public TextView durationView;
    public TextView nameView;

    public VideoViewHolder(View view, FrameSize sizeConfig, MediaPickerAdapter.SelectionHandler handler)
    {
        super(view);
        selectionHandler = handler;
        thumbView = view.findViewById(R.id.picker_video_thumb);
        // Overwriting the layout params gives the thumbnail the configured width and height in
        // pixels, whatever the layout file says.
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = sizeConfig.width;
        params.height = sizeConfig.height;
        thumbView.setLayoutParams(params);
        selectView = view.findViewById(R.id.picker_video_select);
        durationView = view.findViewById(R.id.picker_video_duration);
        nameView = view.findViewById(R.id.picker_video_name);
        thumbView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        // Acts on the item bound most recently, so recycling is handled. The toggle's result is
        // not used here; on success the adapter refreshes every row itself.
        if (view == selectView || view == thumbView){
            selectionHandler.toggle(item);
        }
    }
}
