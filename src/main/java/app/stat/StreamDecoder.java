/*
 * Reads a stream into memory and decodes it as UTF-8, falling back to US-ASCII and then the
 * platform default charset. It returns null when the copy reports failure or throws.
 */
package app.stat;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.editor.timeline.ClipUtils;

public class StreamDecoder {
  /**
   * A null length throws on unboxing inside the try, so it is caught and the method returns null;
   * the input stream itself is not closed here.
   */
  public static String readToString(InputStream in, Long length) {
    ByteArrayOutputStream bos = null;
    boolean succ = false;
    try {
      bos = new ByteArrayOutputStream();
      succ = ClipUtils.copyStream(in, length.longValue(), bos, ClipUtils.copyBuffer());
    } catch (Exception e) {
      if (DebugConfig.logEnabled) Logger.error("decode exception", e);
    } finally {
      // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray below still works.
      IoUtils.closeQuietly(bos);
    }
    if (succ) {
      try {
        return new String(bos.toByteArray(), "utf8");
      } catch (UnsupportedEncodingException e) {
        try {
          return new String(bos.toByteArray(), "US-ASCII");
        } catch (UnsupportedEncodingException e1) {
          return new String(bos.toByteArray());
        }
      }
    }
    return null;
  }
}
