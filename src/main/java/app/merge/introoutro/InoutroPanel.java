/*
 * Keeps the intro or outro choices as an Item list shown in a four-column grid, with a centred
 * ProgressBar over it for loading. buildItems rebuilds the list whenever templates arrive, while
 * applyPicture inserts or updates the single picked-picture entry in place. Selections asked for
 * from outside go through pending fields and a posted UpdateRunnable. The static has…/apply…
 * helpers read and apply each pending value without calling the PanelCallback. Highlighting
 * compares every bound Item with selectedItem by reference, so it depends on the same Item object
 * staying in the list.
 */
package app.merge.introoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.storage.task.ThreadUtils;
import app.merge.inoutro.template.Template;

import com.bumptech.glide.Glide;
import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the intro/outro tool: a grid whose first entry clears the edge clip, the second
 * adds an own picture (picker, then PartSelectDialog), followed by the picked picture and the
 * templates. A pick goes to the PanelCallback; selections asked for before the grid is filled
 * wait as pending values until UpdateRunnable applies them.
 */
public class InoutroPanel extends FrameLayout {

    /**
     * Kept for the part dialog and for the Glide loads in the adapter.
     */
    public Context context;
    /** 0 intro, 1 outro. */
    public int mode;
    public int requestCode;
    /**
     * Chooses the template preview image (vertical or horizontal URL) and the part dialog's
     * orientation; true until setOrientation says otherwise.
     */
    public boolean portrait = true;
    public PanelCallback callback;
    /**
     * Replaced, not copied, by setTemplateInfoList; null leaves only the fixed entries.
     */
    public List<Template> templates = new ArrayList<>();
    /**
     * Backs the adapter directly. After buildItems, index 0 is the clear entry and 1 the add
     * entry, which applyPicture relies on when it inserts at index 2.
     */
    public List<Item> items = new ArrayList<>();
    public RecyclerView preview;
    public ItemAdapter adapter;
    public ProgressBar loadingView;
    /**
     * The highlighted entry, or null; onBindViewHolder matches it by reference.
     */
    public Item selectedItem;
    /**
     * Pending values wait here until UpdateRunnable runs; a second request before then overwrites
     * the first.
     */
    public String pendingTemplate;
    public String pendingPicturePath;
    /**
     * hasPendingPicture tests this bitmap, not the path, so a path with a null bitmap is never
     * applied.
     */
    public Bitmap pendingPicture;
    public String pendingText;

