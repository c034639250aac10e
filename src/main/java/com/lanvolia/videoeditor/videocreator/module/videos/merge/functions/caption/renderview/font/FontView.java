/*
 * Shows every registered font as a sample label in a horizontally scrolling three-row grid and
 * lets the user pick one. The constructor sizes items from the screen width and a height resource
 * so that three columns and three rows fit. It then creates the rows, fills them through
 * rebuildFontViews and addFontItem, and places the table as the scroll view's only child.
 * Selection is shown by text colour: the first item starts selected, selectView moves the
 * highlight, and setSelectedTypeface finds a label by the font name stored in its tag. A click
 * highlights the label, builds a FontItem from that name and its asset path, and hands it to the
 * style listener reached through the font pick listener.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.font;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.BuildFlags;
import app.util.Logger;
import app.editor.timeline.CaptionColorPicker;
import subtitle.tool.style.AutoFitTextView;
import subtitle.tool.style.FontItem;
import app.editor.timeline.FontPickListener;
import typeface.FontRegistry;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.Map;

public class FontView extends HorizontalScrollView implements View.OnClickListener {

    public Context context;

    public int screenWidth;//屏幕宽度
    public int scrollViewHeight; // 字体列表高度

    public int imageTopMargin;
    public int imageLeftMargin;
    public int fontViewTopPadding;
    public int fontViewLeftPadding;

    public int fontItemWidth;
    public int fontItemHeight;
    /**
     * Text colour of the selected label; normalColor is used for all the other labels.
     */
    public int selectedColor;
    public int normalColor;
    /**
     * The highlighted label. It is the first item added by the latest rebuild and stays null while
     * there are no items.
     */
    public TextView selectedView;
    /**
     * Also decides which row the next item goes into.
     */
    public int itemCount; // 统计项目数量

    public OnFontPickListener fontPickListener;

    /**
     * Maps a font name to its asset path; a name must be a key here to get a label.
     */
    public Map<String, String> typefaceMap;

    public TableLayout tableLayout;

    public TableRow row0;

    public TableRow row1;

    public TableRow row2;

    public FontView(Context context) {
        this(context, null, 0);
    }

    public FontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenWidth = MediaUtils.getScreenWidth(context);
        scrollViewHeight = getResources().getDimensionPixelOffset(R.dimen.vids_caption_scroll_view_height); // 字库列表控件高度

        imageTopMargin = getResources().getDimensionPixelOffset(R.dimen.vids_caption_typeface_margin_top);
        imageLeftMargin = getResources().getDimensionPixelOffset(R.dimen.vids_caption_typeface_margin_left);
        fontViewTopPadding = getResources().getDimensionPixelOffset(R.dimen.vids_caption_fontview_padding_top);
        fontViewLeftPadding = getResources().getDimensionPixelOffset(R.dimen.vids_caption_fontview_padding_left);
        // Each item has a left and right margin, so three items use six margins. For example, a
        // 1080 px screen with padding 30 and margin 10 gives (1080 - 60 - 60) / 3 = 320 px per
        // item.
        fontItemWidth = (screenWidth - fontViewLeftPadding * 2 - imageLeftMargin * 6) / 3; // 字体item宽度
        fontItemHeight = (scrollViewHeight - fontViewTopPadding * 2 - imageTopMargin * 6) / 3; // 字体item高度

        Logger.debug("fontview", "mScreenWidth=" + screenWidth + "mFontViewHeight=" + scrollViewHeight);
        Logger.debug("fontview", "mImageTopMargin=" + imageTopMargin + "mImageLeftMargin=" + imageLeftMargin);
        Logger.debug("fontview", "mFontViewTopPadding=" + fontViewTopPadding + "mFontViewLeftPadding=" + fontViewLeftPadding);
        Logger.debug("fontview", "mFontItemWidth=" + fontItemWidth + "mFontItemHeight=" + fontItemHeight);

        this.context = context;
        selectedColor = getResources().getColor(R.color.colorAccent);
        normalColor = getResources().getColor(R.color.vids_white);

        FontRegistry.getInstance();
        typefaceMap = FontRegistry.getInstance().getTypefaceMap();

        tableLayout = new TableLayout(this.context);
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        tableLayout.setLayoutParams(tableLayoutParams);

        // The rows must exist before rebuildFontViews, which clears and fills them.
        row0 = new TableRow(this.context);
        row1 = new TableRow(this.context);
        row2 = new TableRow(this.context);

        /** build font views */
        rebuildFontViews();

        tableLayout.addView(row0);
        tableLayout.addView(row1);
        tableLayout.addView(row2);

        // A HorizontalScrollView may host only one direct child, so anything present is removed
        // before the table is added.
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        this.addView(tableLayout);

        // Hidden when no font could be added; addFontItem makes the view visible again once an
        // item exists.
        if (itemCount == 0) {
            setVisibility(INVISIBLE);
        }
    }

    public void setCaptionPickerVisibility(boolean visible)
    {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * findTextView 根据字体名称在指定TableRow中查找其TextView
     * @param row TableRow
     * @param fontName String
     * @return TextView or null Not found
     */
    public final TextView findTextView(TableRow row, String fontName) {
        // Children are cast to TextView, and fontName must not be null because equals is called on
        // it. The first label whose tag matches is returned.
        if (row != null) {
            for (int i=0; i<row.getChildCount(); i++) {
                TextView v = (TextView) row.getChildAt(i);
                Object tag = v.getTag(R.id.font_typeface_image_view_id);
                if (fontName.equals(tag))
                    return v;
            }
        }
        return null;
    }

    /**
     * Searches the three rows in order. The do/while(false) block lets each hit break out early,
     * and a miss or an empty name falls through to the current selection.
     */
    public void setSelectedTypeface(String typefaceName) {
        TextView v = null;
        if (!TextUtils.isEmpty(typefaceName)) {
            do {
                /** row1 */
                v = findTextView(row0, typefaceName);
                if (v != null) break;
                /** row2 */
                v = findTextView(row1, typefaceName);
                if (v != null) break;
                /** row3 */
                v = findTextView(row2, typefaceName);
                if (v != null) break;

                /** Not found, keep the current selection */
                v = selectedView;

            } while(false);
        } else {
            /** no typeface given, keep the current selection */
            v = selectedView;
        }
        // Passing the current selection back in leaves the highlight unchanged, because selectView
        // ignores the view that is already selected.
        selectView(v);
    }

    /**
     * rebuild Font Views
     */
    public final synchronized void rebuildFontViews()
    {
        // Resetting the count and clearing the rows lets a rebuild run without duplicating labels;
        // the first item of the new list becomes selected again.
        itemCount = 0;

        row0.removeAllViews();
        row1.removeAllViews();
        row2.removeAllViews();

        for (int i = 0; i < FontRegistry.TYPEFACE_NAMES.length; i++)
        {
            addFontItem(FontRegistry.TYPEFACE_NAMES[i], FontRegistry.FONT_SIZES[i]);
        }
    }

    /** add font item
     * @param name font name
     * @param textSize font size
     */
    public final synchronized void addFontItem(String name, float textSize)
    {
        try
        {
            // A missing or empty path, or an asset that fails to load, leaves typeface null while
            // still adding the label.
            String path = typefaceMap.get(name);
            Typeface typeface = null;
            if (!TextUtils.isEmpty(path))
            {
                try
                {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                }
                catch (Exception e)
                {
                    /** ignore */
                }
            }

            Logger.debug("fontview", "name= " + name + " textSize=" + textSize);

            // Membership alone decides whether a label is added, even when the stored path is
            // empty.
            if (typefaceMap.containsKey(name)) {
                AutoFitTextView textView = new AutoFitTextView(context);

                final TableRow.LayoutParams LayoutParams = new TableRow.LayoutParams(fontItemWidth, fontItemHeight);
                LayoutParams.setMargins(imageLeftMargin, imageTopMargin, imageLeftMargin, imageTopMargin);
                textView.setLayoutParams(LayoutParams);
                textView.setSingleLine();
                textView.setIncludeFontPadding(false);
                textView.setText(getResources().getString(R.string.app_name));
                textView.setTypeface(typeface);
                // The size is treated as dp and rounded to pixels: 14 at density 3.0 gives 42.5,
                // which truncates to 42.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * context.getResources().getDisplayMetrics().density + 0.5f));
                textView.setGravity(Gravity.CENTER);
                // The font name stored here is what findTextView matches and what onClick reads
                // back.
                textView.setTag(R.id.font_typeface_image_view_id, name);
                textView.setOnClickListener(this);

                if (itemCount == 0) {
                    selectedView = textView;
                    textView.setTextColor(selectedColor);
                } else {
                    textView.setTextColor(normalColor);
                }

                // Items go round-robin into the rows, so they fill each column top to bottom
                // before moving right. Item 4, for example, lands in row1 of the second column.
                if (itemCount % 3 == 0) {
                    row0.addView(textView);
                } else if (itemCount % 3 == 1) {
                    row1.addView(textView);
                } else if (itemCount % 3 == 2) {
                    row2.addView(textView);
                }

                itemCount++; // 统计数量
            }
        }
        catch (Exception ex)
        {
            // Failures are logged only in debug builds, and a failed item does not advance
            // itemCount.
            if (BuildFlags.debug)
            {
                Logger.debug("fontview", "" + ex);
            }
        }

        // Undoes the constructor's hiding once the first item has been added.
        if (this.getVisibility() == INVISIBLE && itemCount > 0)
        {
            this.setVisibility(VISIBLE);
        }
    }

    public FontItem getDefaultTypefaceWrapper()
    {
        // Returned with no fields set.
        FontItem typefaceWrapper = new FontItem();

        return typefaceWrapper;
    }

    public void setOnFontPickerClickListener(OnFontPickListener listener)
    {
        this.fontPickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing at all, not even moving the highlight.
        if (fontPickListener != null)
        {
            selectView(v);
            String name = (String) v.getTag(R.id.font_typeface_image_view_id);
            Typeface typeface = null;
            // Stays empty when the tag is missing or the name has no asset path.
            FontItem typefaceWrapper = new FontItem();
            if (name != null)
            {
                String path = typefaceMap.get(name);
                if (!TextUtils.isEmpty(path))
                {
                    // The typeface is loaded from assets again on each click rather than reused
                    // from the label.
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                    typefaceWrapper.typeface = typeface;
                    typefaceWrapper.name = name;

                    Logger.debug("fontview", "typeface= " + typeface
                            + "name= " + name + "path= " + path);
                }

            }
            MediaUtils.analytics
                    .logEvent("subtitle_font", null);

            // The listener must be a FontPickListener; the FontItem is passed to its picker's
            // listener.
            CaptionColorPicker.ColorPickerListener typefacePickListener =
                    ((FontPickListener) fontPickListener).picker.listener;
            if (typefacePickListener != null)
            {
                typefacePickListener.onStyleChanged(typefaceWrapper);
            }
        }
    }

    /**
     * selectView 设置设定的View为字体选中
     * @param view TextView
     */
    public final void selectView(View view) {
        // Nothing happens if nothing is selected yet or the view is already selected; otherwise
        // the old label turns normalColor and the new one, which must be a TextView, turns
        // selectedColor.
        if (selectedView != null && selectedView != view) {
            selectedView.setTextColor(normalColor);
            selectedView = (TextView) view;
            selectedView.setTextColor(selectedColor);
        }
    }

    public interface OnFontPickListener
    {

    }
}
