/*
 * Shows an app-styled dialog inflated from one layout, and exposes its title, message, custom
 * content, two buttons, close icon and loading overlay as public views. A caller either uses the
 * dialog's own setters or fills a Builder and calls create or createAndShow. The Builder maps each
 * configured field onto those setters and onto the window, and skips fields left at their sentinel
 * defaults. While attached to a window, the dialog registers a receiver for close-system-dialogs
 * broadcasts and unregisters it on detach. A visible loading overlay changes input handling: Back
 * hides the overlay and touch-downs are consumed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;

public class CustomDialog extends Dialog {

	/**
	 * Registered for the close-system-dialogs broadcast only between onAttachedToWindow and
	 * onDetachedFromWindow, and constructed with this dialog.
	 */
	public BroadcastReceiver homeKeyReceiver = new HomeKeyReceiver(this);

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getContext().registerReceiver(homeKeyReceiver, intentFilter);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering a receiver that is not registered throws, so the catch only logs it and
		// detach still completes.
		try {
			getContext().unregisterReceiver(homeKeyReceiver);
		} catch (Exception e) {
			Logger.debug("ddog", "unregisterHomeKeyReceiver error:" + e.getMessage());
		}
	}

	public View container;
	public TextView titleView;
	public View titlePanel;
	/**
	 * Divider made visible together with the title in setTitleText; it is final, so it is bound
	 * once in the constructor.
	 */
	public final View quickActionLine;	
	public TextView messageView;
	public FrameLayout contentPanel;
	public TextView positiveButton;
	public TextView negativeButton;
	public View buttonPanel;
	public View loadingView;
	public ScrollView contentScrollView;
	public ImageView closeButton;
	/**
	 * setOnDismissListener stores the listener here as well as passing it to the superclass, so it
	 * stays readable from this field.
	 */
	public OnDismissListener dismissListener;
	/**
	 * When set, the close icon calls it with which = 5 instead of cancelling the dialog.
	 */
	public OnClickListener closeListener;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the loading overlay is visible only hides the overlay and consumes the key,
		// so the dialog stays open; a second Back then reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming ACTION_DOWN while loading keeps the default Dialog touch handling, which can
		// cancel on an outside touch, from running.
		if (event.getAction() == MotionEvent.ACTION_DOWN && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
        	return super.onTouchEvent(event);
		}
	}

	public CustomDialog(Context context) {
		super(context, R.style.VidsMakerTheme_CustomDialog);
		// Every view is looked up right after setContentView, so all public view fields are bound
		// before any setter can run; the setters dereference them without null checks.
		setContentView(R.layout.vids_dialog);

		// Outside touches do not cancel by default; Builder.buildDialog turns this on only when
		// cancelable is set.
		setCanceledOnTouchOutside(false);

		container = findViewById(R.id.container);
		titleView = (TextView) findViewById(R.id.title);
		titlePanel = findViewById(R.id.title_panel);
		quickActionLine = findViewById(R.id.dugame_quickaction_line);
		messageView = (TextView) findViewById(R.id.message);
		contentScrollView = (ScrollView) findViewById(R.id.content_panel_scroll_view);
		contentPanel = (FrameLayout) findViewById(R.id.content_panel);
		positiveButton = (TextView) findViewById(R.id.pos_btn);
		negativeButton = (TextView) findViewById(R.id.neg_btn);
		buttonPanel = findViewById(R.id.btn_panel);
		loadingView = findViewById(R.id.vids_loading_view);
		closeButton = (ImageView) findViewById(R.id.dialog_close);

		// Without a closeListener the icon calls cancel(), which fires any OnCancelListener before
		// dismissing.
		closeButton.setOnClickListener((view) -> {
			if (closeListener != null) {
				// 5 表示关闭按钮
				closeListener.onClick(this, 5);
			} else {
				cancel();
			}
		});
	}

	public static void prepare(CustomDialog dialog) {
	}

	public void setTitleText(String title) {
		// A null title hides the whole panel; a non-null one re-shows the panel, title and
		// divider, so a panel hidden by setTitleVisible(false) comes back here.
		if (title == null) {
			titlePanel.setVisibility(View.GONE);
		} else {
			if (!(titlePanel.getVisibility() == View.VISIBLE)) {
				titlePanel.setVisibility(View.VISIBLE);
			}
			titleView.setVisibility(View.VISIBLE);
			quickActionLine.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	public void setTitleVisible(boolean visible){
		titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setMessage(String message) {
		// Null hides the message view; a later non-null message makes it visible again.
		if (message == null) {
			messageView.setVisibility(View.GONE);
		} else {
			if (messageView.getVisibility() != View.VISIBLE) {
				messageView.setVisibility(View.VISIBLE);
			}
			messageView.setText(message);
		}
	}

	public void setCustomView(View view){
		// The custom view takes the message's place by hiding messageView; each call adds another
		// child to contentPanel without removing earlier ones.
		if(view!=null){
			messageView.setVisibility(View.GONE);
			contentPanel.addView(view);
		}
	}

	public void setPositiveButton(String text, final OnClickListener listener) {
		// Text is shown upper-cased. With null text the button is hidden, and the panel collapses
		// only if the negative button is hidden too, so the panel stays while either button shows.
		if (text != null) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(text.toUpperCase());
			buttonPanel.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
			if(negativeButton.getVisibility()!=View.VISIBLE){
			    buttonPanel.setVisibility(View.GONE);
            }
		}


		// The click listener is installed even when text is null, wrapping the given listener
		// together with this dialog.
		positiveButton.setOnClickListener(new PositiveClickListener(this, listener));
	}

	public void setNegativeButton(String text, final OnClickListener listener) {
		// Mirrors setPositiveButton for the negative button, checking the positive button before
		// collapsing the panel.
		if (text != null) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(text.toUpperCase());
			buttonPanel.setVisibility(View.VISIBLE);
		} else {
			negativeButton.setVisibility(View.GONE);
            if(positiveButton.getVisibility()!=View.VISIBLE){
                buttonPanel.setVisibility(View.GONE);
            }
		}

		negativeButton.setOnClickListener(new NegativeClickListener(this, listener));
	}

	public void setHeight(int height){
		// Accepts a positive pixel size, MATCH_PARENT (-1) or WRAP_CONTENT (-2); anything else,
		// such as 0 or the Builder's -100 default, leaves the container height unchanged.
		if(height>0 ||height==ViewGroup.LayoutParams.MATCH_PARENT || height==ViewGroup.LayoutParams.WRAP_CONTENT){
			container.getLayoutParams().height = height;
		}
	}
	public void setWidth(int width){
		// Same rule as setHeight, applied to the container width.
		if(width>0 ||width==ViewGroup.LayoutParams.MATCH_PARENT || width==ViewGroup.LayoutParams.WRAP_CONTENT){
			container.getLayoutParams().width = width;
		}
	}
	public void setWindowAnimations(int windowAnimations){
		Window window = getWindow();
		// Does nothing if the dialog has no window.
		if(window!=null){
			window.setWindowAnimations(windowAnimations);
		}
	}
	public void setCloseButtonVisible(boolean visible){
		closeButton.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	@Override
	public void show() {
		// Showing is skipped for a finishing or destroyed Activity context, and a
		// BadTokenException from super.show is swallowed, so show can return without the dialog
		// appearing.
		Context ctx = getContext();
		if(ctx instanceof Activity){
			Activity act = (Activity) ctx;
			if(act.isFinishing() || act.isDestroyed()){
				return;
			}
		}
		try {
			super.show();
		}catch (WindowManager.BadTokenException e){

		}
	}

	public void setNegativeButton(int textId, OnClickListener listener) {
		setNegativeButton(getContext().getString(textId), listener);
	}

	@Override
	public void setTitle(int titleId) {
		setTitleText(getContext().getString(titleId));
	}

	/**
	 * Changes only the label; unlike setNegativeButton, it does not upper-case the text, show the
	 * button or replace its listener.
	 */
	public void setNegativeButtonText(int txtId) {
		String content = getContext().getString(txtId);
		negativeButton.setText(content);
	}

	public void setPositiveButton(int textId, OnClickListener listener) {
		setPositiveButton(getContext().getString(textId), listener);
	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
		super.setOnDismissListener(listener);
	}

	/**
	 * Collects options in public fields; buildDialog applies only those that differ from the
	 * constructor's sentinels, so unset options keep the layout and theme defaults.
	 */
	public static class Builder{

		public Context context;

		/**
		 * The defaults sit outside the ranges buildDialog accepts: -100 is neither positive nor
		 * MATCH_PARENT/WRAP_CONTENT, and -1 fails the > 0 tests on dim, gravity and animations.
		 */
		public Builder(Context context){
			this.context = context;
			closeButtonVisible = false;
			cancelable= false;
			width=-100;
			height=-100;
			dimAmount  = -1.0f;
			windowGravity = -1;
			windowAnimations = -1;
			drawableLeft = drawableTop = drawableRight = drawableBottom = 0;
		}

		public String messageText;
		public String titleText;

		public String positiveText;
		public DialogInterface.OnClickListener positiveListener;
		public boolean closeButtonVisible;
		public boolean cancelable;
		public DialogInterface.OnCancelListener cancelListener;
		public DialogInterface.OnKeyListener keyListener;
		public int width;
		public int height;
		public int windowGravity;
		public int windowAnimations;
		public OnDismissListener dismissListener;


		public Builder setTitle2(int titleId) {
			this.titleText = (String) context.getText(titleId);
			return this;
		}

		public String negativeText;

		public DialogInterface.OnClickListener negativeListener;
		public View customView;
		public float dimAmount;
		public float lineSpacingExtra;
		public int drawableLeft;
		public int drawableTop;
		public int drawableRight;
		public int drawableBottom;
		public int messageGravity;
		public float lineSpacingMultiplier;
		public float messageTextSize;
		/**
		 * Compared with DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2); the default
		 * 0 emphasizes neither button.
		 */
		public int emphasizedButton;
		public boolean flatCard;
		/** Dismiss the dialog once a button's listener has run. */
		public boolean autoDismiss;

		public Builder setNegativeButton(int negativeId, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeId);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Builds from this builder's context and shows the dialog at once; a BadTokenException is
		 * dropped, so the dialog is still returned.
		 */
		public CustomDialog createAndShow() {
			CustomDialog dialog = create();
			try {
				dialog.show();
			}catch (WindowManager.BadTokenException e){

			}
			return dialog;
		}

		/**
		 * The dialog is created with the context argument, not the builder's field; create passes
		 * the field.
		 */
		public CustomDialog buildDialog(Context context) {
			CustomDialog dialog = new CustomDialog(context);
			if (messageText != null) {
				dialog.setMessage(messageText);
			}
			if (titleText != null) {
				dialog.setTitleText(titleText);
			}
			if (positiveText != null) {
				// Listeners go through dismissing, so with autoDismiss the dialog closes after the
				// caller's listener returns.
				dialog.setPositiveButton(positiveText, dismissing(positiveListener));
			}

			if (negativeText != null) {
				dialog.setNegativeButton(negativeText, dismissing(negativeListener));
			}

			if(customView!=null){
				dialog.setCustomView(customView);
			}

			TextView emphasizedBtn = null;
			if (emphasizedButton == DialogInterface.BUTTON_POSITIVE){
				emphasizedBtn = dialog.positiveButton;
			}else if (emphasizedButton == DialogInterface.BUTTON_NEGATIVE){
				emphasizedBtn = dialog.negativeButton;
			}
			if (emphasizedBtn!= null){
				Resources res = emphasizedBtn.getResources();
				emphasizedBtn.setBackgroundResource(R.drawable.vids_common_ok_btn_selector_reverse);
				emphasizedBtn.setTextColor(res.getColorStateList(R.color.vids_common_ok_btn_text_color_reverse));
			}

			dialog.setCloseButtonVisible(closeButtonVisible);

			// Cancelable also enables cancel on an outside touch; when it is false, the
			// constructor's setCanceledOnTouchOutside(false) stands.
			dialog.setCancelable(cancelable);
			if(cancelable){
				dialog.setCanceledOnTouchOutside(true);
			}

			if(dismissListener!=null){
				dialog.setOnDismissListener(dismissListener);
			}

			if(cancelListener!=null){
				dialog.setOnCancelListener(cancelListener);
			}

			if(keyListener!=null){
				dialog.setOnKeyListener(keyListener);
			}

			if(width>0 || width== ViewGroup.LayoutParams.MATCH_PARENT || width== ViewGroup.LayoutParams.WRAP_CONTENT){
				dialog.setWidth(width);
			}

			if(height>0 || height== ViewGroup.LayoutParams.MATCH_PARENT || height== ViewGroup.LayoutParams.WRAP_CONTENT){
				dialog.setHeight(height);
			}

			// Dim applies only for a positive amount, e.g. 0.6; 0 and the -1 default leave the
			// theme's dim. FLAG_DIM_BEHIND is added so the amount takes effect.
			if(dimAmount>0){
				Window window = dialog.getWindow();
				if(window!=null){
					WindowManager.LayoutParams params = window.getAttributes();
					params.dimAmount = dimAmount;
					window.setAttributes(params);
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			}
			// Gravity must be positive, e.g. Gravity.BOTTOM (80); the -1 default skips this block.
			if(windowGravity>0){
				Window window = dialog.getWindow();
				if(window!=null){
					WindowManager.LayoutParams params = window.getAttributes();
					params.gravity = windowGravity;
					window.setAttributes(params);
				}
			}
			if(windowAnimations>0){
				Window window = dialog.getWindow();
				if(window!=null){
					window.setWindowAnimations(windowAnimations);
				}
			}

			// Requires the layout's container to be a CardView; flattening removes its elevation,
			// corner radius and background.
			if (flatCard) {
				CardView cardView = (CardView) dialog.container;
				cardView.setCardElevation(0);
				cardView.setPreventCornerOverlap(false);
				cardView.setRadius(0);
				cardView.setBackgroundColor(Color.TRANSPARENT);
			}

			// Drawable resource ids go to the positive button only, applied when any side is
			// non-zero.
			if (drawableLeft > 0 || drawableTop > 0 || drawableRight > 0 || drawableBottom > 0){
				dialog.positiveButton.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
			}

			if (messageGravity > 0) {
				dialog.messageView.setGravity(messageGravity);
			}

			// Both extra and multiplier must be positive, so setting only one, e.g. multiplier 1.2
			// with extra 0, changes nothing.
			if (lineSpacingMultiplier > 0 && lineSpacingExtra > 0) {
				dialog.messageView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
			}
			// TextView.setTextSize(float) reads the value in sp.
			if (messageTextSize > 0) {
				dialog.messageView.setTextSize(messageTextSize);
			}

			return dialog;
		}

		public CustomDialog create() {
			return buildDialog(context);
		}

		/**
		 * Returns the listener unchanged when autoDismiss is off or the listener is null;
		 * otherwise wraps it so dismiss runs after onClick on the same dialog.
		 */
		private DialogInterface.OnClickListener dismissing(final DialogInterface.OnClickListener listener) {
			if (!autoDismiss || listener == null) {
				return listener;
			}
			return (d, which) -> {
				listener.onClick(d, which);
				d.dismiss();
			};
		}

		public Builder setPositiveButton(int positiveId, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveId);
			positiveListener = listener;
			return this;
		}
	}
}