    public InoutroPanel(Context context) {
        super(context);
        this.context = context;
        preview = new RecyclerView(context);
        // Four entries per row; each entry's height comes from a dimension resource in
        // onCreateViewHolder.
        preview.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new ItemAdapter();
        preview.setAdapter(adapter);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        // Hidden until setLoading(true, …).
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Adds the fixed clear and add entries at once, so the grid is never empty and the picture
        // index is 2 from the start.
        buildItems();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setOnSelectedListener(PanelCallback callback) {
        this.callback = callback;
    }

    public void setOrientation(boolean portrait) {
        this.portrait = portrait;
        // Rebinds every entry so template previews reload with the other image URL; the item list
        // itself is unchanged.
        adapter.notifyDataSetChanged();
    }

    public void setTemplateInfoList(List<Template> templates) {
        this.templates = templates;
        // Rebuilds from scratch, so template Items are new objects and a previously highlighted
        // template loses its highlight.
        buildItems();
    }

    /**
     * The clear entry, the add entry, a picked picture if there is one, then the templates.
     */
    public final void buildItems() {
        // The picked-picture entry is the one item carried over a rebuild; applyPicture only adds
        // one when none exists, so there is at most one.
        Item picture = null;
        for (Item item : items) {
            if (item.type == 2) {
                picture = item;
            }
        }
        items.clear();
        Item clear = new Item();
        clear.type = 1;
        clear.isClear = true;
        items.add(clear);
        Item add = new Item();
        add.type = 0;
        items.add(add);
        // Reusing the same object keeps its highlight, since selection is by reference.
        if (picture != null) {
            items.add(picture);
        }
        // A null template list gives just the two or three fixed entries.
        if (templates != null) {
            for (Template template : templates) {
                Item item = new Item();
                item.type = 1;
                item.templateName = template.templateName;
                item.template = template;
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the template of this name without telling the callback.
     */
    public void selectTemplate(String name) {
        pendingTemplate = name;
        // View.post runs the update later on the UI thread, after messages already queued, rather
        // than inside this call.
        post(new UpdateRunnable(this));
    }

    /**
     * Shows this picture as the picked one and selects it without telling the callback.
     */
    public void selectImage(String path, Bitmap bitmap) {
        pendingPicturePath = path;
        pendingPicture = bitmap;
        post(new UpdateRunnable(this));
    }

    /**
     * Opens the part dialog for a picked picture, horizontal for a landscape canvas, at the canvas
     * size.
     */
    public void setMediaPath(String itemName, String path, int width, int height) {
        PartSelectDialog dialog = new PartSelectDialog(context);
        dialog.horizontal = !portrait;
        dialog.imagePath = path;
        // The chosen part comes back through IntroOutroPictureCallback, which holds this panel,
        // the path and itemName.
        dialog.callback = new IntroOutroPictureCallback(this, path, itemName);
        dialog.show();
        // The crop view loads off the main thread; it waits for its own layout there.
        ThreadUtils.execute(() -> dialog.showPart(!portrait, width, height), dialog::hideLoading);
    }

    public void setLoading(boolean loading, boolean withText) {
        // The spinner shows while loading and the RecyclerView is disabled; false reverses both.
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        preview.setEnabled(!loading);
    }

    /**
     * Puts the picture into the grid's picture entry and selects it; notify passes it on to the
     * callback.
     */
    public static void applyPicture(InoutroPanel panel, String path, Bitmap bitmap, boolean notify) {
        // Looks for the existing picture entry first, so a second pick replaces its path and
        // bitmap instead of adding another.
        Item picture = null;
        for (Item item : panel.items) {
            if (item.type == 2) {
                picture = item;
            }
        }
        if (picture == null) {
            picture = new Item();
            picture.type = 2;
            // Index 2 places it right after the clear and add entries; this needs those two to be
            // present, as the constructor's buildItems ensures.
            panel.items.add(2, picture);
        }
        picture.picturePath = path;
        picture.bitmap = bitmap;
        panel.adapter.notifyDataSetChanged();
        updateSelection(panel, picture);
        // With notify, the callback gets the path and bitmap with fromSelect true; pending
        // applications pass false and stay silent.
        if (notify && panel.callback != null) {
            panel.callback.onImageSelected(path, bitmap, true);
        }
        // Ends the loading state whether or not the callback was told.
        panel.setLoading(false, false);
    }

    /**
     * Static accessors over the panel's fields, for code that holds the panel.
     */
    public static PanelCallback getCallback(InoutroPanel panel) {
        return panel.callback;
    }

    public static List<Item> getItems(InoutroPanel panel) {
        return panel.items;
    }

    public static RecyclerView getPreview(InoutroPanel panel) {
        return panel.preview;
    }

    public static RecyclerView.Adapter getAdapter(InoutroPanel panel) {
        return panel.adapter;
    }

    /**
     * A null item or the clear entry leaves nothing selected.
     */
    public static void updateSelection(InoutroPanel panel, Item item) {
        panel.selectedItem = item == null || item.isClear ? null : item;
        // Every holder is rebound so that both the old and the new highlight update.
        panel.adapter.notifyDataSetChanged();
    }

    /**
     * The edge clip's preview was closed: with refresh nothing stays selected in the grid, and
     * with notify the callback drops the clip.
     */
    public void onDelete(boolean refresh, boolean notify) {
        if (refresh) {
            updateSelection(this, null);
        }
        if (notify && callback != null) {
            callback.onClear();
        }
    }

    public static boolean hasPendingPicture(InoutroPanel panel) {
        return panel.pendingPicture != null;
    }

    public static void applyPendingPicture(InoutroPanel panel) {
        // notify is false, so a selection made from outside is shown but not echoed back to the
        // callback. The pending fields are cleared after applying, so a later runnable finds
        // nothing to do.
        applyPicture(panel, panel.pendingPicturePath, panel.pendingPicture, false);
        panel.pendingPicture = null;
        panel.pendingPicturePath = null;
    }

    public static boolean hasPendingTemplate(InoutroPanel panel) {
        return panel.pendingTemplate != null;
    }

    public static void applyPendingTemplate(InoutroPanel panel) {
        // Must only run while hasPendingTemplate is true, since equals is called on
        // pendingTemplate. The first entry with that name wins; with no match the selection stays
        // as it was and the request is dropped.
        for (Item item : panel.items) {
            // isClear excludes the clear entry, which shares type 1 with the templates.
            if (!item.isClear && item.type == 1 && panel.pendingTemplate.equals(item.templateName)) {
                updateSelection(panel, item);
                break;
            }
        }
        panel.pendingTemplate = null;
    }

    public static boolean hasPendingText(InoutroPanel panel) {
        return panel.pendingText != null;
    }

    /**
     * The pending text names the entry to select, a template name or a picture path.
     */
    public static void applyPendingText(InoutroPanel panel) {
        // Same precondition as applyPendingTemplate. The clear and add entries have neither a name
        // nor a path, so they never match. The first match wins, and no match only drops the
        // request.
        for (Item item : panel.items) {
            if (panel.pendingText.equals(item.templateName) || panel.pendingText.equals(item.picturePath)) {
                updateSelection(panel, item);
                break;
            }
        }
        panel.pendingText = null;
    }

    public static void refreshState(InoutroPanel panel) {
        // Hides the spinner, re-enables the grid and rebinds all entries.
        panel.setLoading(false, false);
        panel.adapter.notifyDataSetChanged();
    }

    public interface PanelCallback {
        void onTemplateSelected(String name, boolean fromSelect);

        /**
         * applyPicture passes true for fromSelect.
         */
        void onImageSelected(String source, Bitmap bitmap, boolean fromSelect);

        void onAddRequested();

        void onClear();
    }

    /**
     * type 0 is the add entry, 1 a template (or, with isClear, the clear entry), 2 a picked
     * picture.
     */
    public static class Item {
        public int type;
        public boolean isClear;
        public String templateName;
        public Template template;
        public String picturePath;
        public Bitmap bitmap;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final InoutroPanel panel;
        public final ImageView imageView;
        public final TextView textView;
        public Item item;
        /**
         * -1 means no position recorded; clearItem resets only this, not item.
         */
        public int position = -1;

        public ItemHolder(View itemView, InoutroPanel panel) {
            super(itemView);
            this.panel = panel;
            // Child 0 and child 1 of the entry view, matching the order in which
            // onCreateViewHolder adds them.
            imageView = (ImageView) ((ViewGroup) itemView).getChildAt(0);
            textView = (TextView) ((ViewGroup) itemView).getChildAt(1);
            itemView.setOnClickListener(new ItemClickListener(this, panel));
        }

        public static Item getItem(ItemHolder holder) {
            return holder.item;
        }

        public static void setItem(ItemHolder holder, Item item) {
            holder.item = item;
        }

        public static void clearItem(ItemHolder holder) {
            holder.position = -1;
        }

        public static void setPosition(ItemHolder holder, int position) {
            holder.position = position;
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Entries fill their grid column's width and take a fixed height from this dimension.
            int size = getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height);
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView imageView = new ImageView(parent.getContext());
            // CENTER_CROP fills the entry whatever the image's aspect, cutting off what overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView textView = new TextView(parent.getContext());
            // The text sits centred over the image; only the clear entry uses it.
            itemView.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new ItemHolder(itemView, InoutroPanel.this);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Item item = items.get(position);
            holder.item = item;
            holder.itemView.setSelected(item == selectedItem);
            // Holders are recycled, so text and image are cleared before each bind; otherwise a
            // template image or the cancel text would carry over to another entry.
            holder.textView.setText(null);
            holder.imageView.setImageDrawable(null);
            // isClear is tested before type because the clear entry also has type 1.
            if (item.isClear) {
                holder.textView.setText(R.string.vids_common_cancel);
            } else if (item.type == 0) {
                holder.imageView.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
            } else if (item.type == 2) {
                // Shows the bitmap held in the item; a null bitmap leaves the image empty.
                holder.imageView.setImageBitmap(item.bitmap);
            } else if (item.template != null) {
                // Templates load their vertical preview in portrait and the horizontal one
                // otherwise; a type 1 entry without a Template shows nothing.
                Glide.with(context).load(portrait ? item.template.vImageUrl : item.template.hImageUrl)
                        .into(holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
