/*
 * Gives every grid cell the same margin on all four sides, read from a dimension resource.
 */
package app.picker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

public class PickerItemDecoration extends RecyclerView.ItemDecoration
{
    public final NewMediaPickerActivity activity;
    public PickerItemDecoration(NewMediaPickerActivity activity){super(); this.activity=activity;}
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Because each cell gets this margin on every side, neighbouring cells end up twice this
        // distance apart.
        int addons = activity.getResources().getDimensionPixelSize(R.dimen.vids_picture_list_image_margin);
        outRect.set(addons,addons,addons,addons);
    }
}
