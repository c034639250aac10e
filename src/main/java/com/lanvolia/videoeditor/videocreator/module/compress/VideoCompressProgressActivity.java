/*
 * Shows a full-screen progress view while the shared CompressManager compresses a video. On
 * creation it wires the cancel button to the manager's stitcher, prints the destination path with
 * the before and after sizes, and takes over as the manager's listener. The callbacks then move
 * the progress bar, and on error, cancel or finish they hide the view, toast, report and close the
 * activity.
 */
package com.lanvolia.videoeditor.videocreator.module.compress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.util.VideoUtils;
import app.videocompress.dialog.CompressManager;
import app.video.media.VideoStitcher;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class VideoCompressProgressActivity extends BaseActivity implements CompressManager.CompressListener {
  public VideoEditProgressView progressView;
  public String compressSource;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressView = new VideoEditProgressView(this, null, 0);
    progressView.setOnCancelClickListener(v -> {});
    setContentView(progressView);

    progressView.setOnCancelClickListener(v -> {
      // The stitcher is read at click time; if it is null the tap does nothing.
      VideoStitcher s = CompressManager.getInstance().compressor.stitcher;
      if (s != null) {
        s.cancel();
      }
    });
    float before = CompressManager.getInstance().getSourceSizeMb();
    float after = CompressManager.getInstance().compressedSizeMb;
    // The shown compressed size is capped at the source size, so a 40 Mb source with a 45 Mb
    // estimate displays 40 for both.
    if (after > before) {
      after = before;
    }
    progressView.setProgressText(getString(R.string.vids_video_compressing) +
        "\n\n" +
        getString(R.string.vids_common_path) + ":" + CompressManager.getInstance().destPath +
        "\n\n" +
        getString(R.string.vids_video_compress_before) + ":" + before + "Mb" +
        "\n\n" +
        getString(R.string.vids_video_compress_after) + ":" + after + "Mb");
    CompressManager.getInstance().listener = this;
    // compressSource is used only by onFinish, for the success report.
    compressSource = getIntent().getStringExtra(COMPRESS_SOURCE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cleared without checking ownership, unlike the dialog activity.
    CompressManager.getInstance().listener = null;
  }

  private static final String COMPRESS_SOURCE = "compress_source";

  public static void start(Context context, String compressSource) {
    Intent intent = new Intent(context, VideoCompressProgressActivity.class);
    intent.putExtra(COMPRESS_SOURCE, compressSource);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onCompressStart() {
    progressView.show();
  }

  @Override
  public void onProgress(int progress) {
    progressView.setProgress(progress);
  }

  @Override
  public void onError(Exception e) {
    progressView.hide();
    MediaUtils.showShortToast(R.string.vids_video_compress_fail_toast);
    VideoUtils.reportCompressFail(true, e);
    finish();
  }

  @Override
  public void onCancel() {
    progressView.hide();
    VideoUtils.reportCompressFail(true, new Exception("cancel"));
    finish();
  }

  @Override
  public void onFinish(String path) {
    progressView.hide();
    VideoUtils.notifyVideoCreated(this, path);
    MediaUtils.showShortToast(R.string.vids_video_compress_success_toast);
    VideoUtils.reportCompressSuccess(true, compressSource);
    finish();
  }
}
