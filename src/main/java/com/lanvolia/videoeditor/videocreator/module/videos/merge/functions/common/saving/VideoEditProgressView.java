/*
 * Hosts an inflated saving-progress layout, made of a CircleProgressView, a text view and a cancel
 * view, and lets callers on any thread show, hide and update it. Each public update wraps its work
 * in a runnable and passes it to runOnMainThread. That method runs the runnable at once on the
 * main thread and posts it from any other thread. The view consumes every touch, and making it
 * visible resets the ring to 0 and re-enables cancel.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

import app.merge.progress.HideProgressRunnable;
import app.merge.progress.ProgressClickListener;
import app.merge.progress.ProgressTextSetter;
import app.merge.progress.ProgressValueSetter;
import app.merge.progress.ResTextSetter;
import app.merge.progress.ShowProgressRunnable;

public class VideoEditProgressView extends FrameLayout {
    public CircleProgressView progressView;
    public TextView progressText;
    public View cancelView;
    /**
     * Set only by setOnCancelClickListener, and null until then.
     */
    public View.OnClickListener cancelClickListener;

    public VideoEditProgressView(Context context) {
        this(context, null, 0);
    }

    public VideoEditProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vids_share_cutting_layout, this);
        cancelView = findViewById(R.id.share_cutting_cancel);
        // The inflated layout must hold these three ids, and the cast requires the progress id to
        // be a CircleProgressView.
        progressView = (CircleProgressView) findViewById(R.id.share_cutting_progress);
        progressText = (TextView) findViewById(R.id.cutting_progress_text);
        cancelView.setOnClickListener(new ProgressClickListener(this));
    }

    public void hide() {
        runOnMainThread(new HideProgressRunnable(this));
    }


    public void show() {
        runOnMainThread(new ShowProgressRunnable(this));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true claims every touch, so none reach views lying beneath this one.
        return true;
    }

    public void setOnCancelClickListener(final View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setProgress(final int progress) {
        runOnMainThread(new ProgressValueSetter(this, progress));
    }

    // 线程安全
    public void setProgressText(final int resId) {
        runOnMainThread(new ResTextSetter(this, resId));
    }


    public void setProgressText(final String text) {
        runOnMainThread(new ProgressTextSetter(this, text));
    }


    public final void runOnMainThread(final Runnable r) {
        // 如果本来就在主线程则使用 run 同步执行，否则 post 到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The reset happens only on VISIBLE; GONE or INVISIBLE leave the progress and the
            // cancel view as they were.
            progressView.setProgress(0);
            cancelView.setEnabled(true);
        }
    }
}
