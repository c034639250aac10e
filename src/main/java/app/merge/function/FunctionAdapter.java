/*
 * Gives a RecyclerView one of three fixed lists of function items, picked by mediaType: "video",
 * "image" or "intro". Any other value, null included, shows no items. onBindViewHolder reads an
 * Integer "id", a drawable "icon", a string-resource "title" and a Boolean "new_func_enable" from
 * each map, plus an optional NewFunctionId under "new_func_id" that ties the item to a notice kept
 * in EditPrefs. A red dot shows while that notice is pending. A click clears the notice, rebinds
 * the row, then reports the item's id, position and view to the OnFunctionClickListener.
 */
package app.merge.function;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.edit.prefs.EditPrefs;

/**
 * This is a raw RecyclerView.Adapter, so holders arrive as ViewHolder and are cast;
 * onCreateViewHolder only ever builds FunctionViewHolder.
 */
public class FunctionAdapter extends RecyclerView.Adapter {

    /**
     * Fixed at construction. List order is display order, so an adapter position is an index into
     * the list that getCurrentList picks.
     */
    public final List<Map<String, Object>> videoFunctions
            ,imageFunctions
            ,introFunctions;
    /**
     * Selects the list. Assigning it does not by itself notify the RecyclerView of a change.
     */
    public String mediaType;
    /**
     * May be null, in which case clicks only clear notices.
     */
    public OnFunctionClickListener listener;

