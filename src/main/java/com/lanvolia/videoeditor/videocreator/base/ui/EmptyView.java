/*
 * A FrameLayout placeholder that inflates vids_empty_view into itself and exposes its icon and
 * message views. The constructors chain to the three-argument form, which inflates the layout and
 * looks up both children. The setters depend on that lookup having found them.
 */
package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

public class EmptyView extends FrameLayout {
    public ImageView icon;
    public TextView message;

    public Context context;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflating with this as the root attaches the layout's views directly to this view, so
        // the findViewById calls below can find them.
        inflate(context, R.layout.vids_empty_view, this);
        icon = findViewById(R.id.vids_empty_icon);
        message = findViewById(R.id.vids_empty_message);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setMessage(int resId) {
        // Resolves the string through the context stored at construction, then uses the String
        // overload so both paths set the text the same way.
        setMessage(context.getString(resId));
    }

    public void setMessage(String content) {
        message.setText(content);
    }
}
