/*
 * A ConstraintLayout placeholder for a missing permission, with an icon, a message and one action
 * button. Each constructor calls super directly and then initView, which inflates
 * no_permission_view into this layout and caches the three child views. The setters then fill
 * those views or attach a click handler to the button, so they depend on initView having run.
 */
package com.lanvolia.videoeditor.videocreator.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

public class NoPermissionView extends ConstraintLayout {
    public Context context;

    public ImageView icon;
    public TextView message;
    public TextView functionButton;

    /**
     * The constructors do not chain to one another, so each one must keep its own initView call or
     * that path would leave the child fields null.
     */
    public NoPermissionView(Context context) {
        super(context);
        initView(context);
    }

    public NoPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoPermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Declared final so a subclass cannot override a method that runs from the constructor, before
     * any subclass fields are set.
     */
    public final void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.no_permission_view, this);
        icon = findViewById(R.id.no_permission_icon);
        message = findViewById(R.id.no_permission_message);
        functionButton = findViewById(R.id.no_permission_function_btn);
    }

    /**
     * The listener goes on the function button only; taps elsewhere in the view are not handled.
     */
    public void setButtonClickListener(OnClickListener listener) {
        functionButton.setOnClickListener(listener);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setMessage(int resId) {
        // Looks up the string through the stored context and reuses the String overload.
        setMessage(context.getString(resId));
    }

    public void setMessage(String content) {
        message.setText(content);
    }
}
