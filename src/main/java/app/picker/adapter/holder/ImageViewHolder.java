/*
 * Row holder for image items. It sizes the thumbnail to the given frame size and turns taps on the
 * thumbnail or the number badge into a toggle through its selection handler.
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

public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public MediaItem item;
    public ImageView thumbView;
    public TextView selectView;
    public MediaPickerAdapter.SelectionHandler selectionHandler;

    public ImageViewHolder(View view, FrameSize sizeConfig, MediaPickerAdapter.SelectionHandler handler)
    {
        super(view);
        selectionHandler = handler;
        thumbView = view.findViewById(R.id.picker_image_thumb);
        // Overwriting the layout params gives the thumbnail the configured width and height in
        // pixels, whatever the layout file says.
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = sizeConfig.width;
        params.height = sizeConfig.height;
        thumbView.setLayoutParams(params);
        selectView = view.findViewById(R.id.picker_image_select);
        thumbView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Acts on the item bound most recently; the adapter redraws every row when the toggle
        // succeeds.
        if (view == selectView || view == thumbView){
            selectionHandler.toggle(item);
        }
    }
}
