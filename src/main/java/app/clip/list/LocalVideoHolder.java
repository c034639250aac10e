/*
 * Shows one local video row in a RecyclerView list and routes its taps. The constructor looks up
 * the child views and registers this holder as click listener for the row container and the share
 * icon. bindClip stores the row's VideoInfo and fills the thumbnail, duration, name and size text.
 * onClick reads that stored clip, so a tap before the first bind does nothing. Container taps go
 * to the adapter's listener, while share taps pass a one-second guard kept in the static
 * ClickGuard.lastClickTime, which all holders share.
 */
package app.clip.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.localvideo.list.LocalVideoAdapter;
import app.clip.sort.ClipWrapper;
import app.media.bytes.MediaUtils;
import app.media.model2.VideoInfo;
import app.util.ClickGuard;
import app.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lanvolia.videoeditor.videocreator.R;

public class LocalVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Context context;

    public View containerView;
    public ImageView thumbView;
    public TextView durationView;
    public TextView nameView;
    public TextView sizeView;
    public ImageView shareView;

    /**
     * Assigned from outside; while it is null, container taps are dropped.
     */
    public LocalVideoAdapter.OnItemClickListener listener;
    /**
     * The clip from the most recent bind; it stays null until bindClip has run.
     */
    public VideoInfo clip;

    public void bindClip(ClipWrapper clip, int position) {
        // The wrapper's info must be a VideoInfo, or this cast throws ClassCastException.
        this.clip = (VideoInfo) clip.info;

        // Keying the Glide cache on createTime makes a new file at the same path, with a different
        // creation time, load a fresh thumbnail instead of the cached one.
        ObjectKey key = new ObjectKey(String.valueOf(this.clip.createTime));
        Glide.with(context).asBitmap()
                .load(this.clip.path)
                .signature(key)
                .placeholder(R.drawable.vids_local_video_placeholder)
                .error(R.drawable.vids_local_video_placeholder)
                .into(thumbView);
        durationView.setText(VideoUtils.formatDuration(this.clip.durationMs));
        nameView.setText(this.clip.fileTitle);
        sizeView.setText(context.getString(R.string.vids_video_size, VideoUtils.formatFileSize(this.clip.fileSize)));
    }

    @Override
    public void onClick(View v) {
        if (v == containerView) {
            if (clip != null && listener != null) {
                // getAdapterPosition gives the row's current place in the adapter, which can
                // differ from the position passed to bindClip after inserts or removals.
                listener.onVideoClick(getAdapterPosition(), clip);
            }
        } else if (v == shareView) {
            if (clip != null) {
                // Ignore repeated taps within one second
                boolean tooFast;
                // The timestamp moves only when a tap is accepted, so the window counts from the
                // last accepted share. Example: accepted at t=0, then taps at 400 and 900 are
                // ignored and a tap at 1000 is accepted. A difference of 0 or less, from the same
                // millisecond or a clock set back, counts as allowed.
                if (System.currentTimeMillis() - ClickGuard.lastClickTime < 1000L
                        && System.currentTimeMillis() - ClickGuard.lastClickTime > 0L) {
                    tooFast = true;
                } else {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    tooFast = false;
                }
                if (!tooFast) {
                    VideoUtils.shareVideo(context, clip, null);
                }
            }
        }
    }

    public LocalVideoHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        containerView = itemView.findViewById(R.id.local_video_container);
        thumbView = (ImageView) itemView.findViewById(R.id.video_thumb_view);
        durationView = (TextView) itemView.findViewById(R.id.video_duration);
        nameView = (TextView) itemView.findViewById(R.id.durec_video_name);
        sizeView = (TextView) itemView.findViewById(R.id.durec_video_size);
        shareView = (ImageView) itemView.findViewById(R.id.durec_video_share);

        containerView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }
}
