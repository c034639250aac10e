package app.gif.encode.multithread.task;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One GIF frame on its way through the encoder: the bitmap handed in, the bytes it encodes to, and its
 * state for the flush thread. {@link #timestamp} holds the frame's delay in ms; -1 marks the end frame.
 */
public class EncodedFrame {
    public Bitmap bitmap;
    public long timestamp;
    public byte[] data;
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final AtomicBoolean skipped = new AtomicBoolean(false);
}
