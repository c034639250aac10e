/*
 * Backs a list of audio folders in which each row shows the folder's cover loaded through Glide
 * from folder.path, its name, and a count label chosen by the number of items. Rows are inflated
 * once and reused through a view holder stored in the view's tag. The adapter reads the list
 * passed to its constructor by reference. The label and placeholder resource ids come from the
 * caller and are read through static accessors.
 */
package app.music.ui.directory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.media.model.MediaFolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频目录列表的适配器。
 */
public class AudioDirectoryAdapter extends BaseAdapter {

    public Context context;

    /**
     * MediaFolder 数据集合
     */
    public List<MediaFolder> directories = new ArrayList<>();

    /**
     * String resource with a count format argument, used when a folder holds zero or one entries.
     */
    public int singleLabelRes;

    /**
     * String resource with a count format argument, used when a folder holds more than one entry.
     */
    public int pluralLabelRes;

    /**
     * Drawable shown while a cover loads.
     */
    public int placeholderRes;

    /**
     * @param context Context.
     */
    public AudioDirectoryAdapter(Context context, List<MediaFolder> directories, int singleLabelRes,
                               int pluralLabelRes, int placeholderRes) {
        this.directories = directories;
        this.context = context;
        this.singleLabelRes = singleLabelRes;
        this.pluralLabelRes = pluralLabelRes;
        this.placeholderRes = placeholderRes;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int position) {
        return directories.get(position);
    }

    /**
     * Example: with both values present the id is bucketId.hashCode() * 31 + name.hashCode(); with
     * only one present it is that value's hash; with neither it is 0.
     */
    @Override
    public long getItemId(int position) {
        final MediaFolder directory = directories.get(position);
        return TextUtils.isEmpty(directory.bucketId)
                ? (TextUtils.isEmpty(directory.name) ? 0 : directory.name.hashCode())
                : (TextUtils.isEmpty(directory.name) ? directory.bucketId.hashCode()
                        : directory.bucketId.hashCode() * 31 + directory.name.hashCode());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder;
        // The holder is kept in the tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_edit_bgm_picker_item_directory, parent, false);
            holder = new DirectoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }
        final MediaFolder folder = directories.get(position);

        // 页面已结束或销毁时不再加载图片
        Context context = getContext(this);
        boolean acceptable;
        if (context == null) {
            acceptable = false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            acceptable = !activity.isFinishing() && !activity.isDestroyed();
        } else {
            acceptable = true;
        }
        // When the context is not acceptable, the row is returned without binding its cover, name
        // or count.
        if (acceptable) {
            RequestBuilder<Drawable> request = Glide.with(getContext(this))
                    .load(folder.path);
            request.placeholder(getPlaceholderRes(this));
            request.thumbnail(0.1F) // show a 10% size thumbnail first
                    .into(holder.coverView);
            holder.nameView.setText(folder.name);
            int count = 0;
            if (folder.items != null){
                count = folder.items.size();
            }
            // Example: 3 items use the plural label, while 1 or 0 items use the single label; the
            // count is passed as the format argument.
            if (count > 1) {
                holder.countView.setText(holder.countView.getContext().getString(getPluralLabelRes(this), count));
            } else {
                holder.countView.setText(holder.countView.getContext().getString(getSingleLabelRes(this), count));
            }

        }
        return convertView;
    }

    /**
     * Caches the cover, name and count views of one row.
     */
    private class DirectoryViewHolder {

        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public DirectoryViewHolder(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.iv_dir_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_dir_name);
            countView = (TextView) itemView.findViewById(R.id.tv_dir_count);
        }
    }

    /**
     * getView reads the adapter's fields through these static accessors.
     */
    public static Context getContext(AudioDirectoryAdapter adp){
        return adp.context;
    }

    public static int getPlaceholderRes(AudioDirectoryAdapter adp){
        return adp.placeholderRes;
    }

    public static int getSingleLabelRes(AudioDirectoryAdapter adp){
        return adp.singleLabelRes;
    }

    public static int getPluralLabelRes(AudioDirectoryAdapter adp){
        return adp.pluralLabelRes;
    }
}
