/*
 * Opens a compression confirmation dialog for the video path passed in the launching intent. It
 * prepares the shared CompressManager singleton, registers itself as the manager's listener, logs
 * a show event and builds the dialog from the manager's estimates; cancelling or dismissing the
 * dialog finishes the activity. When compression starts it launches the progress activity, and the
 * other listener callbacks show toasts and report the outcome. onDestroy detaches the listener
 * only if it still points here.
 */
package com.lanvolia.videoeditor.videocreator.module.compress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.util.VideoUtils;
import app.videocompress.dialog.ActivityHolder;
import app.videocompress.dialog.CompressDialog;
import app.videocompress.dialog.CompressManager;
import app.video.media.VideoCompressor;
import app.media.bytes.MediaUtils;

import com.alradex.videoeditor.media.util.ExceptionUtil;
import com.lanvolia.videoeditor.videocreator.R;

import java.io.FileNotFoundException;

public class VideoCompressDialogActivity extends BaseActivity implements CompressManager.CompressListener {

  private static final String VIDEO_PATH = "video_path";
  private static final String COMPRESS_SOURCE = "compress_source";
  public CompressDialog dialog;

  public CompressManager compressor;
  public String videoPath;
  public String compressSource;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      // finish() only schedules the activity to close, so the report still runs before the return.
      VideoUtils.reportVideoCannotCompress(new Exception("dialog_intent_null"));
      return;
    }
    videoPath = intent.getStringExtra(VIDEO_PATH);
    compressSource = intent.getStringExtra(COMPRESS_SOURCE);
    compressor = CompressManager.getInstance();

    try {
      compressor.prepare(videoPath);
    } catch (ExceptionUtil.UnsupportedFileException e) {
      VideoUtils.reportVideoCannotCompress(e);
      // Nulling the manager sends an unsupported file into the same toast-and-finish path below.
      compressor = null;
    }

    if (compressor == null) {
      MediaUtils.showShortToast(R.string.vids_video_compress_invalid_video_info);
      finish();
      return;
    }
    compressor.listener = this;

    Bundle data = new Bundle();
    data.putString("page", "video_compress_page");
    data.putInt("state", 1);
    MediaUtils.reportEvent("show", data);

    VideoCompressor vc = compressor.compressor;
    // The duration passed is the longer of the source and audio-track durations divided by 1000,
    // with a missing audio track counting as 0.
    dialog = new CompressDialog(this, videoPath,
        compressSource,
        Math.max(vc.sourceInfo.duration, vc.audioTrack == null ? 0 : vc.audioTrack.duration) / 1000,
        compressor.estimatedSizeMb,
        compressor.outputResolution,
        compressor.sourceSizeMb,
        new ActivityHolder(this));
    dialog.setCancelable(true);
    dialog.setOnCancelListener(dialog -> finish());
    dialog.setOnDismissListener(dialog -> finish());
    dialog.show();
  }

  @Override
  public void onDestroy() {
    // The progress activity started from onCompressStart takes over the same singleton listener,
    // so clearing it without this check would cut that screen off from its callbacks.
    if (compressor != null && compressor.listener == this) {
      compressor.listener = null;
    }
    super.onDestroy();
  }

  public static CompressManager getCompressor(VideoCompressDialogActivity activity) {
    return activity.compressor;
  }

  public static CompressDialog getDialog(VideoCompressDialogActivity activity) {
    return activity.dialog;
  }

  @Override
  public void onCompressStart() {
    // Progress display is handed to a separate activity, which is why onProgress here does
    // nothing.
    VideoCompressProgressActivity.start(this, compressSource);
  }

  @Override
  public void onCancel() {
    VideoUtils.reportCompressFail(true, new Exception("cancel"));
  }

  @Override
  public void onProgress(int progress) {

  }

  @Override
  public void onError(Exception e) {
    MediaUtils.showShortToast(e instanceof FileNotFoundException ? R.string.vids_video_compress_invalid_video_info : R.string.vids_video_compress_fail_toast);
    VideoUtils.reportCompressFail(true, e);
  }

  @Override
  public void onFinish(String path) {
    MediaUtils.showShortToast(R.string.vids_video_compress_success_toast);
    VideoUtils.notifyVideoCreated(this, path);
    VideoUtils.reportCompressSuccess(true, compressSource);
  }

  public static void start(Context context, String videoPath, String compressSource) {
    Intent intent = new Intent(context, VideoCompressDialogActivity.class);
    intent.putExtra(VIDEO_PATH, videoPath);
    intent.putExtra(COMPRESS_SOURCE, compressSource);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
