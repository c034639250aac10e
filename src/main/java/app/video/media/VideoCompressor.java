/*
 * Parses a source video when constructed and keeps what a compression run uses: the video track
 * info, the first audio track, the file size, derived size and bitrate figures, and a
 * VideoStitcher. The callback routes the stitcher's events through CompressCallback, which reads
 * listener and sourceSize from this object as each event arrives.
 */
package app.video.media;

import app.media.codec.FrameSize;
import app.media.parser.MediaFileParser;
import app.media.parser.info.MediaInfo;
import app.media.text.CommonUtils;

import com.alradex.videoeditor.media.util.ExceptionUtil;

import java.io.File;

public class VideoCompressor {
  /**
   * Built in a field initializer with this, before the constructor body runs.
   */
  public VideoStitcher.StitchListener callback = new CompressCallback(this);
  public MediaInfo audioTrack;
  public String sourcePath;
  public String outputPath;
  public VideoStitcher stitcher;
  public MediaInfo sourceInfo;
  public long sourceSize;
  public long metadataSize;
  public double bitsPerPixel;
  public Listener listener;

  public VideoCompressor(String source, String output) throws ExceptionUtil.UnsupportedFileException {
    this.sourcePath = source;
    this.outputPath = output;
    MediaFileParser parser;

    try {
      parser = new MediaFileParser();
      parser.setSource(source);
      sourceInfo = parser.parse();
      audioTrack = null;
      MediaInfo[] mediaInfos = parser.tracks;
      if (mediaInfos != null) {
        for (MediaInfo t : mediaInfos) {
          if (t.trackType == MediaInfo.AUDIO_TRACK) {
            audioTrack = t;
            break;
          }
        }
      }
      // This check, like any parser exception, is rethrown below as UnsupportedFileException
      // naming the source.
      if (sourceInfo == null) {
        throw new IllegalArgumentException("The source doesn't has video track.");
      }
      sourceSize = new File(source).length();
      // File length minus the video track's trackIndex.metadataSize and, when an audio track
      // exists, the audio track's as well.
      metadataSize = sourceSize - sourceInfo.trackIndex.metadataSize - (audioTrack != null ? audioTrack.trackIndex.metadataSize : 0L);
      // Multiplying by 1.0 forces double division: 4000000 at 1280x720 gives about 4.34. A zero
      // frame area gives Infinity, or NaN when the bitrate is also zero, rather than an exception.
      bitsPerPixel = (sourceInfo.videoFormat.bitrate * 1.0) / (sourceInfo.videoFormat.width * sourceInfo.videoFormat.height);
      stitcher = new VideoStitcher();
    } catch (Exception ex) {
      throw new ExceptionUtil.UnsupportedFileException(CommonUtils.concat("The source cannot be compressed. ", source), ex);
    }
  }

  public long getSourceSize() {
    return sourceSize;
  }

  public int getBitrate() {
    return sourceInfo.videoFormat.bitrate;
  }

  public FrameSize getVideoSize() {
    return new FrameSize(sourceInfo.videoFormat.width, sourceInfo.videoFormat.height);
  }

  /**
   * Has no methods; CompressCallback requires each instance to be a CompressorCallback.
   */
  public interface Listener {
  }

}
