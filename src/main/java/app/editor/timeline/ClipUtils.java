package app.editor.timeline;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.merge.caption.model.CaptionInfo;
import app.merge.timeline.state.TrackState;
import app.model.merge.trim.TrimRange;
import app.util.Logger;
import app.video.music.model.MusicTrack;
import model.PictureInfo;
import speed.model.SpeedSegment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the editor: clip timing, timeline upkeep, canvas size, equality checks,
 * file/stream copies, device info and event reports.
 *
 * <p>Clip timing works in milliseconds. A clip plays the parts of its source kept by its trim
 * range, each at the speed of the speed segment (keyframe) it falls in. The {@code mode} argument
 * says which edits count: {@link #MODE_ALL} (trim and speed: the merged timeline),
 * {@link #MODE_NO_SPEED} (trim only: the speed tool's track) and {@link #MODE_SOURCE} (neither:
 * the whole source, as the trim tool shows it).
 */
public final class ClipUtils {

    public static final int MODE_ALL = 0;
    public static final int MODE_NO_SPEED = 1;
    public static final int MODE_SOURCE = 2;

    private static final float FLOAT_EPSILON = 1e-6f;

    /** Source sizes already probed, by path. */
    private static final Map<String, FrameSize> sourceSizes = new HashMap<>();

    private ClipUtils() {
    }

    // ---------------------------------------------------------------- clip timing

    /** The played pieces of a clip in source order: {srcStart, srcEnd, speed}. */
    private static List<double[]> pieces(int mode, Clip clip) {
        List<double[]> kept = new ArrayList<>();
        long total = Math.max(0, clip.duration);
        TrimRange range = clip.range;
        if (mode == MODE_SOURCE || range == null || range.mode == TrimRange.NONE) {
            kept.add(new double[]{0, total});
        } else {
            long start = Math.max(0, Math.min(range.start, total));
            long end = Math.max(start, Math.min(range.end, total));
            if (range.mode == TrimRange.REMOVE_MIDDLE) {
                kept.add(new double[]{0, start});
                kept.add(new double[]{end, total});
            } else {
                kept.add(new double[]{start, end});
            }
        }
        List<SpeedSegment> speeds = new ArrayList<>();
        if (mode == MODE_ALL && clip.isVideo() && clip.keyframes != null) {
            for (SpeedSegment s : clip.keyframes) {
                if (s != null && s.speed > 0 && s.endTime > s.startTime) {
                    speeds.add(s);
                }
            }
            Collections.sort(speeds, (a, b) -> Long.compare(a.startTime, b.startTime));
        }
        List<double[]> pieces = new ArrayList<>();
        for (double[] k : kept) {
            double pos = k[0];
            for (SpeedSegment s : speeds) {
                if (pos >= k[1]) break;
                double segStart = Math.max(pos, s.startTime);
                double segEnd = Math.min(k[1], s.endTime);
                if (segEnd <= segStart) continue;
                if (segStart > pos) pieces.add(new double[]{pos, segStart, 1});
                pieces.add(new double[]{segStart, segEnd, s.speed});
                pos = segEnd;
            }
            if (pos < k[1]) pieces.add(new double[]{pos, k[1], 1});
        }
        return pieces;
    }

    public static long getDuration(int mode, Clip clip) {
        double length = 0;
        for (double[] p : pieces(mode, clip)) {
            length += (p[1] - p[0]) / p[2];
        }
        return Math.round(length);
    }

    /** Source position -> position on the clip's timeline. */
    public static long sourceToTimeline(int mode, Clip clip, long sourceTime) {
        double t = 0;
        for (double[] p : pieces(mode, clip)) {
            if (sourceTime >= p[1]) {
                t += (p[1] - p[0]) / p[2];
            } else {
                if (sourceTime > p[0]) t += (sourceTime - p[0]) / p[2];
                break;
            }
        }
        return Math.round(t);
    }

    /** Position on the clip's timeline -> source position. */
    public static long timelineToSource(int mode, Clip clip, long time) {
        List<double[]> pieces = pieces(mode, clip);
        if (pieces.isEmpty()) return 0;
        double left = Math.max(0, time);
        for (double[] p : pieces) {
            double length = (p[1] - p[0]) / p[2];
            if (left <= length) {
                return Math.round(p[0] + left * p[2]);
            }
            left -= length;
        }
        return Math.round(pieces.get(pieces.size() - 1)[1]);
    }

    public static long clampTime(long time, long max) {
        return Math.max(0, Math.min(time, max));
    }

    // ---------------------------------------------------------------- timeline upkeep

    /** Keeps each clip's trim range and speed segments inside its source. */
    public static void normalizeClips(Timeline timeline) {
        if (timeline == null) return;
        for (Clip clip : timeline.clips) {
            long total = Math.max(0, clip.duration);
            TrimRange range = clip.range;
            if (range != null && range.mode != TrimRange.NONE) {
                range.start = Math.max(0, Math.min(range.start, total));
                range.end = Math.max(range.start, Math.min(range.end, total));
                if (range.mode == TrimRange.COMMON && range.end <= range.start) {
                    range.start = 0;
                    range.end = total;
                }
            }
            if (clip.keyframes != null) {
                for (Iterator<SpeedSegment> it = clip.keyframes.iterator(); it.hasNext(); ) {
                    SpeedSegment s = it.next();
                    s.startTime = Math.max(0, s.startTime);
                    s.endTime = Math.min(s.endTime, total);
                    if (s.endTime <= s.startTime) it.remove();
                }
            }
        }
    }

    /** Sets each clip's offset to the timeline time it starts at. */
    public static void updateOffsets(Timeline timeline) {
        if (timeline == null) return;
        long offset = 0;
        for (Clip clip : timeline.clips) {
            clip.offset = (int) offset;
            offset += getDuration(MODE_ALL, clip);
        }
    }

    public static long getTotalDuration(Timeline timeline) {
        long total = 0;
        for (Clip clip : timeline.clips) {
            total += getDuration(MODE_ALL, clip);
        }
        return total;
    }

    /**
     * Brings a timeline back into shape after its clips changed: clips, offsets, and the captions,
     * pictures and music kept within the new total duration (those starting past it are dropped).
     */
    public static void normalize(Timeline timeline) {
        if (timeline == null) return;
        normalizeClips(timeline);
        updateOffsets(timeline);
        long total = getTotalDuration(timeline);
        for (Iterator<CaptionInfo> it = timeline.overlays.iterator(); it.hasNext(); ) {
            CaptionInfo c = it.next();
            if (c.startTime >= total) it.remove();
            else c.endTime = Math.min(c.endTime, total);
        }
        for (Iterator<PictureInfo> it = timeline.stickers.iterator(); it.hasNext(); ) {
            PictureInfo p = it.next();
            if (p.startTime >= total) it.remove();
            else p.endTime = Math.min(p.endTime, total);
        }
        for (Iterator<MusicTrack> it = timeline.texts.iterator(); it.hasNext(); ) {
            MusicTrack m = it.next();
            if (m.positionLeft >= total) it.remove();
            else m.positionRight = Math.min(m.positionRight, total);
        }
    }

    /** Offsets again, and the focus (canvas reference) follows the edited clips. */
    public static void refresh(Timeline timeline) {
        if (timeline == null) return;
        updateOffsets(timeline);
        timeline.refreshFocus();
    }

    // ---------------------------------------------------------------- canvas size

    private static FrameSize sourceSize(Clip clip) {
        if (clip == null || clip.source == null || !(clip.isVideo() || clip.isImage())) return null;
        FrameSize size;
        synchronized (sourceSizes) {
            size = sourceSizes.get(clip.source);
        }
        if (size == null) {
            size = clip.isVideo() ? videoSize(clip.source)
                    : MediaUtils.getImageSize(clip.source, false);
            if (size.width <= 0 || size.height <= 0) return null;
            synchronized (sourceSizes) {
                sourceSizes.put(clip.source, size);
            }
        }
        return new FrameSize(size.width, size.height);
    }

    /** Displayed size of a video (coded size turned by its rotation); 0x0 if unreadable. */
    private static FrameSize videoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean turned = "90".equals(rotation) || "270".equals(rotation);
            return turned ? new FrameSize(height, width) : new FrameSize(width, height);
        } catch (RuntimeException e) {
            return new FrameSize(0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static FrameSize defaultSize() {
        Context c = MediaUtils.appContext;
        int side = c == null ? 1080 : MediaUtils.getScreenWidth(c);
        return new FrameSize(side, side);
    }

    /** A clip's picture size after its rotation and crop; a square of screen width if unknown. */
    public static FrameSize getCanvasSize(Clip clip, Object renderer) {
        FrameSize size = sourceSize(clip);
        if (size == null) return defaultSize();
        if (clip.audioTrack != null && (clip.audioTrack.rotation % 180 + 180) % 180 == 90) {
            size = new FrameSize(size.height, size.width);
        }
        if (clip.filter != null && clip.filter.cropRect != null
                && clip.filter.cropRect.width() > 0 && clip.filter.cropRect.height() > 0) {
            size.width = Math.max(1, Math.round(size.width * Math.min(1f, clip.filter.cropRect.width())));
            size.height = Math.max(1, Math.round(size.height * Math.min(1f, clip.filter.cropRect.height())));
        }
        return size;
    }

    /** The timeline's canvas: a fixed ratio chosen on the canvas tool, or the focus clip's size. */
    public static FrameSize getCanvasSize(Timeline timeline, Object renderer) {
        if (timeline == null) return defaultSize();
        TrackState focus = timeline.focus;
        Clip reference = focus != null && focus.clip != null ? focus.clip : timeline.findFocusClip();
        FrameSize base = reference != null ? getCanvasSize(reference, renderer) : defaultSize();
        long position = focus == null ? -1L : focus.position;
        int longSide = Math.max(base.width, base.height);
        int shortSide = longSide * 9 / 16 / 2 * 2;
        if (position == -11L) return new FrameSize(longSide, longSide);
        if (position == -169L) return new FrameSize(longSide, shortSide);
        if (position == -916L) return new FrameSize(shortSide, longSide);
        return base;
    }

    /** 1 for a landscape canvas, -1 for portrait, 0 for square. */
    public static int getOrientation(Timeline timeline) {
        FrameSize size = getCanvasSize(timeline, null);
        return Integer.signum(size.width - size.height);
    }

    // ---------------------------------------------------------------- equality

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same size and equal elements in the same order; two nulls are equal. */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!isEqual(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- bytes, files and streams

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The int stored big-endian in the first four bytes; -1 when there are fewer. */
    public static int readFlag(byte[] bytes) {
        if (bytes == null || bytes.length < 4) return -1;
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /** Name of the system-settings entry the stats config keys the device by. */
    public static String key() {
        return "device_key";
    }

    /** Logs how many bytes of a stream are left at a point of its reading. */
    public static void checkpoint(InputStream in) {
        try {
            log("stream checkpoint, available " + in.available());
        } catch (IOException e) {
            log("stream checkpoint, " + e);
        }
    }

    public static void log(String message) {
        Logger.debug("ClipUtils", message);
    }

    public static byte[] copyBuffer() {
        return new byte[8192];
    }

    /** Copies length bytes (all, if length is negative); true when that many were copied. */
    public static boolean copyStream(InputStream in, long length, OutputStream out, byte[] buffer) throws IOException {
        long copied = 0;
        while (length < 0 || copied < length) {
            int want = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - copied);
            int read = in.read(buffer, 0, want);
            if (read < 0) break;
            out.write(buffer, 0, read);
            copied += read;
        }
        out.flush();
        return length < 0 || copied == length;
    }

    public static boolean copyFile(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            return copyStream(in, from.length(), out, copyBuffer());
        }
    }

    /** "k1=v1&k2=v2", keys and values URL-encoded in the given charset. */
    public static String encodeParams(Map<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("ClipUtils", "encodeParams", e);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- device info

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    public static String getDensityDpi(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? null : String.valueOf(dm.densityDpi);
    }

    /** "wifi", "mobile" (the active network's type name) or null when offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? null : info.getTypeName().toLowerCase(java.util.Locale.US);
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperator();
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** Lower-case hex MD5 of the package's first signature, or null. */
    public static String getSignatureHash(PackageInfo packageInfo) {
        Signature[] signatures = packageInfo == null ? null : packageInfo.signatures;
        if (signatures == null || signatures.length == 0) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- reports

    /** Hands one event to the stats service. */
    public static void report(Context context, String key, String value) {
        Logger.debug("ClipUtils", "report " + key + ": " + value);
        sdk.EventUploader.upload(context, key, value);
    }

    public static void report(Context context, String key, JSONObject data) {
        report(context, key, data == null ? null : data.toString());
    }

    public static void reportAction(String button) {
        Bundle bundle = new Bundle();
        bundle.putString("page", "merge_function_subtitle_page");
        bundle.putString("btn", button);
        MediaUtils.reportEvent("click", bundle);
    }
}
