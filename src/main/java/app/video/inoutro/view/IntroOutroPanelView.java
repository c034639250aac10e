/*
 * Shows one intro or outro as a background image with text boxes laid over it, and can draw the
 * same layout into a bitmap. setIntroOutroInfo stores currentItem. A local item (empty
 * templateName) shows its own bitmap with no boxes. A template item loads its image through Glide
 * and posts RefreshPanelRunnable, which rebuilds the boxes with createEditViews once the view is
 * laid out. The static helpers mirror text edits and deletions by element name into the other
 * entries of templateInfoList, which the box listeners write through. onSizeChanged re-applies the
 * current item, and setPlayState toggles the editing controls during playback.
 */
package app.video.inoutro.view;

import app.media.bytes.MediaUtils;
import app.media.codec.ScaleType;
import app.editor.overlay.IntroOutroInfo;
import app.merge.inoutro.template.Template;
import app.merge.inoutro.template.TextElement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer.DisplayMode;

import typeface.FontRegistry;

import java.io.File;
import java.util.List;

public class IntroOutroPanelView extends FrameLayout implements View.OnClickListener {
    public ImageView introImage;

    public FrameLayout frameContainer;

    public ImageView deleteIcon;

    /**
     * The item last passed to setIntroOutroInfo. RefreshPanelRunnable compares against it to drop
     * stale posts, and renderToBitmap needs it to be set.
     */
    public IntroOutroInfo currentItem;

    /** 模板列表信息，用于在各模版间同步文本框状态 */
    public List<Template> templateInfoList;

    /** 模板视图监听器 */
    public TemplateViewListener listener;

    /**
     * Only deleteIcon is wired here. It hides the whole panel and then reports the close, which
     * the intro and outro listeners turn into a delete callback.
     */
    @Override
    public void onClick(View view) {
        if (view == deleteIcon) {
            setVisibility(View.GONE);
            if (listener != null) {
                listener.onPanelClosed(this);
            }
        }
    }

    /**
     * Callbacks raised by the panel and its boxes; the order values come from TextElement.order of
     * the box's element.
     */
    public interface TemplateViewListener {

        void onEditFocused(int order);

        void onPanelClosed(IntroOutroPanelView view);

        void onEditClosed(int order);
    }

    public void setOnTemplateViewListener(TemplateViewListener listener) {
        this.listener = listener;
    }

    public void setTemplateInfoList(List<Template> list) {
        this.templateInfoList = list;
    }

