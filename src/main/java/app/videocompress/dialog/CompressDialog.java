/*
 * Shows a video's thumbnail, duration and original size beside resolution and bitrate section
 * bars, and starts a compression from its button. The constructor copies the video's metadata into
 * CompressParams, creates a CompressPresenter that points back at this dialog and lets it fill the
 * views; the bar listeners then write selectedSize and targetBitrate here. The click handler reads
 * those fields, falling back to the compressor's own size and bitrate, configures and starts the
 * compressor's stitcher and closes the dialog kept by the host activity.
 */
package app.videocompress.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.util.VideoUtils;
import app.video.media.VideoStitcher;
import app.video.media.VideoCompressor;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;
import com.lanvolia.videoeditor.videocreator.module.compress.ui.SectionSeekBar;

import java.io.FileNotFoundException;

/**
 * Video Compress Dialog.
 */
public class CompressDialog extends Dialog implements View.OnClickListener, CompressPresenter.DialogHost {

    public CompressHost mHost;
    /**
     * Holds the videoPath argument and is sent only in the click report; the thumbnail uses the
     * separate sourcePath handed to the presenter.
     */
    public String      mSourcePath;

    public CompressPresenter presenter;

    public View     mCloseView;
    public TextView mDurationTv;
    public ImageView mThumbView;

    public TextView mBeforeTv;
    public TextView mBeforeSizeTv;
    public TextView mAfterTv;
    public TextView mAfterSizeTv;

    public SectionSeekBar mResolutionSb;
    public SectionSeekBar mBitrateSb;

    public View mBuyVipBtn;

    /**
     * Original file size in MB; shown as the before size and used by the presenter as the upper
     * cap for the estimated after size.
     */
    public float originalSizeMb;

    /**
     * Written by the bitrate bar as its Mbps value times 1024 squared; 0 or a value above the
     * compressor's bitrate means the compressor's bitrate is used.
     */
    public int         targetBitrate;
    /**
     * Stays null until the resolution bar reports a value; while null the compressor's own video
     * size is used.
     */
    public FrameSize selectedSize;

    public CompressDialog(Activity activity, String sourcePath, String videoPath,
                          long durationMs, float originBitRate, FrameSize originResolution,
                          float maxSizeMb, CompressHost host) {
        super(activity, R.style.VidsMakerTheme_CustomDialog);
        mHost = host;
        originalSizeMb = maxSizeMb;
        mSourcePath = videoPath;
        CompressPresenter.CompressParams params = new CompressPresenter.CompressParams();

        params.originalBitrate = originBitRate;
        params.originalResolution = originResolution;
        params.durationMs = durationMs;
        params.maxSizeMb = originalSizeMb;
        params.sourcePath = sourcePath;
        presenter = new CompressPresenter(params);
        // Linked before the views are set up, because the bar listeners do nothing while the
        // presenter's dialog is null.
        presenter.dialog = this;
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.vids_video_compress_dialog, null);
        mCloseView = dialogView.findViewById(R.id.close);
        mDurationTv = (TextView) dialogView.findViewById(R.id.vids_video_duration);
        mThumbView = (ImageView) dialogView.findViewById(R.id.vids_video_thumb);
        mBeforeTv = (TextView) dialogView.findViewById(R.id.vids_before);
        mBeforeSizeTv = (TextView) dialogView.findViewById(R.id.vids_before_size);
        mAfterTv = (TextView) dialogView.findViewById(R.id.vids_after);
        mAfterSizeTv = (TextView) dialogView.findViewById(R.id.vids_after_size);
        mResolutionSb = (SectionSeekBar) dialogView.findViewById(R.id.vids_resolution_sb);
        mBitrateSb = (SectionSeekBar) dialogView.findViewById(R.id.vids_bitrate_sb);
        mBuyVipBtn = dialogView.findViewById(R.id.sub_buy_btn);
        mCloseView.setOnClickListener(this);

        setContentView(dialogView);

        setCanceledOnTouchOutside(true);

        //compute the dialog width from the display size.
        Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog takes 74 percent of the shorter display side, e.g. 1080 by 1920 gives 799
        // pixels.
        lp.width = (int) (0.74 * Math.min(size.x, size.y));
        getWindow().setAttributes(lp);

        presenter.loadThumbnail(mThumbView);
        mDurationTv.setText(VideoUtils.formatDuration(presenter.params.durationMs));
        presenter.showSizeLabels(mBeforeTv, mBeforeSizeTv, mAfterTv);
        presenter.setupResolutionBar(mResolutionSb);
        presenter.setupBitrateBar(mBitrateSb);
        // A video with a small resolution and a low bitrate can't be compressed.
        FrameSize resolution = presenter.params.originalResolution;
        // e.g. 320 by 180 at 0.8 disables the button, since 180 is under 240 and 0.8 is under 1.
        if (Math.min(resolution.width, resolution.height) < 240 && presenter.params.originalBitrate < 1.0f) {
            mBuyVipBtn.setEnabled(false);
        }
        mBuyVipBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBuyVipBtn) {
            Bundle bundle = new Bundle();
            bundle.putString("page", "video_compress_page");
            bundle.putString("btn", "compress");
            bundle.putInt("state", 1);
            bundle.putString("source", mSourcePath);
            MediaUtils.reportEvent("click", bundle);

            if (mHost != null) {
                // The host must be an ActivityHolder; any other CompressHost makes this cast throw
                // ClassCastException.
                ActivityHolder holder = (ActivityHolder) mHost;
                VideoCompressor compressor = VideoCompressDialogActivity.getCompressor(holder.activity).compressor;
                // A null stitcher marks a released compressor, so starting is refused with an
                // exception.
                if (compressor.stitcher == null) {
                    throw new IllegalStateException("The compressor has been released!");
                }
                FrameSize size = selectedSize;
                if (size == null) {
                    size = compressor.getVideoSize();
                }
                int maxBitrate = compressor.getBitrate();
                // e.g. with a maximum of 4194304, a target of 2097152 is kept, while 0 or 5000000
                // gives 4194304.
                int bitrate = targetBitrate <= 0 || targetBitrate > maxBitrate ? maxBitrate : targetBitrate;
                compressor.stitcher.setOutputSize(size.width, size.height);
                compressor.stitcher.setBitrate(bitrate);
                compressor.stitcher.setListener(compressor.callback);
                // A start result of 1 is reported as a missing file through the same callback set
                // on the stitcher, yet the dialog is still dismissed.
                if (compressor.stitcher.start(compressor.outputPath, new VideoStitcher.StitchSource<>(compressor.sourcePath, 1)) == 1) {
                    compressor.callback.onError(new FileNotFoundException("File not found"));
                }
                VideoCompressDialogActivity.getDialog(holder.activity).dismiss();
            }

        } else if (v == mCloseView) {
            dismiss();
        }
    }

    /**
     * Host of the dialog on the activity's side.
     */
    public interface CompressHost {
    }

}
