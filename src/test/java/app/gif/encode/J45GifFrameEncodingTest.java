/*
 * Encodes three 64 x 48 frames with SingleThreadGifEncoder, ends the stream by hand through its
 * inner MultiThreadGifEncoder, and decodes the file with the desktop ImageIO GIF reader. It checks
 * the header, the trailer, the frame count and sampled colours. The end marker is queued and
 * submitted like a frame, then the flush thread is joined before the trailer is written and the
 * stream is closed.
 */
package app.gif.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.gif.encode.impl.SingleThreadGifEncoder;
import app.gif.encode.multithread.FrameSubmitTask;
import app.gif.encode.multithread.MultiThreadGifEncoder;
import app.gif.encode.multithread.task.EncodedFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J45: the GIF encoder the converter uses (SingleThreadGifEncoder over MultiThreadGifEncoder, its frames
 * quantised and LZW-encoded by FrameEncodeTask) turns bitmaps into a GIF that a GIF reader decodes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J45GifFrameEncodingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodedFramesFormAReadableGif() throws Exception {
        int w = 64, h = 48;
        File out = new File(tmp.getRoot(), "GIF/out.gif");
        SingleThreadGifEncoder encoder = new SingleThreadGifEncoder();
        // open fixes the size and target path and must come before any addFrame.
        encoder.open(w, h, out.getPath());

        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Each frame has its left half in one primary colour and its right half white, so the
            // samples at (4, 4) and (60, 44) fall on different halves.
            frame.eraseColor(color);
            // a white band in the frame's right half
            for (int y = 0; y < h; y++) {
                for (int x = w / 2; x < w; x++) {
                    frame.setPixel(x, y, Color.WHITE);
                }
            }
            // Frames are 125 ms apart, 1000 / 125 = 8 frames per second.
            encoder.addFrame(frame, 125); // 8 fps
            frame.recycle();
        }

        // end of the stream, as the converter ends it
        MultiThreadGifEncoder gif = encoder.encoder;
        EncodedFrame end = new EncodedFrame();
        // A timestamp of -1 marks the end. Adding it to frames and submitting it like a frame
        // keeps it behind the real frames, and join then waits up to 30 s for the flush thread.
        end.timestamp = -1L;
        gif.frames.add(end);
        gif.executor.execute(new FrameSubmitTask(gif, end));
        gif.flushThread.join(30000);
        gif.output.write(59);
        gif.output.flush();
        gif.output.close();

        byte[] bytes = Files.readAllBytes(out.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        assertEquals(0x3B, bytes[bytes.length - 1] & 0xFF);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream, so all three frames are
            // counted.
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < colors.length; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(w, image.getWidth());
                assertEquals(h, image.getHeight());
                assertClose(colors[i], image.getRGB(4, 4));
                assertClose(Color.WHITE, image.getRGB(w - 4, h - 4));
            }
        } finally {
            reader.dispose();
        }
    }

    /**
     * Compares only the red, green and blue channels, ignoring alpha, and allows each to differ by
     * at most 8 after quantisation. For example, 0xFFFF0000 against 0xFFF80400 gives 7, 4 and 0
     * and passes.
     */
    private static void assertClose(int expected, int actual) {
        int dr = Math.abs(((expected >> 16) & 0xFF) - ((actual >> 16) & 0xFF));
        int dg = Math.abs(((expected >> 8) & 0xFF) - ((actual >> 8) & 0xFF));
        int db = Math.abs((expected & 0xFF) - (actual & 0xFF));
        assertTrue("expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual),
                dr <= 8 && dg <= 8 && db <= 8);
    }
}
