/*
 * Keeps one shared manager that, for a chosen video, creates a timestamped output path in the
 * app's Compress video folder, builds a VideoCompressor for the pair and records the source size,
 * output resolution and an estimate in megabytes. prepare must run before those fields are read,
 * and each successful call replaces the compressor and both paths.
 */
package app.videocompress.dialog;

import app.media.codec.FrameSize;
import app.util.VideoUtils;
import app.video.media.VideoCompressor;

import com.alradex.videoeditor.media.util.ExceptionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manage the compression task.
 */
public class CompressManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile CompressManager instance = null;

    public CompressListener listener;
    public VideoCompressor   compressor;
    public String            sourcePath;
    public String            destPath;

    public float sourceSizeMb;
    public float compressedSizeMb;
    public float estimatedSizeMb;
    public FrameSize outputResolution;

    public void prepare(String path) throws ExceptionUtil.UnsupportedFileException {
        this.sourcePath = path;
        String dir = VideoUtils.getVideoDir("/Compress");
        String dest;
        if (dir == null) {
            dest = null;
        } else {
            // Names have second precision, so two prepares within the same second target the same
            // file name.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
            dest = dir + File.separator + time + "_compressed" + ".mp4";
        }
        this.destPath = dest;
        // Without an output folder the path stays null and prepare throws, leaving any earlier
        // compressor in place.
        if (null != this.destPath) {
            compressor = new VideoCompressor(this.sourcePath, this.destPath);
        } else {
            throw new ExceptionUtil.UnsupportedFileException("The dest path cannot be null! ");
        }
        // Bytes to MB, e.g. 5242880 bytes gives 5.0.
        sourceSizeMb = VideoUtils.roundToTwoDecimals(compressor.getSourceSize() / 1024f / 1024f);
        outputResolution = compressor.getVideoSize();

        // Derived from the compressor's bitrate divided by 1024 squared, not from the duration.
        estimatedSizeMb = VideoUtils.roundToTwoDecimals(compressor.getBitrate() / 1024f / 1024f);
        compressor.listener = new CompressorCallback(this);
    }

    public static CompressManager getInstance() {
        if (instance == null) {
            synchronized (CompressManager.class) {
                if (instance == null) {
                    instance = new CompressManager();
                }
            }
        }
        return instance;
    }

    public float getSourceSizeMb() {
        return sourceSizeMb;
    }

    public interface CompressListener {

        void onProgress(int progress);

        void onFinish(String dstPath);

        void onCancel();

        void onError(Exception e);

        void onCompressStart();
    }
}
