/*
 * Runs in order: copies the top-left pixels of the bitmap, lets buildPalette cut them to at most
 * 256 colours and fill a lookup from 15-bit colour to palette index, maps each pixel through it,
 * then writes the block with LzwWriter compressing the indices. The volatile cancelled flag, set
 * from another thread, is checked between these stages. State is per call apart from the three
 * settings fixed at construction, so one task can encode frames one after another.
 */
package app.gif.encode.multithread.task;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes one frame into the bytes of a GIF89a image block: a graphic control extension with the frame delay,
 * an image descriptor with a local colour table (median-cut palette of the frame, up to 256 colours) and the
 * LZW-compressed indices. The bytes are stored in {@link EncodedFrame#data} and the frame marked ready; a frame
 * without bitmap (the end frame) is only marked ready.
 */
public class FrameEncodeTask {

    /** Default delay in 1/100 s, used when the frame carries none. */
    public final int delay;
    public final int width;
    public final int height;
    /**
     * Setting this makes the running encode stop at its next check and return false, leaving
     * frame.data and ready untouched.
     */
    public volatile boolean cancelled;

    public FrameEncodeTask(int delay, int width, int height) {
        this.delay = delay;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true once the frame is marked ready; only on that path is the bitmap recycled, so a
     * cancelled frame keeps its bitmap and stays not ready.
     */
    public boolean encode(EncodedFrame frame) {
        Bitmap bitmap = frame.bitmap;
        if (bitmap == null) {
            frame.data = null;
            frame.ready.set(true);
            return true;
        }
        // A positive width or height crops to the top-left region, never past the bitmap; zero or
        // less keeps the bitmap's own size, e.g. width 320 on a 480-wide bitmap reads 320 columns.
        int w = width > 0 ? Math.min(width, bitmap.getWidth()) : bitmap.getWidth();
        int h = height > 0 ? Math.min(height, bitmap.getHeight()) : bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        if (cancelled) {
            return false;
        }

        // palette and indices
        int[] lut = new int[1 << 15];
        int[] palette = buildPalette(argb, lut);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            // Palette indices stay below 256, so the byte cast keeps them; LzwWriter masks them
            // back with 0xFF.
            indices[i] = (byte) lut[rgb15(argb[i])];
        }
        if (cancelled) {
            return false;
        }
        // Smallest power of two holding the palette, at least 2: five colours give sizeBits 3 (8
        // slots), one colour gives 1.
        int sizeBits = 1;
        while ((1 << sizeBits) < palette.length) {
            sizeBits++;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(argb.length / 2 + 1024);
        // graphic control extension: no disposal, no transparency, delay in 1/100 s
        int delayCs = frame.timestamp > 0 ? (int) Math.round(frame.timestamp / 10.0) : delay;
        // Introducer, label, block size 4, flags, delay, transparent index 0, terminator. Example:
        // timestamp 150 ms rounds to 15; a timestamp of 0 or -1 uses the default delay.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0);
        writeShort(out, delayCs);
        out.write(0);
        out.write(0);
        // image descriptor with local colour table
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        // Local colour table flag plus size field; the table holds 2^(field+1) entries, matching
        // the 1 << sizeBits entries written next, with unused slots padded black.
        out.write(0x80 | (sizeBits - 1));
        for (int i = 0; i < (1 << sizeBits); i++) {
            int c = i < palette.length ? palette[i] : 0;
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }
        // GIF allows no LZW minimum code size below 2, so a 2-entry table still uses clear code 4.
        int minCodeSize = Math.max(2, sizeBits);
        out.write(minCodeSize);
        new LzwWriter(minCodeSize, out).compress(indices);
        out.write(0);
        if (cancelled) {
            return false;
        }

        frame.data = out.toByteArray();
        // The caller must not touch the bitmap after a true return.
        bitmap.recycle();
        frame.ready.set(true);
        return true;
    }

    /**
     * Little-endian 16 bits: 300 becomes 0x2C, 0x01.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Keeps the top 5 bits of each channel: 0xFFFF8000 (red 255, green 128, blue 0) gives 31, 16,
     * 0, i.e. 0x7E00.
     */
    private static int rgb15(int argb) {
        return ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
    }

    private static int channel(int color15, int ch) {
        return (color15 >> (10 - 5 * ch)) & 0x1F;
    }

    /**
     * Median cut over the 15-bit colours of the frame: the box holding most pixels is split at the weighted
     * median of its widest channel until there are 256 boxes. Fills lut (15-bit colour to palette index) and
     * returns the palette as 0xRRGGBB, each entry the weighted mean of its box.
     */
    private static int[] buildPalette(int[] argb, int[] lut) {
        // Histogram, then the distinct colours in ascending order; boxes are index ranges into
        // colors, which is re-sorted range by range.
        int[] hist = new int[1 << 15];
        for (int p : argb) {
            hist[rgb15(p)]++;
        }
        int n = 0;
        for (int c = 0; c < hist.length; c++) {
            if (hist[c] > 0) {
                n++;
            }
        }
        int[] colors = new int[n];
        n = 0;
        for (int c = 0; c < hist.length; c++) {
            if (hist[c] > 0) {
                colors[n++] = c;
            }
        }
        List<int[]> boxes = new ArrayList<>(); // {from, to, pixelCount}
        boxes.add(new int[]{0, n, argb.length});
        while (boxes.size() < 256) {
            int best = -1;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                // Only boxes with two or more colours may split; the one with most pixels wins,
                // the first on a tie. If none remain the loop ends early with one box per distinct
                // colour.
                if (box[1] - box[0] > 1 && (best < 0 || box[2] > boxes.get(best)[2])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes.get(best);
            int from = box[0], to = box[1];
            // widest channel
            int ch = 0, widest = -1;
            for (int k = 0; k < 3; k++) {
                int min = 31, max = 0;
                for (int i = from; i < to; i++) {
                    int v = channel(colors[i], k);
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                // Strict comparison keeps the lower channel on a tie: red, then green, then blue.
                if (max - min > widest) {
                    widest = max - min;
                    ch = k;
                }
            }
            // sort the box by that channel
            for (int i = from; i < to; i++) {
                // Putting the channel value above the 15 colour bits sorts by that channel, then
                // by colour; the mask below restores plain colours.
                colors[i] = (channel(colors[i], ch) << 15) | colors[i];
            }
            Arrays.sort(colors, from, to);
            for (int i = from; i < to; i++) {
                colors[i] &= 0x7FFF;
            }
            // split at the weighted median
            int half = box[2] / 2, acc = 0, split = from + 1;
            // Example weights 1, 1, 10 (half 6): the sum never reaches 6, split runs to from+3 and
            // is clamped to from+2, giving boxes of 2 and 10 pixels.
            for (int i = from; i < to - 1; i++) {
                acc += hist[colors[i]];
                if (acc >= half) {
                    split = i + 1;
                    break;
                }
                split = i + 2;
            }
            // Both halves stay non-empty, so each split adds one box and the loop ends.
            split = Math.min(Math.max(split, from + 1), to - 1);
            int count = 0;
            for (int i = from; i < split; i++) {
                count += hist[colors[i]];
            }
            boxes.set(best, new int[]{from, split, count});
            boxes.add(new int[]{split, to, box[2] - count});
        }
        // At least one entry, so an empty frame still gets a one-colour table left at 0.
        int[] palette = new int[Math.max(boxes.size(), 1)];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0, total = 0;
            for (int i = box[0]; i < box[1]; i++) {
                int c = colors[i];
                int weight = hist[c];
                r += (long) expand(channel(c, 0)) * weight;
                g += (long) expand(channel(c, 1)) * weight;
                bl += (long) expand(channel(c, 2)) * weight;
                total += weight;
                lut[c] = b;
            }
            if (total > 0) {
                palette[b] = (int) ((r / total) << 16 | (g / total) << 8 | (bl / total));
            }
        }
        return palette;
    }

    /**
     * Widens 5 bits to 8 by repeating the top bits: 31 gives 255, 16 gives 132.
     */
    private static int expand(int v5) {
        return (v5 << 3) | (v5 >> 2);
    }

    /** GIF-flavoured variable-length LZW, written in data sub-blocks of at most 255 bytes. */
    private static final class LzwWriter {
        private static final int MAX_BITS = 12;
        private static final int MAX_MAX_CODE = 1 << MAX_BITS;
        private static final int HSIZE = 5003;

        private final int initBits;
        private final ByteArrayOutputStream out;
        private final int[] htab = new int[HSIZE];
        private final int[] codetab = new int[HSIZE];
        private final byte[] block = new byte[256];
        private int blockLen;
        private int nBits;
        private int maxCode;
        private final int clearCode;
        private final int eofCode;
        private int freeEnt;
        private boolean clearFlag;
        private int curAccum;
        private int curBits;

        LzwWriter(int minCodeSize, ByteArrayOutputStream out) {
            // Example: minimum code size 2 gives clear code 4, end code 5, first free code 6 and
            // 3-bit codes.
            this.initBits = minCodeSize + 1;
            this.out = out;
            this.clearCode = 1 << minCodeSize;
            this.eofCode = clearCode + 1;
        }

        void compress(byte[] pixels) {
            nBits = initBits;
            maxCode = (1 << nBits) - 1;
            freeEnt = clearCode + 2;
            clearFlag = false;
            int hshift = 0;
            // With HSIZE 5003 the loop runs 4 times, so hshift is 4 and the first slot (c << 4) ^
            // ent stays below 4096.
            for (int fcode = HSIZE; fcode < 65536; fcode *= 2) {
                hshift++;
            }
            hshift = 8 - hshift;
            Arrays.fill(htab, -1);
            output(clearCode);
            if (pixels.length == 0) {
                output(eofCode);
                return;
            }
            int ent = pixels[0] & 0xFF;
            outer:
            for (int p = 1; p < pixels.length; p++) {
                int c = pixels[p] & 0xFF;
                // Prefix is below 4096, so the key is unique per (symbol, prefix) pair.
                int fcode = (c << MAX_BITS) + ent;
                int i = (c << hshift) ^ ent;
                if (htab[i] == fcode) {
                    ent = codetab[i];
                    continue;
                } else if (htab[i] >= 0) {
                    // On collision, probe backwards by a fixed step with wrap-around until the key
                    // or an empty slot appears.
                    int disp = HSIZE - i;
                    if (i == 0) {
                        disp = 1;
                    }
                    do {
                        if ((i -= disp) < 0) {
                            i += HSIZE;
                        }
                        if (htab[i] == fcode) {
                            ent = codetab[i];
                            continue outer;
                        }
                    } while (htab[i] >= 0);
                }
                // No match: emit the run's code and restart at this symbol; i is the empty slot
                // that takes the new pair.
                output(ent);
                ent = c;
                if (freeEnt < MAX_MAX_CODE) {
                    codetab[i] = freeEnt++;
                    htab[i] = fcode;
                } else {
                    // Table full: clear instead of adding; clearFlag makes output reset the width
                    // after writing the clear code at the old width.
                    Arrays.fill(htab, -1);
                    freeEnt = clearCode + 2;
                    clearFlag = true;
                    output(clearCode);
                }
            }
            output(ent);
            output(eofCode);
        }

        private void output(int code) {
            // Codes are packed least significant bit first above the pending bits.
            curAccum &= (1 << curBits) - 1;
            curAccum = curBits > 0 ? curAccum | (code << curBits) : code;
            curBits += nBits;
            while (curBits >= 8) {
                writeByte(curAccum & 0xFF);
                curAccum >>= 8;
                curBits -= 8;
            }
            // Width grows once the next free code no longer fits, up to 12 bits, after the current
            // code used the old width.
            if (freeEnt > maxCode || clearFlag) {
                if (clearFlag) {
                    nBits = initBits;
                    maxCode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    nBits++;
                    maxCode = nBits == MAX_BITS ? MAX_MAX_CODE : (1 << nBits) - 1;
                }
            }
            if (code == eofCode) {
                while (curBits > 0) {
                    writeByte(curAccum & 0xFF);
                    curAccum >>= 8;
                    curBits -= 8;
                }
                flushBlock();
            }
        }

        private void writeByte(int b) {
            block[blockLen++] = (byte) b;
            // GIF data sub-blocks hold at most 255 bytes, each led by its length.
            if (blockLen >= 255) {
                flushBlock();
            }
        }

        private void flushBlock() {
            if (blockLen > 0) {
                out.write(blockLen);
                out.write(block, 0, blockLen);
                blockLen = 0;
            }
        }
    }
}