    /**
     * Only stored; it takes effect at the next setIntroOutroInfo or createEditViews and does not
     * restyle existing boxes.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
    }

    public IntroOutroPanelView(Context context) {
        super(context, null, 0);
        // The panel starts invisible and inflates its layout into itself; the three ids below must
        // exist in that layout.
        setVisibility(View.INVISIBLE);

        View.inflate(getContext(), R.layout.vids_video_edit_intro_outro_panel, this);

        introImage = (ImageView) findViewById(R.id.intro_outro_image);
        frameContainer = (FrameLayout) findViewById(R.id.intro_outro_frame_container);
        deleteIcon = (ImageView) findViewById(R.id.intro_outro_delete_icon);
        deleteIcon.setOnClickListener(this);
    }

    /**
     * 将当前项中各元素的删除状态同步到其他模版的同名元素。
     */
    public static void syncDeletedState(IntroOutroPanelView panel, IntroOutroInfo item) {
        // Without the shared template list there is nothing to mirror into.
        if (panel.templateInfoList == null) {
            return;
        }

        for (Template textTemplate : panel.templateInfoList) {
            // The template with the item's own name is skipped, so only other templates change.
            if (TextUtils.equals(textTemplate.templateName, item.templateName)) {
                continue;
            }

            if (item.hElementList != null && textTemplate.hElements != null) {
                for (TextElement sourceElement : item.hElementList) {
                    for (TextElement targetElement : textTemplate.hElements) {
                        if (TextUtils.equals(sourceElement.name, targetElement.name)) {
                            // Every same-named target takes the source flag, whether true or
                            // false, unlike markOtherClosed, which only ever sets true.
                            targetElement.isDeleted = sourceElement.isDeleted;
                        }
                    }
                }
            }

            if (item.vElementList != null && textTemplate.vElements != null) {
                for (TextElement sourceElement : item.vElementList) {
                    for (TextElement targetElement : textTemplate.vElements) {
                        if (TextUtils.equals(sourceElement.name, targetElement.name)) {
                            targetElement.isDeleted = sourceElement.isDeleted;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stays null until setDisplayMode is called. In that state neither mode branch runs, so the
     * delete icon and the boxes keep their inflated defaults.
     */
    public DisplayMode displayMode;

    public void setIntroOutroInfo(IntroOutroInfo item) {
        currentItem = item;
        if (TextUtils.isEmpty(item.templateName)) {
            // Clearing the Glide target cancels any pending template load that could otherwise
            // replace the local bitmap.
            Glide.with(getContext()).clear(introImage);

            Bitmap bitmap = item.localSelectedBitmap;
            // Local items carry no text boxes, so any boxes from a previous template are removed.
            frameContainer.removeAllViews();

            introImage.setImageBitmap(bitmap);
        } else {
            String imagePath = item.isVertical ? item.vTemplatePath : item.hTemplatePath;
            // The boxes are rebuilt in a posted runnable. createEditViews returns early at zero
            // size, and onSizeChanged re-applies the item once a size exists.
            Glide.with(getContext()).load(imagePath).into(introImage);

            // 替换方框内文字
            post(new RefreshPanelRunnable(this, item));
        }

        // EDITABLE shows the delete icon and READ_ONLY hides it; any other mode leaves it
        // unchanged.
        if (displayMode == DisplayMode.EDITABLE) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else if (displayMode == DisplayMode.READ_ONLY) {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fits a 1080x1920 (vertical) or 1920x1080 (horizontal) reference frame into the view, using
     * the smaller axis ratio and a floor of 6. For a horizontal view of 960x540, the ratio is 0.5,
     * so size 40 becomes 20 and size 10 becomes 6.
     */
    public final float computeTextScale(float sourceScale, boolean vertical) {
        float widthScale = getWidth() / (vertical ? 1080F : 1920F);
        float heightScale = getHeight() / (vertical ? 1920F : 1080F);
        float ratio = Math.min(widthScale, heightScale);
        return Math.max(6F, sourceScale * ratio);
    }

    /**
     * Draws currentItem into a new ARGB bitmap of the requested size. It returns null when no
     * background bitmap can be obtained.
     */
    public Bitmap renderToBitmap(int width, int height) {
        IntroOutroInfo item = currentItem;
        int templatePixel = width * height;
        Bitmap backgroundBitmap;
        boolean isLocal = TextUtils.isEmpty(item.templateName);
        if (isLocal) {
            backgroundBitmap = item.localSelectedBitmap;
        } else {
            String imagePath = item.isVertical ? item.vTemplatePath : item.hTemplatePath;
            // The template image is loaded with the output pixel count, for example 1920*1080 =
            // 2,073,600.
            backgroundBitmap = MediaUtils.loadBitmapSampled(imagePath, templatePixel);
        }
        if(backgroundBitmap == null){
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The rectangle from getScaledRect is stretched over the whole output area.
        android.graphics.Rect src = MediaUtils.getScaledRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), width, height, ScaleType.FIT_CENTER);
        canvas.drawBitmap(backgroundBitmap, src, new android.graphics.RectF(0, 0, width, height), null);

        // Local items get no text; only template items draw their elements.
        if (!isLocal) {
            boolean vertical = item.isVertical;
            // The element list for the chosen orientation must be non-null here.
            List<TextElement> elements = item.isVertical ? item.vElementList : item.hElementList;
            for (TextElement element : elements) {
                // Deleted elements are skipped, so closed boxes do not appear in the output.
                if (element.isDeleted) {
                    continue;
                }
                TextPaint textPaint = new TextPaint();
                // Text size follows the width and height passed in, with the same fit scale and
                // floor as computeTextScale.
                float ratio = Math.min(width / (vertical ? 1080F : 1920F), height / (vertical ? 1920F : 1080F));
                // The size also passes through dpToPx, so pixel size depends on screen density. At
                // 1920x1080 horizontal the ratio is 1, so size 24 becomes 24dp.
                textPaint.setTextSize(MediaUtils.dpToPx(getContext(), Math.max(6F, element.text.size * ratio)));
                // A malformed or null color falls back to white, as in createEditViews.
                try {
                    textPaint.setColor(Color.parseColor(element.text.color));
                } catch (Exception ex) {
                    textPaint.setColor(Color.WHITE);
                }
                // If the font cannot be loaded, the paint keeps its default typeface.
                Typeface tf = loadTypeface(element.fontName);
                if (tf != null) {
                    textPaint.setTypeface(tf);
                }
                TextElement.Frame frame = element.frame;
                Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
                // Maps 0 to left, 1 to center and 2 to right; any other value centers the text,
                // matching createEditViews.
                switch (element.text.gravity) {
                    case 0:
                        align = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case 1:
                        align = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case 2:
                        align = Layout.Alignment.ALIGN_OPPOSITE;
                        break;
                    default:
                        align = Layout.Alignment.ALIGN_CENTER;
                        break;
                }
                // Frame values are fractions of the output size. lineSpacing is used as a
                // multiplier, as in createEditViews.
                StaticLayout staticLayout = new StaticLayout(element.content, textPaint, (int) (width * frame.width), align, Math.max(1.0f, element.text.lineSpacing), 0f, false);
                canvas.save();
                // Frame left and top are fractions of the output size; save and restore keep each
                // translate from affecting the next element.
                canvas.translate((int) (width * frame.left), (int) (height * frame.top));
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }
        return result;
    }

    /**
     * Maps known element names to hint strings; any other name returns null, which leaves the box
     * without a hint.
     */
    public final String getHintForKey(String key) {
        if ("title".equals(key)) {
            return getResources().getString(R.string.vids_edit_video_title);
        } else if ("description".equals(key)) {
            return getResources().getString(R.string.vids_edit_description);
        } else if ("moreintro".equals(key)) {
            return getResources().getString(R.string.vids_edit_video_maker);
        } else if ("thanks".equals(key)) {
            return getResources().getString(R.string.vids_edit_thanks);
        } else if ("contact".equals(key)) {
            return getResources().getString(R.string.vids_edit_contact);
        }
        return null;
    }

    /**
     * 在面板之上根据 "编辑标签(TextElement)" 生成EditText
     *
     * @param vList 竖版模版编辑标签列表
     * @param hList 横版模版编辑标签列表
     * @param vertical 是否横(false)/竖(true)版式
     */
    public final void createEditViews(String templateId, List<TextElement> hList, List<TextElement> vList, boolean vertical) {
        // Both lists are required because the other orientation's list receives the mirrored edits
        // and deletions.
        if (hList == null || vList == null) {
            return;
        }
        // Positions are fractions of the measured size, so nothing is built at zero size; the
        // rebuild on a size change covers this case.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        List<TextElement> elements = vertical ? vList : hList;
        // 另一版式的元素列表，编辑内容与删除状态同步到其中
        List<TextElement> otherElements = vertical ? hList : vList;
        for (final TextElement e : elements) {
            if (e.isDeleted) {
                continue;
            }
            // The box is inflated against frameContainer for layout params but not attached; it is
            // added at the end of the loop.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.vids_video_edit_intro_outro_closable_edit_text_panel, frameContainer, false);
            final EditText editText = (EditText) view.findViewById(R.id.closable_edittext);
            RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();

            // The margins are added around the frame so that the text starts at the frame edge.
            // For example, frame width 0.5 on a 960-wide view with 8px margins gives a width of
            // 496 and a left of 96 − 8 = 88.
            int width = Math.round(e.frame.width * getWidth());
            width += editParams.getMarginStart();
            width += editParams.getMarginEnd();
            int left = Math.round(e.frame.left * getWidth()) - editParams.getMarginStart();
            int top = Math.round(e.frame.top * getHeight()) - editParams.topMargin;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, 0, 0);
            view.setLayoutParams(params);

            float textSize = computeTextScale(e.text.size, vertical);
            // Set in dip, the unit computeTextScale is sized for.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            switch (e.text.gravity) {
            // #LEFT
            case 0:
                editText.setGravity(Gravity.START);
                break;
            // #CENTER
            case 1:
                editText.setGravity(Gravity.CENTER);
                break;
            // #RIGHT
            case 2:
                editText.setGravity(Gravity.END);
                break;
            default:
                editText.setGravity(Gravity.CENTER);
                break;
            }
            try {
                editText.setTextColor(Color.parseColor(e.text.color));
                editText.setHintTextColor(Color.parseColor(e.text.color));
            } catch (Exception ex) {
                editText.setTextColor(Color.WHITE);
                editText.setHintTextColor(Color.WHITE);
            }
            // The template spacing can only raise the box's own multiplier, never lower it.
            editText.setLineSpacing(editText.getLineSpacingExtra(), Math.max(editText.getLineSpacingMultiplier(), e.text.lineSpacing));
            // The element name is stored as the tag so that setPlayState can look up the hint
            // again.
            editText.setTag(e.name);
            // The watcher and close listener share otherElements and templateId, so changes reach
            // the other orientation and the other templates.
            editText.addTextChangedListener(new TemplateTextWatcher(this, e, otherElements, templateId));
            editText.setOnFocusChangeListener(new TextFocusListener(this, e));
            Typeface tf = loadTypeface(e.fontName);
            if (tf != null) {
                editText.setTypeface(tf);
            }
            final ImageButton button = (ImageButton) view.findViewById(R.id.closable_close_button);
            button.setOnClickListener(new CloseButtonClickListener(this, view, e, otherElements, templateId));
            if (displayMode == DisplayMode.EDITABLE) {
                // 如果TextElement没有提供具体内容，使用描述表示
                if (TextUtils.isEmpty(e.content)) {
                    // An empty element shows its name-based hint instead of text.
                    editText.setHint(getHintForKey(e.name));
                } else {
                    editText.setText(e.content);
                }
                editText.setBackgroundResource(R.drawable.vids_intro_outro_edittext_bg_selector);
                editText.setEnabled(true);
                editText.setFocusable(true);
                button.setVisibility(View.VISIBLE);
            } else if (displayMode == DisplayMode.READ_ONLY) {
                if (TextUtils.isEmpty(e.content)) {
                    // Read-only boxes with no content show no placeholder.
                    editText.setHint("");
                } else {
                    editText.setText(e.content);
                }
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setEnabled(false);
                editText.setFocusable(false);
                button.setVisibility(View.GONE);
            }

            frameContainer.addView(view, params);
        }
    }

    public void setImageVisible(boolean visible) {
        introImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 镜像文本修改到其他模版
     *
     * @param templateName 当前模版名称，跳过该模版
     * @param name TextElement中名称，用于区分元素
     * @param content 新的文本内容
     */
    public static void propagateText(IntroOutroPanelView panel, String templateName, String name, String content) {
        if (panel.templateInfoList != null) {
            for (Template template : panel.templateInfoList) {
                if (TextUtils.equals(template.templateName, templateName)) {
                    continue;
                }
                for (TextElement horizontal : template.hElements) {
                    if (TextUtils.equals(horizontal.name, name)) {
                        horizontal.content = content;
                        break;
                    }
                }
                for (TextElement vertical : template.vElements) {
                    if (TextUtils.equals(vertical.name, name)) {
                        vertical.content = content;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 镜像<移除>状态到其他模版
     *
     * @param templateName 当前模版名称，跳过该模版
     * @param name TextElement中名称，用于区分元素
     */
    public static void markOtherClosed(IntroOutroPanelView panel, String templateName, String name) {
        if (panel.templateInfoList != null) {
            for (Template template : panel.templateInfoList) {
                if (TextUtils.equals(template.templateName, templateName)) {
                    continue;
                }
                for (TextElement horizontal : template.hElements) {
                    if (TextUtils.equals(horizontal.name, name)) {
                        horizontal.isDeleted = true;
                        break;
                    }
                }
                for (TextElement vertical : template.vElements) {
                    if (TextUtils.equals(vertical.name, name)) {
                        vertical.isDeleted = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Box sizes and positions are computed once from the view size, so the item is re-applied
        // to rebuild them at the new size.
        if (currentItem != null) {
            setIntroOutroInfo(currentItem);
        }
    }

    public void setPlayState(boolean isPlaying) {
        // 如果是只读模式，不改变任何视图的可见性
        if (displayMode == DisplayMode.READ_ONLY) {
            return;
        }

        // The delete icon is hidden while playing and shown when paused.
        deleteIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        final int count = frameContainer.getChildCount();
        if (count <= 0) {
            return;
        }
        View view;
        RelativeLayout relativeLayout;
        int itemCount;
        EditText editText;
        String tagName;
        for (int i = 0; i < count; i++) {
            view = frameContainer.getChildAt(i);
            // Only children whose id is frame_layout are treated as boxes; each must be a
            // RelativeLayout, and its direct children are matched by id.
            if (view.getId() != R.id.frame_layout) {
                continue;
            }
            relativeLayout = (RelativeLayout) view;
            itemCount = relativeLayout.getChildCount();

            for (int j = 0; j < itemCount; j++) {
                view = relativeLayout.getChildAt(j);
                if (isPlaying) {
                    if (view.getId() == R.id.closable_edittext) {
                        editText = (EditText) view;
                        editText.setHint("");
                        editText.setBackgroundColor(Color.TRANSPARENT);
                        editText.setEnabled(false);
                    } else if (view.getId() == R.id.closable_close_button) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (view.getId() == R.id.closable_edittext) {
                        editText = (EditText) view;
                        // The hint is restored only for empty boxes, and a focused box gets an
                        // empty hint.
                        if (TextUtils.isEmpty(editText.getEditableText().toString())) {
                            tagName = String.valueOf(editText.getTag());
                            editText.setHint(editText.isFocused() ? "" : getHintForKey(tagName));
                        }
                        editText.setBackgroundResource(R.drawable.vids_intro_outro_edittext_bg_selector);
                        editText.setEnabled(true);
                    } else if (view.getId() == R.id.closable_close_button) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Resolves a font name to a file path through the registry. It returns null when the name is
     * unregistered or the file is missing.
     */
    public final Typeface loadTypeface(String fontName) {
        String path = (String) FontRegistry.getInstance().getTypefaceMap().get(fontName);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return Typeface.createFromFile(path);
        } catch (Exception e) {
            // On a load failure the registry entry is removed and the file deleted, so later calls
            // for this name return null at the path lookup.
            FontRegistry.getInstance().getTypefaceMap().remove(fontName);
            new File(path).delete();
            return null;
        }
    }
}