    /**
     * An inner class rather than a static one, so onClick can reach listener and notifyItemChanged
     * on the adapter that owns it.
     */
    class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The item last bound to this holder. It is null before the first bind, and clicks are
         * ignored until then.
         */
        public Map<String, Object> itemData;
        public ImageView iconView;
        public TextView nameView;
        public View redDotView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.merge_function_icon);
            nameView = itemView.findViewById(R.id.merge_function_name);
            redDotView = itemView.findViewById(R.id.merge_function_red_dot);
        }

        @Override
        public void onClick(View v) {
            if (itemData == null) {
                return;
            }
            // Read once, so the rebind and the listener get the same value; it is
            // RecyclerView.NO_POSITION while the row has no adapter position, and it is passed on
            // as is.
            int position = getAdapterPosition();
            if (itemData.containsKey("new_func_id")) {
                NewFunctionId nfid = (NewFunctionId) itemData.get("new_func_id");
                if (nfid != null) {
                    // Clearing before notifyItemChanged means the rebind reads hasNotice as false
                    // and hides the dot.
                    EditPrefs.getInstance(VidsMakerApplication.appContext).clearNotice(nfid);
                    FunctionAdapter.this.notifyItemChanged(position);
                }
            }
            if (listener != null) {
                // Unboxes the item's "id", so the map must hold an Integer under that key.
                int id = (Integer) itemData.get("id");
                listener.onFunctionClick(id, position, itemView);
            }
        }

    }

    public FunctionAdapter(OnFunctionClickListener listener) {
        // Twelve entries. An id keeps the same icon and title in every list it appears in; for
        // example, 1005 is the crop entry in both the video and image lists.
        videoFunctions = new ArrayList<Map<String, Object>>() {{
            add(new HashMap<String, Object>(3) {
                {
                    // This first entry fills its keys with put directly; the others pass the same
                    // key and value pairs to CommonUtils.putThree.
                    put("id", 1000);
                    put("icon", R.drawable.vids_edit_video_trim_selector);
                    put("title", R.string.vids_common_trim);
                    // Unboxed in onBindViewHolder to enable the row. Every entry in all three
                    // lists sets true.
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1005, this, "id", R.drawable.vids_edit_video_crop_selector, "icon", R.string.vids_common_crop, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1002, this, "id", R.drawable.vids_edit_video_add_music_selector, "icon", R.string.vids_add_music, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1003, this, "id", R.drawable.vids_edit_video_add_caption_selector, "icon", R.string.vids_add_subtitle, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1015, this, "id", R.drawable.vids_edit_video_reverse_selector, "icon", R.string.vids_common_reverse, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1012, this, "id", R.drawable.vids_edit_video_mosaic_selector, "icon", R.string.vids_common_mosaic, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1014, this, "id", R.drawable.vids_edit_video_filter_selector, "icon", R.string.vids_common_video_filter, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1009, this, "id", R.drawable.vids_edit_video_add_picture_selector, "icon", R.string.vids_add_image, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1007, this, "id", R.drawable.vids_edit_video_speed_selector, "icon", R.string.vids_edit_speed, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1004, this, "id", R.drawable.vids_edit_video_canvas_and_background_selector, "icon", R.string.vids_common_canvas_and_background, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1006, this, "id", R.drawable.vids_edit_video_rotate_selector, "icon", R.string.vids_common_rotate, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1011, this, "id", R.drawable.vids_edit_video_split_selector, "icon", R.string.vids_common_split, "title");
                    put("new_func_enable", true);
                }
            });
        }};
        // Nine entries. It starts with the duration entry 1010 and leaves out trim, reverse, speed
        // and split (1000, 1015, 1007, 1011), keeping the rest in video order.
        imageFunctions = new ArrayList<Map<String, Object>>() {{
            add(new HashMap<String, Object>(1) {
                {
                    CommonUtils.putThree(1010, this, "id", R.drawable.vids_edit_media_duration_selector, "icon", R.string.vids_common_duration, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1005, this, "id", R.drawable.vids_edit_video_crop_selector, "icon", R.string.vids_common_crop, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1002, this, "id", R.drawable.vids_edit_video_add_music_selector, "icon", R.string.vids_add_music, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1003, this, "id", R.drawable.vids_edit_video_add_caption_selector, "icon", R.string.vids_add_subtitle, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1012, this, "id", R.drawable.vids_edit_video_mosaic_selector, "icon", R.string.vids_common_mosaic, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1014, this, "id", R.drawable.vids_edit_video_filter_selector, "icon", R.string.vids_common_video_filter, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1009, this, "id", R.drawable.vids_edit_video_add_picture_selector, "icon", R.string.vids_add_image, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1004, this, "id", R.drawable.vids_edit_video_canvas_and_background_selector, "icon", R.string.vids_common_canvas_and_background, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(3) {
                {
                    CommonUtils.putThree(1006, this, "id", R.drawable.vids_edit_video_rotate_selector, "icon", R.string.vids_common_rotate, "title");
                    put("new_func_enable", true);
                }
            });
        }};
        // Four entries: duration, music, subtitle and image, with ids 1010, 1002, 1003 and 1009.
        introFunctions = new ArrayList<Map<String, Object>>() {{
            add(new HashMap<String, Object>(5) {
                {
                    put("id", 1010);
                    put("icon", R.drawable.vids_edit_media_duration_selector);
                    put("title", R.string.vids_common_duration);
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(5) {
                {
                    CommonUtils.putThree(1002, this, "id", R.drawable.vids_edit_video_add_music_selector, "icon", R.string.vids_add_music, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(5) {
                {
                    CommonUtils.putThree(1003, this, "id", R.drawable.vids_edit_video_add_caption_selector, "icon", R.string.vids_add_subtitle, "title");
                    put("new_func_enable", true);
                }
            });
            add(new HashMap<String, Object>(5) {
                {
                    CommonUtils.putThree(1009, this, "id", R.drawable.vids_edit_video_add_picture_selector, "icon", R.string.vids_add_image, "title");
                    put("new_func_enable", true);
                }
            });
        }};
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only FunctionViewHolder.
        FunctionAdapter.FunctionViewHolder fh = (FunctionAdapter.FunctionViewHolder) holder;
        List<Map<String, Object>> currentList = getCurrentList();
        // Reached only with no list for mediaType, and getItemCount then reports 0.
        if (currentList == null) {
            return;
        }
        Map<String, Object> item = currentList.get(position);
        // Set first, so the shared click listener acts on this item after the holder is recycled.
        fh.itemData = item;
        // Resource ids are stored boxed; the casts unbox them for the view setters.
        fh.iconView.setImageResource((Integer) item.get("icon"));
        fh.nameView.setText((Integer) item.get("title"));
        // The dot stays hidden unless the item carries a NewFunctionId whose notice EditPrefs
        // still reports as pending.
        boolean showRed = false;
        if (item.containsKey("new_func_id")){
            NewFunctionId nfid = (NewFunctionId) item.get("new_func_id");
            if (nfid != null) {
                showRed = EditPrefs.getInstance(VidsMakerApplication.appContext).hasNotice(nfid);
            }
        }
        fh.redDotView.setVisibility(showRed ? View.VISIBLE : View.GONE);
        // Set again on each bind; the holder reads itemData at click time, so it always acts on
        // the current row.
        fh.itemView.setOnClickListener(fh);
        boolean enabled = (boolean) item.get("new_func_enable");
        // A disabled itemView does not deliver touch clicks, so onClick is not reached for that
        // row.
        fh.itemView.setEnabled(enabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vids_merge_function_item, parent, false);
        RecyclerView.ViewHolder holder = new FunctionAdapter.FunctionViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        List<Map<String, Object>> currentList = getCurrentList();
        return currentList == null ? 0 : currentList.size();
    }

    /**
     * id is the item's "id" value, pos its adapter position and v the row's view.
     */
    public interface OnFunctionClickListener {
        public void onFunctionClick(int id, int pos, View v);
    }

    /**
     * Compares the literal with equals, so a null mediaType does not throw and yields null.
     */
    public final List<Map<String, Object>> getCurrentList() {
        List<Map<String, Object>> currentList = null;
        if ("video".equals(mediaType)) {
            currentList = videoFunctions;
        } else if ("image".equals(mediaType)) {
            currentList = imageFunctions;
        } else if ("intro".equals(mediaType)) {
            currentList = introFunctions;
        }
        return currentList;
    }

}
