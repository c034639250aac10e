/*
 * Static helpers for a video editor's media pipeline. They map H.264 profile and level values to
 * MediaCodecInfo flags; set up OpenGL ES 2.0 shaders, textures and framebuffers; scale, mix and
 * convert PCM audio; decode bitmaps with EXIF rotation and sampling; and convert device,
 * time-range and WorkManager enum values. Several methods read the static appContext or analytics
 * fields, so those must be assigned before textures, raw resources, media scans or events are
 * used. The GL helpers need a current GL context on the calling thread and report failures through
 * checkGlError, which throws. The audio helpers treat 16-bit samples as little-endian and change
 * the byte order of the ByteBuffers passed to them.
 */
package app.media.bytes;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.TooltipCompat;
import android.support.v7.widget.WithHint;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import app.BuildFlags;
import com.bumptech.glide.RequestManager;
import app.report.EventReporter;
import app.editor.common.util.LocaleUtil;
import app.core.storage.task.ThreadUtils;
import app.editor.common.widget.toast.ToastCompat;
import app.settings.prefs.DebugPrefs;
import app.engine.codec.csd.CodecProfile;
import app.engine.codec.csd.CodecProfileParser;
import app.filter.core.BaseFilter;
import app.engine.filter.impl.AlphaFilter;
import app.engine.filter.impl.BlurFilter;
import app.engine.filter.impl.BrightnessFilter;
import app.engine.filter.impl.ColorMatrixFilter;
import app.engine.filter.impl.ContrastFilter;
import app.engine.filter.impl.CropFilter;
import app.engine.filter.impl.DistortFilter;
import app.engine.filter.impl.EdgeFilter;
import app.engine.filter.impl.EmbossFilter;
import app.engine.filter.impl.FadeFilter;
import app.engine.filter.impl.GammaFilter;
import app.engine.filter.impl.GrainFilter;
import app.engine.filter.impl.HueFilter;
import app.engine.filter.impl.InvertFilter;
import app.engine.filter.impl.LutFilter;
import app.engine.filter.impl.MirrorFilter;
import app.engine.filter.impl.NoiseFilter;
import app.engine.filter.impl.PixelFilter;
import app.engine.filter.impl.PixelateFilter;
import app.engine.filter.impl.PosterizeFilter;
import app.engine.filter.impl.RippleFilter;
import app.engine.filter.impl.SaturationFilter;
import app.engine.filter.impl.SepiaFilter;
import app.engine.filter.impl.SharpenFilter;
import app.engine.filter.impl.SolarizeFilter;
import app.engine.filter.impl.SwirlFilter;
import app.engine.filter.impl.ThresholdFilter;
import app.engine.filter.impl.TintFilter;
import app.engine.filter.impl.VignetteFilter;
import app.engine.filter.impl.WarmthFilter;
import app.engine.filter.impl.ZoomFilter;
import app.media.filter.FilterType;
import app.engine.render.background.Transition;
import app.engine.render.background.target.BackgroundTarget;
import app.engine.render.background.target.BitmapBackground;
import app.engine.render.background.target.ColorBackground;
import app.engine.render.background.target.PathBackground;
import media.encode.clip.Clip;
import app.engine.render.decoration.source.ShapeSource;
import app.engine.render.decoration.source.VideoFrameSource;
import app.engine.render.decoration.target.BitmapDecoration;
import app.engine.render.decoration.target.ColorDecoration;
import app.filter.image.DecorationTarget;
import app.filter.image.ImageFilter;
import app.engine.render.decoration.target.ShapeDecoration;
import app.engine.render.decoration.target.TextDecoration;
import app.engine.render.decoration.target.TextSourceDecoration;
import app.filter.image.VideoFilter;
import app.engine.render.decoration.text.TextSource;
import media.encode.clip.text.TextStyle;
import log.dispatch.LogHub;
import app.media.codec.CodecWrapper;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.codec.ScaleType;
import app.engine.util.TempFileScanListener;
import app.media.text.CommonUtils;

import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtils {
    /**
     * Read by loadTexture, getFrameResolution, readRawResource and scanMediaFiles. No method in
     * this class assigns it, so it must be set elsewhere before any of those run.
     */
    public static Context appContext;
    /**
     * Created from an asset on the first getTypeface call that needs it, then reused on later
     * calls.
     */
    public static Typeface regularTypeface;
    /**
     * Created on the first getTypeface call with style 1, then reused.
     */
    public static Typeface lightTypeface;
    /**
     * Looked up at most once by flushThemedResourceCache. classLookupFlag records that the lookup
     * was tried, so after a failure this stays null and the lookup is not retried.
     */
    public static Class themedResourceCacheClass;
    public static boolean classLookupDone;
    public static boolean fieldLookupFlag;
    /**
     * Set to an accessible reflected field on the first flushThemedResourceCache call that finds
     * the class. fieldLookupFlag keeps a failed lookup from being repeated.
     */
    public static Field unthemedEntriesField;
    public static boolean lastEntriesFieldFetched;
    public static Field lastEntriesField;
    public static Field fallbackEntriesField;
    /**
     * Receives every event from reportEvent, so it must be assigned before the first report.
     */
    public static EventReporter analytics;
    public static List<android.support.v4.util.Pair<Integer, Integer>> sizePairs;
    public static boolean classLookupFlag;

    /**
     * Maps the profile_idc of an H.264 stream to the matching one-bit AVCProfile flag of
     * MediaCodecInfo.CodecProfileLevel. The flag doubles at each step: 66 Baseline gives 1, 77
     * Main gives 2, 88 Extended gives 4, 100 High gives 8, 110 High 10 gives 16, 122 High 4:2:2
     * gives 32 and 244 High 4:4:4 gives 64. Any other input gives -1.
     */
    public static int mapH264Profile(int profile) {
        int res;
        if (profile == 66) {
            res = 1;
        } else if (profile == 77) {
            res = 2;
        } else if (profile == 88) {
            res = 4;
        } else if (profile == 100) {
            res = 8;
        } else if (profile == 110) {
            res = 16;
        } else if (profile == 122) {
            res = 32;
        } else if (profile == 244) {
            res = 64;
        } else {
            res = -1;
        }

        return res;
    }

    /**
     * Maps an H.264 level_idc, which is the level times ten, to the matching AVCLevel flag. Each
     * level's flag doubles the one before it, so 31 (level 3.1) gives 512 and 52 gives 65536. The
     * value 9 stands for level 1b and gives 2, which falls between level 1 (10 gives 1) and level
     * 1.1 (11 gives 4). Unknown values give -1, which none of the isLevelNx checks accept.
     */
    public static int mapProfileToFlag(int level) {
        int res;
        if (level == 9) {
            res = 2;
        } else if (level == 10) {
            res = 1;
        } else if (level == 11) {
            res = 4;
        } else if (level == 12) {
            res = 8;
        } else if (level == 13) {
            res = 16;
        } else if (level == 20) {
            res = 32;
        } else if (level == 21) {
            res = 64;
        } else if (level == 22) {
            res = 128;
        } else if (level == 30) {
            res = 256;
        } else if (level == 31) {
            res = 512;
        } else if (level == 32) {
            res = 1024;
        } else if (level == 40) {
            res = 2048;
        } else if (level == 41) {
            res = 4096;
        } else if (level == 42) {
            res = 8192;
        } else if (level == 50) {
            res = 16384;
        } else if (level == 51) {
            res = 32768;
        } else if (level == 52) {
            res = 65536;
        } else {
            res = -1;
        }

        return res;
    }

    /** AVC level flags (MediaCodecInfo.CodecProfileLevel.AVCLevel*) of levels 1, 1b and 1.1 to 1.3. */
    public static boolean isLevel1x(int level) {
        return level == 1 || level == 2 || level == 4 || level == 8 || level == 16;
    }

    /** Levels 2 to 2.2. */
    public static boolean isLevel2x(int level) {
        return level == 32 || level == 64 || level == 128;
    }

    /** Levels 3 to 3.2. */
    public static boolean isLevel3x(int level) {
        return level == 256 || level == 512 || level == 1024;
    }

    /** Levels 4 to 4.2. */
    public static boolean isLevel4x(int level) {
        return level == 2048 || level == 4096 || level == 8192;
    }

    /** Levels 5 to 5.2. */
    public static boolean isLevel5x(int level) {
        return level == 16384 || level == 32768 || level == 65536;
    }

    /** Oppo notches are 80 px tall (the vendor's figure for its notched screens). */
    public static Integer getOppoNotchHeight(Context context) {
        return 80;
    }

    /**
     * Compiles both shaders, links them and returns the program name. It returns 0 when either
     * shader fails to compile or the link fails, so callers must check for 0 before calling
     * glUseProgram. 35633 and 35632 are the GL enums for a vertex shader and a fragment shader.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int ret = MediaUtils.compileShader(35633, vertexSource);
        int program = 0;

        if(ret == 0) {
            return 0;
        }

        int fragmentShader = MediaUtils.compileShader(35632, fragmentSource);

        if(fragmentShader == 0) {
            return 0;
        }

        program = 0;
        program = GLES20.glCreateProgram();
        MediaUtils.checkGlError("glCreateProgram");

        if(program == 0) {
            Logger.error("GlUtil", "Could not create program");
        }

        GLES20.glAttachShader(program, ret);
        MediaUtils.checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        MediaUtils.checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);

        int[] arrayOfInt = new int[1];
        // 35714 is GL_LINK_STATUS. Any value other than GL_TRUE (1) means the link failed, and the
        // program info log holds the reason.
        GLES20.glGetProgramiv(program, 35714, arrayOfInt, 0);

        if(arrayOfInt[0] != 1) {
            Logger.error("GlUtil", "Could not link program: ");
            Logger.error("GlUtil", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        // After a link, deleting the shaders only marks them. GL keeps them alive while they are
        // attached to the program, so the returned program still works.
        GLES20.glDeleteShader(ret);
        GLES20.glDeleteShader(fragmentShader);

        return program;
    }

    /**
     * Returns the new shader name. If compilation fails, it logs the info log, deletes the shader
     * and returns 0. 35713 is GL_COMPILE_STATUS, and a result of 0 means the compile failed.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        MediaUtils.checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, 35713, compiled, 0);

        if(compiled[0] == 0) {
            Logger.error("GlUtil", "Could not compile shader " + shaderType + ":");
            Logger.error("GlUtil", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * An exact, case-insensitive match on the model name, so related models such as "Nexus 5X" do
     * not match.
     */
    public static boolean isNexus5() {
        String model = Build.MODEL;
        return "Nexus 5".equalsIgnoreCase(model);
    }

    /**
     * Throws an IllegalArgumentException without a message, so the stack trace is the only clue to
     * which check failed.
     */
    public static void checkArgument(boolean expression) {
        if(!expression) {
            throw new IllegalArgumentException();
        }

        return;
    }

    /**
     * Same as checkArgument, but throws an IllegalStateException.
     */
    public static void checkState(boolean expression) {
        if(!expression) {
            throw new IllegalStateException();
        }

        return;
    }

    /**
     * A substring match on the lower-cased model, so any model that contains "zte c2016" matches.
     * A null model gives false.
     */
    public static boolean isZteC2016() {
        String model = Build.MODEL;
        boolean bRet = false;
        if(model != null) {
            bRet = model.toLowerCase().contains("zte c2016");
        }

        return bRet;
    }

    /**
     * Wraps msg and ex in a new Throwable so the crash report carries both. The report is posted
     * through ThreadUtils.execute instead of on the caller's thread.
     */
    public static void reportException(String msg, Throwable ex) {
        ThreadUtils.execute(() -> {
            CrashReport.postCatchedException(new Throwable(msg, ex));
        });
    }

    /**
     * The whole string must consist of the digits 0 to 9: "0012" passes, while "", "+1" and "1 2"
     * fail.
     */
    public static boolean isDigits(String input) {
        return Pattern.matches("^\\d+$", input);
    }

    /**
     * Decodes a stored integer code (0 to 4) into a WorkManager NetworkType. Any other code
     * throws, so the initial value is only a placeholder.
     */
    public static androidx.work.NetworkType toNetworkType(int value) {
        androidx.work.NetworkType networkType = androidx.work.NetworkType.NOT_REQUIRED;
        switch(value) {
            case 0: {
                networkType = androidx.work.NetworkType.NOT_REQUIRED;
                break;
            }
            case 1: {
                networkType = androidx.work.NetworkType.CONNECTED;
                break;
            }
            case 2: {
                networkType = androidx.work.NetworkType.UNMETERED;
                break;
            }
            case 3: {
                networkType = androidx.work.NetworkType.NOT_ROAMING;
                break;
            }
            case 4: {
                networkType = androidx.work.NetworkType.METERED;
                break;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
            }
        }

        return networkType;
    }

    /**
     * Decodes the codes 0 to 5 written by stateToInt back into WorkInfo.State values. The two
     * methods must keep the same numbering.
     */
    public static androidx.work.WorkInfo.State toWorkState(int value) {
        androidx.work.WorkInfo.State state = androidx.work.WorkInfo.State.ENQUEUED;
        switch(value) {
            case 0: {
                state = androidx.work.WorkInfo.State.ENQUEUED;
                break;
            }
            case 1: {
                state = androidx.work.WorkInfo.State.RUNNING;
                break;
            }
            case 2: {
                state = androidx.work.WorkInfo.State.SUCCEEDED;
                break;
            }
            case 3: {
                state = androidx.work.WorkInfo.State.FAILED;
                break;
            }
            case 4: {
                state = androidx.work.WorkInfo.State.BLOCKED;
                break;
            }
            case 5: {
                state = androidx.work.WorkInfo.State.CANCELLED;
                break;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to State");
            }
        }

        return state;
    }

    /**
     * Code 0 is exponential backoff and 1 is linear; any other code throws.
     */
    public static androidx.work.BackoffPolicy toBackoffPolicy(int value) {
        androidx.work.BackoffPolicy policy = androidx.work.BackoffPolicy.EXPONENTIAL;
        switch(value) {
            case 0: {
                policy = androidx.work.BackoffPolicy.EXPONENTIAL;
                break;
            }
            case 1: {
                policy = androidx.work.BackoffPolicy.LINEAR;
                break;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
            }
        }

        return policy;
    }

    /**
     * Only the five values 1, 2, 4, 8 and 16 pass. For example, 3 or 6 give false.
     */
    public static boolean isValidChannelMask(int channelCount) {
        boolean valid = true;
        if(channelCount != 2 && channelCount != 1 && channelCount != 4 && channelCount != 8 && channelCount != 16) {
            valid = false;
        }

        return valid;
    }

    /**
     * Converts the EXIF orientation tag into a clockwise rotation in degrees. Values 3, 6 and 8
     * become 180, 90 and 270. The default 1, a missing tag and the mirrored orientations all give
     * 0, and so does a file whose EXIF cannot be read.
     */
    public static int getExifRotation(String imagePath) {
        int rotation = 0;

        try {
            switch(new ExifInterface(imagePath).getAttributeInt("Orientation", 1)) {
                case 3: {
                    rotation = 180;
                    break;
                }
                case 6: {
                    rotation = 90;
                    break;
                }
                case 8: {
                    rotation = 270;
                }
            }
        }
        catch(IOException ignore) {
            // unreadable EXIF data: treat as not rotated
        }

        return rotation;
    }

    /**
     * Builds a sidecar path in a hidden ".moov" folder beside the file. For example,
     * "/sd/v/clip.mp4" becomes "/sd/v/.moov/clip.mp4.moov".
     */
    public static String getMoovPath(String filepath) {
        File file = new File(filepath);
        String parent = file.getParent();
        StringBuilder moovFile = new StringBuilder();
        moovFile.append(parent).append(File.separator).append(".moov");
        moovFile.append(File.separator).append(file.getName()).append(".moov");
        return moovFile.toString();
    }

    /**
     * Multiplies every value by inval/outval, in place. When one timebase divides the other
     * exactly, it uses exact integer division or multiplication. For example, inval 1000 and
     * outval 1000000 divide each value by 1000. Other ratios go through a double and are
     * truncated. A zero inval or outval makes the % test throw an ArithmeticException.
     */
    public static void rescaleArray(long[] values, long inval, long outval) {
        if(outval >= inval && outval % inval == 0L) {
            long vdiv = outval / inval;
            for(int i = 0; i < values.length; ++i) {
                values[i] /= vdiv;
            }
        }
        else if(outval < inval && inval % outval == 0L) {
            long vnma = inval / outval;
            for(int i1 = 0; i1 < values.length; ++i1) {
                values[i1] *= vnma;
            }
        }
        else {
            double scale = ((double)inval) / ((double)outval);
            for(int i = 0; i < values.length; ++i) {
                values[i] = ((long)(values[i] * scale));
            }
        }

        return;
    }

    /**
     * samplesUs must be sorted ascending, as Arrays.binarySearch requires. For samples [0, 33,
     * 66], a start of 40 is not found and becomes the insertion point 2. An exact hit on 33 gives
     * 1 in reverseMode and 2 otherwise, the sample after the hit.
     */
    public static int findSampleIndex(long[] samplesUs, long startUs, boolean reverseMode, boolean extraKeySample) {
        int idx = Arrays.binarySearch(samplesUs, startUs);
        if(idx < 0) {
            idx = -idx - 1;
        }
        else {
            idx = reverseMode == true ? idx : idx + 1;
        }

        // Without the clamp, a start past the last sample returns samplesUs.length. For example, a
        // start of 100 gives 3, which the clamp turns into 2.
        if(extraKeySample) {
            idx = Math.min(samplesUs.length - 1, idx);
        }

        return idx;
    }

    /**
     * Accepts exactly the values isLevel2x accepts. Groups B, C and D below likewise accept the
     * values of isLevel3x, isLevel4x and isLevel5x.
     */
    public static boolean isPixelFormatGroupA(int pixelFormat) {
        boolean isGroupA = false;
        if(pixelFormat == 32 || pixelFormat == 64 || pixelFormat == 128) {
            isGroupA = true;
        }
        return isGroupA;
    }

    public static boolean isPixelFormatGroupB(int pixelFormat) {
        boolean isGroupB = false;
        if(pixelFormat == 256 || pixelFormat == 512 || pixelFormat == 1024) {
            isGroupB = true;
        }
        return isGroupB;
    }

    public static boolean isPixelFormatGroupC(int pixelFormat) {
        boolean isGroupC = false;
        if(pixelFormat == 2048 || pixelFormat == 4096 || pixelFormat == 8192) {
            isGroupC = true;
        }
        return isGroupC;
    }

    public static boolean isPixelFormatGroupD(int pixelFormat) {
        boolean isGroupD = false;
        if(pixelFormat == 16384 || pixelFormat == 32768 || pixelFormat == 65536) {
            isGroupD = true;
        }
        return isGroupD;
    }
    /**
     * Honor phones match by brand alone, since only the brand is compared with "HONOR".
     */
    public static boolean isHuaweiDevice() {
        boolean bRet = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.BRAND) || "HONOR".equalsIgnoreCase(Build.BRAND);
        return bRet;
    }

    /**
     * Expects exactly four (s, t) pairs; buffers of any other capacity, and null, are left alone.
     * clear() resets the position so the bulk get reads all 8 floats from index 0.
     */
    public static void flipTexCoords(FloatBuffer buffer, boolean isSquare) {
        if(buffer == null || buffer.capacity() != 8) {
            return;
        }
        float[] temp = new float[8];
        buffer.clear();
        buffer.get(temp);
        int i = 0;

        while(true) {
            if (i < 4) {
                if (isSquare) {
                    // When isSquare is true, every t becomes 1 - t, a vertical flip; otherwise
                    // every s is mirrored horizontally. For example, t 0.25 becomes 0.75.
                    temp[i * 2 + 1] = (float)1 - temp[i * 2 + 1];
                } else {
                    temp[i * 2] = (float)1 - temp[i * 2];
                }

                ++i;
                continue;
            }

            // clear() and put() leave the position at 8, so it is reset to 0 for GL to read from
            // the start.
            buffer.clear();
            buffer.put(temp).position(0);
            return;
        }
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizuDevice() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomiDevice() {
        // Matches on manufacturer, on board, or on a model name that contains "redmi" in any
        // letter case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BOARD) || (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.toLowerCase().contains("redmi"));
    }

    /**
     * GL location queries return -1 for an attribute or uniform that is not active in the program.
     * This turns that result into an exception that names it.
     */
    public static void checkLocation(int location, String name) {
        if(location < 0) {
            throw new RuntimeException("Unable to locate \'" + name + "\' in program");
        }

        return;
    }

    /**
     * Opens a section only when c.b.a.a.j.j.a_5 is at least 18. endTrace applies the same test, so
     * begin and end calls stay paired.
     */
    public static void beginTrace(String func) {
        if(c.b.a.a.j.j.a_5 >= 18) {
            Trace.beginSection(func);
        }
    }

    /**
     * A null format or a missing key gives defVal, so optional MediaFormat entries can be read
     * without checking first.
     */
    public static int getIntOrDefault(MediaFormat fmt, String key, int defVal) {
        int v = defVal;
        if(fmt != null && fmt.containsKey(key)) {
            v = fmt.getInteger(key);
        }

        return v;
    }

    /**
     * Builds a direct buffer in native byte order, two bytes per short, which GL requires for
     * client-side vertex and index data. The position is reset to 0 so GL reads from the first
     * value.
     */
    public static ShortBuffer toShortBuffer(short[] values) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(values);
        shortBuffer.position(0);
        return shortBuffer;
    }

    public static void endTrace() {
        if(c.b.a.a.j.j.a_5 >= 18) {
            Trace.endSection();
        }
    }

    /**
     * Same as toShortBuffer, with four bytes per float.
     */
    public static FloatBuffer toFloatBuffer(float[] values) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(values);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Applies to the texture bound to GL_TEXTURE_2D (3553). Minification is nearest (9728),
     * magnification is linear (9729), and both wrap axes clamp to the edge (33071). Clamping
     * without mipmaps is what lets ES 2.0 sample textures whose sizes are not powers of two.
     */
    public static void setDefaultTexParams() {
        GLES20.glTexParameterf(3553, 10241, 9728f);
        GLES20.glTexParameterf(3553, 10240, 9729f);
        GLES20.glTexParameterf(3553, 10242, 33071f);
        GLES20.glTexParameterf(3553, 10243, 33071f);
        MediaUtils.checkGlError("glTexParameter");
    }

    /**
     * Binding 0 to GL_FRAMEBUFFER (36160), GL_TEXTURE_2D and GL_RENDERBUFFER (36161) restores the
     * default framebuffer and leaves no texture or renderbuffer bound.
     */
    public static void unbindFramebuffer() {
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindRenderbuffer(36161, 0);
    }

    /**
     * Allocates count blank 2D textures of width by height. format is used as both the internal
     * and the pixel format, and each texture gets the default parameters.
     */
    public static void createTextures(int count, int[] outTextures, int type, int format, int width, int height) {
        // The third argument is passed as the array offset for the generated names, while the loop
        // below reads from index 0. createFramebuffer passes 0.
        GLES20.glGenTextures(count, outTextures, type);
        int i = 0;

        while(true) {
            if(i >= count) {
                break;
            }

            // A name of 0 or less means generation failed, so it throws before binding.
            if(outTextures[i] <= 0) {
                throw new RuntimeException("create textures error");
            }

            GLES20.glBindTexture(3553, outTextures[i]);
            // Passing null pixels allocates storage only, with unsigned bytes per component
            // (5121). The contents stay undefined until something renders into them.
            GLES20.glTexImage2D(3553, 0, format, width, height, 0, format, 5121, null);
            MediaUtils.checkGlError("glBindTextures");
            MediaUtils.setDefaultTexParams();

            ++i;
        }

        GLES20.glBindTexture(3553, 0);
    }

    /**
     * GL ignores name 0 on delete, so createFramebuffer can call this with arrays that still hold
     * 0. The renderbuffer is deleted only when its name is positive; the texture always is.
     */
    public static void deleteFramebufferTexture(int framebuffer, int texture, int renderbuffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);

        if(renderbuffer > 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{renderbuffer}, 0);
        }
    }

    /**
     * Frees whatever frameid[0] and textureId[0] held, then creates a framebuffer with a fresh
     * RGBA texture as color attachment 0 and unbinds everything. The arrays are updated in place,
     * so callers can reuse them on a resize. It throws if no framebuffer name is generated.
     */
    public static void createFramebuffer(int[] frameid, int[] textureId, int width, int height) {
        MediaUtils.deleteFramebufferTexture(frameid[0], textureId[0], -1);

        MediaUtils.checkGlError("before glGenFramebuffers");

        GLES20.glGenFramebuffers(1, frameid, 0);

        if(frameid[0] > 0) {
            GLES20.glBindFramebuffer(36160, frameid[0]); 
            // 6408 is GL_RGBA. This call also leaves the new texture's parameters set to the
            // defaults.
            MediaUtils.createTextures(1, textureId, 0, 6408, width, height);
            // 36064 is GL_COLOR_ATTACHMENT0, so draws into this framebuffer land in textureId[0].
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId[0], 0);
            MediaUtils.unbindFramebuffer();
            return;
        }

        throw new RuntimeException("create framebuffer error");
    }

    /**
     * name is the texture target, not a texture name. The texture is generated, bound to that
     * target and given the same parameters as setDefaultTexParams, and it stays bound when the
     * method returns.
     */
    public static int createTexture(int name) {
        int[] textures = new int[1];
        MediaUtils.checkGlError("before glBindTexture");
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] <= 0) {
            throw new RuntimeException("Error loading texture.");
        }

        GLES20.glBindTexture(name, textures[0]);
        MediaUtils.checkGlError("glBindTexture" + textures[0]);
        GLES20.glTexParameterf (name, 10241, 9728f);
        GLES20.glTexParameterf(name, 10240, 9729f);
        GLES20.glTexParameterf(name, 10242, 33071f); 
        GLES20.glTexParameterf(name, 10243, 33071f); 
        MediaUtils.checkGlError("glTexParameter");
        return textures[0];
    }

    /**
     * A null format or a missing key gives defaultVal.
     */
    public static long getLongOrDefault(MediaFormat fmt, String key, long defaultVal) { 
        long v = defaultVal;

        if(fmt != null && fmt.containsKey(key)) {
            v = fmt.getLong(key);
        }

        return v;
    }

    /**
     * Returns a configured wrapper, or null when creating or configuring it throws, after
     * releasing any wrapper already created. A caller can then try another codec name.
     */
    public static CodecWrapper createCodec(String codecName, MediaFormat format) {
        CodecWrapper wrapper = null;
        try {
            wrapper = CodecWrapper.create(codecName);
            wrapper.codec.configure(format, null, null, 1);
            Logger.debug("mcut", "selected codec: " + codecName);
            return wrapper;
        }
        catch(Exception e) {
            if(wrapper != null) {
                wrapper.release();
            }

            return null;
        }
    }

    /**
     * Binds the framebuffer and attaches texture as its color attachment 0. Each step is checked,
     * and the framebuffer stays bound for the caller's draws.
     */
    public static void bindFramebufferTexture(int framebufId, int texture) {
        GLES20.glBindFramebuffer(36160, framebufId);
        MediaUtils.checkGlError("glBindFramebuffer");
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, texture, 0);
        MediaUtils.checkGlError("glFramebufferTexture2D");
        return;
    }

    /**
     * "window" is Context.WINDOW_SERVICE. The height comes from the default display's metrics,
     * read through the application context.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Rounds halves away from zero: 2.5 gives 3, -2.5 gives -3 and 2.49 gives 2. The adjusted
     * value is then truncated by the int cast.
     */
    public static int roundHalfUp(double d) {
        return ((int)(d >= 0 ? d + 0.5 : d - 0.5));
    }

    /**
     * Passes 1 as the duration, which is the value of Toast.LENGTH_LONG.
     */
    public static void showLongToast(Context context, int msgId) {
        MediaUtils.showToast(context, context.getString(msgId), 1);
    }

    /**
     * False only for a range that is set, not negative, and empty or reversed: a track with such a
     * range has nothing to play. A missing or negative range means the whole track.
     */
    public static boolean isUsableRange(Pair<Long, Long> range) {
        boolean ret = false;
        if(range == null || range.first < 0 || range.second < 0 || range.second - range.first > 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * A null range is never passed. The end is exclusive here, so a time equal to range.second is
     * not after the range.
     */
    public static boolean isAfterRange(long currTimeMs, Pair<Long, Long> range) {
        return (range != null) && (currTimeMs > range.second);
    }

    /**
     * Writes value big-endian into four bytes at offset. For example, 0x01020304 becomes 01 02 03
     * 04. Only the space after offset is checked.
     */
    public static void writeInt32(int value, byte[] data, int offset) {
        if(data.length - offset < 4) {
            throw new IllegalArgumentException("data.length < 4");
        }

        data[offset] = ((byte)((value >>> 24) & 0xFF));
        data[offset + 1] = ((byte)((value >>> 16) & 0xFF));
        data[offset + 2] = ((byte)((value >>> 8) & 0xFF));
        data[offset + 3] = ((byte)(value & 0xFF));

        return;
    }

    public static boolean isOppoDevice() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Returns timestamp * srcTimebase / dstTimebase. When one timebase divides the other, exact
     * integer arithmetic is used. For example, 5 with src 1000000 and dst 1000 gives 5000, and
     * 5000 with src 1000 and dst 1000000 gives 5. Other ratios are computed in double and
     * truncated.
     */
    public static long scaleTimestamp(long timestamp, long srcTimebase, long dstTimebase) {
        long scaledTimestamp = 0L;
        if(dstTimebase >= srcTimebase && dstTimebase % srcTimebase == 0L) {
            scaledTimestamp = timestamp / (dstTimebase / srcTimebase);
        }
        else if(dstTimebase < srcTimebase && srcTimebase % dstTimebase == 0L) {
            scaledTimestamp = timestamp * (srcTimebase / dstTimebase);
        }
        else {
            scaledTimestamp = ((long)(((double)timestamp) * (((double)srcTimebase) / ((double)dstTimebase))));
        }

        return scaledTimestamp;
    }

    /**
     * Big-endian eight-byte form of writeInt32, most significant byte first.
     */
    public static void writeInt64(long inval, byte[] outbuf, int offset) {
        if(outbuf.length - offset < 8) {
            throw new IllegalArgumentException("data.length < 8");
        }

        outbuf[offset] = ((byte)((inval >>> 56) & 255L));
        outbuf[offset + 1] = ((byte)((inval >>> 48) & 255L));
        outbuf[offset + 2] = ((byte)((inval >>> 40) & 255L));
        outbuf[offset + 3] = ((byte)((inval >>> 32) & 255L));
        outbuf[offset + 4] = ((byte)((inval >>> 24) & 255L));
        outbuf[offset + 5] = ((byte)((inval >>> 16) & 255L));
        outbuf[offset + 6] = ((byte)((inval >>> 8) & 255L));
        outbuf[offset + 7] = ((byte)((inval >>> 0) & 255L));

        return;
    }

    /**
     * createTexture already binds the texture and sets its parameters. The resource is then
     * decoded through appContext, uploaded, and its bitmap recycled, because GL keeps its own copy
     * of the pixels.
     */
    public static int loadTexture(int resource_id) {
        int textureId = MediaUtils.createTexture(3553);
        if(textureId > 0) {
            Bitmap bmp = BitmapFactory.decodeResource(MediaUtils.appContext.getResources(), resource_id);
            GLES20.glBindTexture(3553, textureId);
            MediaUtils.setDefaultTexParams();
            GLUtils.texImage2D(3553, 0, bmp, 0);
            bmp.recycle();
            return textureId;
        }

        throw new RuntimeException("Error loading texture.");
    }

    /**
     * Clears the mUnthemedEntries LongSparseArray of a ThemedResourceCache instance through
     * reflection. Each lookup step runs once per process, and any failure makes the call, and
     * every later call, return without doing anything.
     */
    public static void flushThemedResourceCache(Object obj) {
        // Setting the flag even when the class is missing stops Class.forName from being retried
        // on every call.
        if(!MediaUtils.classLookupFlag) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            }
            catch(ClassNotFoundException cfe) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", cfe);
            }

            MediaUtils.classLookupFlag = true;
        }

        if(themedResourceCacheClass == null) {
            return ;
        }

        // Same one-time rule for the field. It is made accessible because it is private to the
        // framework class.
        if(!MediaUtils.fieldLookupFlag) {
            try {
                MediaUtils.unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                MediaUtils.unthemedEntriesField.setAccessible(true);
            }
            catch(NoSuchFieldException nfe) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", nfe);
            }

            MediaUtils.fieldLookupFlag = true;
        }

        if(unthemedEntriesField == null) {
            return ;
        }

        LongSparseArray ret = null;
        try {
            ret = ((LongSparseArray)MediaUtils.unthemedEntriesField.get(obj));
        }
        catch(IllegalAccessException ae) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", ae);
            ret = null;
        }

        // A null value, or a failed read, leaves the cache untouched.
        if(ret != null) {
            ret.clear();
        }

        return ;
    }

    /**
     * glGetError returns one flag per call and clears it, so the loop drains every pending error
     * into one message. For example, two errors give "op:glError 0x502glError 0x501". If any error
     * was found, the message is logged and a RuntimeException is thrown.
     */
    public static void checkGlError(String op) {
        boolean error = false;
        StringBuilder counter = null;

        while(true) {
            int error_code = GLES20.glGetError();

            if(error_code == 0) {
                break;
            }

            if(counter == null) {
                counter = new StringBuilder();
                counter.append(op).append(":");
            }

            error = true;
            counter.append("glError 0x");
            counter.append(Integer.toHexString(error_code));
        }

        if(error) {
            String error_msg = counter.toString();
            Logger.error("GlUtil", error_msg);
            throw new RuntimeException(error_msg);
        }

        return ;
    }

    /**
     * Decodes only the bounds, so no pixels are allocated. If the resource cannot be decoded,
     * BitmapFactory leaves both dimensions at -1.
     */
    public static FrameSize getFrameResolution(int res) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(appContext.getResources(), res, opt);

        return new FrameSize(opt.outWidth, opt.outHeight);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * A null interval is treated as starting at 0.
     */
    public static long getStartTimeUs(Pair<Long, Long> interval) {
        long startUs = 0L;
        if(interval != null) {
            startUs = interval.first;
        }
        return startUs;
    }

    /**
     * Scales a block of PCM by ratio, from 0 to 10, clipping to the 16-bit range, and writes
     * length bytes into outputBuffer, which is left ready to read from position 0. inputBuffer
     * must be readable from offset to offset + length.
     */
    public static void scalePcmVolume(ByteBuffer inputBuffer, ByteBuffer outputBuffer, float ratio, int offset, int length, int pcmBits) {
        if(ratio < 0 || ratio > 10) {
            throw(new IllegalArgumentException("Make sure volume >= 0 and <= 10"));
        }

        if(pcmBits != 8 && pcmBits != 16) {
            throw(new IllegalArgumentException("Only support 8bit and 16bit pcm"));
        }

        if(inputBuffer == null || outputBuffer == null) {
            throw(new IllegalArgumentException("Make sure src != null && dst != null"));
        }

        if(offset < 0 || offset >= inputBuffer.capacity()) {
            throw(new IllegalArgumentException("Make sure offset >= 0 && offset < src.capacity()"));
        }

        if(length < 0 || (offset + length > inputBuffer.capacity())) {
            throw(new IllegalArgumentException("Make sure size >= 0 && (offset + size) <= src.capacity()"));
        }

        if(outputBuffer.capacity() < length) {
            throw(new IllegalArgumentException("Make sure dst.capacity() >= size"));
        }

        // Resetting both buffers and narrowing inputBuffer to offset..offset+length makes the
        // short view below start exactly at offset.
        outputBuffer.clear();
        inputBuffer.clear();
        inputBuffer.position(offset);
        inputBuffer.limit(offset + length);
        if(pcmBits == 16) {
            // order() changes both caller buffers to little-endian, and they stay that way after
            // this call. src.get(i) is indexed from offset, and a trailing odd byte is ignored.
            ShortBuffer src = inputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer dst = outputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            for(int i = 0; i < length / 2; ++i) {
                // Clamping avoids wraparound. For example, 20000 at ratio 2 gives 40000, which
                // becomes 32767 instead of a negative value.
                dst.put((short)Math.max(Math.min((int)(src.get(i) * ratio), Short.MAX_VALUE), Short.MIN_VALUE));
            }
        }
        else {
            // unsigned 8-bit sample -> 16-bit amplitude, scaled, then back to unsigned 8-bit
            for(int j = 0; j < length; ++j) {
                // 0.007874015748031496 is 1/127, so a distance of 127 from 128 maps to 32767
                // before the ratio is applied.
                float amplitude = (short)roundHalfUp((inputBuffer.get(offset + j) - 128) * 0.007874015748031496 * 32767.0) * ratio;
                // Shifting right by 8 keeps the high byte of the clipped 16-bit value, and adding
                // 128 recenters it around 128.
                outputBuffer.put((byte)(((short)Math.max(Math.min((int)amplitude, Short.MAX_VALUE), Short.MIN_VALUE) >> 8) + 128));
            }
        }

        // Limits the output to the bytes written, so callers can drain it directly.
        outputBuffer.position(0);
        outputBuffer.limit(length);

        return ;
    }

    /**
     * Decodes an image so that its pixel count stays near maxPixels, rotates it upright from EXIF,
     * and optionally shrinks it further to fit reqWidth by reqHeight. It returns null if the file
     * cannot be decoded. The original bitmap is not recycled when a rotated or scaled copy
     * replaces it.
     */
    public static Bitmap loadScaledBitmap(String filename, int maxPixels, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Raw size as stored. Swapping for 90 and 270 degrees gives the upright size, which the
        // requested-size math below compares against.
        FrameSize fs = getImageSize(filename, true);
        int rotate = getExifRotation(filename);
        if(rotate == 90 || rotate == 270) {
            int temp = fs.width;
            fs.width = fs.height;
            fs.height = temp;
        }

        // Here targetHeight carries maxPixels. For example, 4000x3000 with maxPixels 1000000 gives
        // ceil(sqrt(12)) = 4, so the decoded bitmap is about 1000x750. A maxPixels of -1 decodes
        // at full size.
        options.inSampleSize = calculateSampleSize(fs, -1, maxPixels);
        Bitmap photo = BitmapFactory.decodeFile(filename, options);
        if(photo == null) {
            return null;
        }

        // Rotating after decoding works on the smaller sampled bitmap.
        if(rotate == 90 || rotate == 180 || rotate == 270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(((float)rotate));
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, false);
        }

        if(reqWidth > 0 || reqHeight > 0) {
            reqWidth = reqWidth > 0 ? reqWidth : fs.width;
            reqHeight = reqHeight > 0 ? reqHeight : fs.height;

            // How much smaller the upright image must become to fit the request. For example,
            // 4000x3000 into 500x500 needs 8. The bitmap is only rescaled when the decoder's
            // sample size (4 here) did not already shrink it that far. It is then scaled by
            // min(500/1000, 500/750) = 0.5, giving 500x375.
            float sampleSize = (float)Math.ceil(Math.max(((double)fs.width / (double)reqWidth), (double)fs.height / reqHeight));
            if(sampleSize > 1.0f) {
                if(sampleSize > ((float)options.inSampleSize)) {
                    float scale = Math.min(((float)(reqWidth)) / photo.getWidth(), ((float)(reqHeight)) / photo.getHeight());
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(scale, scale);
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), scaleMatrix, false);
                }
            }
        }

        return photo;
    }

    /**
     * Computes a BitmapFactory inSampleSize. targetHeight is a pixel-count budget and targetWidth
     * is a minimum side length; -1 disables either. When targetWidth is -1, the budget alone
     * decides.
     */
    public static int calculateSampleSize(FrameSize fs, int targetWidth, int targetHeight) {
        int initialSize = 0;
        double width = (double)fs.width;
        double height = (double)fs.height;

        if(targetHeight == -1) {
            initialSize = 1;
        }
        else {
            // The sample size that brings width*height under the budget. For example, 12000000
            // pixels with a budget of 1000000 gives ceil(3.46) = 4.
            initialSize = (int)Math.ceil(Math.sqrt((width * height) / targetHeight));
        }

        int maxInitialSize = 0;
        if(targetWidth == -1) {
            maxInitialSize = 128;
        }
        else {
            // The largest sample size that keeps the shorter side at least targetWidth. For
            // example, 3000 over 500 gives 6.
            maxInitialSize = (int)Math.min(Math.floor(width / targetWidth), Math.floor(height / targetWidth));
        }

        int ret = initialSize;
        // When both limits are set and the side limit allows at least as much reduction, the
        // larger side-based value wins; otherwise the budget-based value stands.
        if(maxInitialSize >= initialSize) {
            if(targetHeight == -1 && targetWidth == -1) {
                ret = 1;
            }
            else if(targetWidth != -1) {
                ret = maxInitialSize;
            }
        }

        int sampleSize = 1;
        // Small results round up to a power of two: 3 gives 4, 5 gives 8, and 0 gives 1.
        if(ret <= 8) {
            while(sampleSize < ret) {
                sampleSize <<= 1;
            }
        }
        else {
            // Larger results round up to a multiple of 8: 9 gives 16 and 17 gives 24.
            sampleSize = (ret + 7) / 8 * 8;
        }

        return sampleSize;
    }

    /**
     * Returns every encoder, or every decoder, that lists mimeType (case ignored), in
     * MediaCodecList order. The list is empty when none match.
     */
    public static List<MediaCodecInfo> selectCodecs(String mimeType, boolean encoder) {
        Logger.debug("mcut", "selectCodecs:");

        List<MediaCodecInfo> codecs = null;
        int codecCount = MediaCodecList.getCodecCount();
        codecs = new ArrayList<MediaCodecInfo>();
        int i;
        for(i = 0; i < codecCount; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(codecInfo.isEncoder() == encoder) {
                String[] types = codecInfo.getSupportedTypes();
                int typeCount = types.length; 
                int j;
                for(j = 0; j < typeCount; ++j) {
                    String type = types[j];
                    if(type.equalsIgnoreCase(mimeType)) {
                        Logger.debug("mcut", "codec:" + codecInfo.getName() + ",MIME=" + type);
                        codecs.add(codecInfo);
                    }
                }
            }
        }

        return codecs;
    }

    public static Bitmap loadBitmapSampled(String imagePath, int maxPixels) {
        return MediaUtils.loadScaledBitmap(imagePath, maxPixels, -1, -1);
    }

    /**
     * Both ends are inclusive, and a null interval counts as covering every time.
     */
    public static boolean isInRange(long currentTimeMs, Pair<Long, Long> interval) {
        boolean ret = false;
        if(interval == null) {
            ret = true;
        }
        else if(currentTimeMs >= interval.first && currentTimeMs <= interval.second) {
            ret = true;
        }

        return ret;
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, which leaves the
     * rest and the directory in place and returns false. A path that does not exist also returns
     * false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean result = false;
        if(fileOrDirectory.exists()) {
            if(fileOrDirectory.isFile()) {
                result = fileOrDirectory.delete();
            }
            else if(fileOrDirectory.isDirectory()) {
                File[] subFiles = fileOrDirectory.listFiles();
                boolean flag = true;
                // listFiles gives null on an I/O error. That case is treated as an empty
                // directory, so only the directory delete is attempted.
                if(subFiles != null) {
                    int size = subFiles.length;
                    for(int i = 0; i < size; i++) {
                        if(!deleteRecursive(subFiles[i])) {
                            flag = false;
                            break;
                        }
                    }
                }
                if(flag) {
                    result = fileOrDirectory.delete();
                }
            }
        }
        else {
            Logger.debug("FileHelper", CommonUtils.builder("Cannot delete ").append(fileOrDirectory.getAbsolutePath()).append(", which not found").toString());
        }
        return result;
    }

    /**
     * Uploads without recycling, so the caller keeps ownership of the bitmap.
     */
    public static boolean loadBitmapTexture(int texture, Bitmap pBitmap) {
        return uploadBitmap(texture, pBitmap, false);
    }

    /**
     * Needs a current GL context. A null or recycled bitmap, or a texture name of 0 or less, gives
     * false without uploading.
     */
    public static boolean uploadBitmap(int textureId, Bitmap pBitmap, boolean pRecycle) {
        boolean loadSuccess = false;
        if(pBitmap != null && !pBitmap.isRecycled()) {
            try {
                if (textureId > 0) {
                    loadSuccess = false;
                    GLES20.glBindTexture(3553, textureId);
                    // Bitmaps larger than GL_MAX_TEXTURE_SIZE are replaced by a scaled copy for
                    // the upload, and that temporary copy is recycled right away.
                    Bitmap resized = MediaUtils.resizeForGl(pBitmap);
                    if (resized != null) {
                        GLUtils.texImage2D(3553, 0, resized, 0);
                        resized.recycle();
                    } else {
                        GLUtils.texImage2D(3553, 0, pBitmap, 0);
                    }

                    // The finally block still runs on this return, so with pRecycle set the bitmap
                    // is recycled on success as well as on failure.
                    return true;
                }

                Logger.error("GlUtil", "Error loading texture.");
            } finally {
                if (pRecycle) {
                    pBitmap.recycle();
                }
            }

            return loadSuccess;
        }

        return false;
    }

    /**
     * True when either range is null, or when the inclusive ranges touch. Three cases count:
     * range1 starts inside range2 ([5,10] vs [0,20]), range1 ends inside range2 ([-5,3] vs
     * [0,20]), or range1 covers range2 ([0,20] vs [5,10]).
     */
    public static boolean rangesOverlap(Pair<Long, Long> range1, Pair<Long, Long> range2) {
        return (range1 == null) || (range2 == null) || (range1.first >= range2.first && range1.first <= range2.second) || (range1.second >= range2.first && range1.second <= range2.second) || (range1.first <= range2.first && range1.second >= range2.second);
    }

    /**
     * Reads the resource as text through appContext, with a newline after every line including the
     * last. A read error returns null, and closing the reader closes the underlying stream.
     */
    public static String readRawResource(int resource_id) {
        InputStream is = MediaUtils.appContext.getResources().openRawResource(resource_id);
        InputStreamReader isreader = new InputStreamReader(is);
        BufferedReader breader = new BufferedReader(isreader);
        StringBuilder text = new StringBuilder();

        try {
            while(true) {
                String line = breader.readLine();

                if (line == null) {
                    break;
                }

                text.append(line).append('\n');
            }
        }
        catch (IOException exc) {
            return null;
        }
        finally {
            try {
                breader.close();
            }
            catch (IOException exc1) {
                exc1.printStackTrace();
            }
        }

        return text.toString();
    }

    /**
     * Converts 16-bit PCM between mono and stereo only; other channel pairs throw. Every path
     * except the equal-count one marks the input fully consumed and returns a new heap buffer
     * positioned at 0.
     */
    public static ByteBuffer convertChannels(ByteBuffer byBuffer, int channelCount1, int channelCount2) {
        if(byBuffer == null) {
            throw(new IllegalArgumentException("Make sure buffer != null"));
        }

        // The same buffer comes back untouched, with its position not advanced.
        if(channelCount1 == channelCount2) {
            return byBuffer;
        }

        // Less than one frame of input yields a single silent frame in the output layout. For
        // example, mono to stereo returns four zero bytes.
        if(byBuffer.remaining() < channelCount1 * 2) {
            byBuffer.position(byBuffer.limit());
            return ByteBuffer.wrap(new byte[channelCount2 * 2]);
        }

        if(channelCount1 == 1 && channelCount2 == 2) {
            // Reads by absolute index from 0, so the input must start at position 0. Each two-byte
            // sample is written twice, once for left and once for right, which doubles the size.
            byte[] buf = new byte[byBuffer.remaining() * 2];
            int i = 0;
            int j = 0;

            for(; i < buf.length - 3; i += 4, j += 2) {
                buf[i] = byBuffer.get(j);
                buf[i + 1] = byBuffer.get(j + 1);
                buf[i + 2] = byBuffer.get(j);
                buf[i + 3] = byBuffer.get(j + 1);
            }

            byBuffer.position(byBuffer.limit());
            return ByteBuffer.wrap(buf);
        }

        if(channelCount1 == 2 && channelCount2 == 1) {
            // Halves the byte count. inCount is the number of four-byte stereo frames, and the
            // short view starts at the buffer's current position.
            byte[] buf = new byte[byBuffer.remaining() / 2];
            int inCount = byBuffer.remaining() / 4;
            ByteBuffer out = ByteBuffer.wrap(buf);
            ShortBuffer inBuff = byBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer outBuff = out.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();

            for(int i = 0; i < inCount; ++i) {
                short left = inBuff.get();
                short right = inBuff.get();
                // The integer average truncates toward zero. For example, left 1000 and right
                // -2000 give -500.
                outBuff.put(((short)((left + right) / 2)));
            }

            byBuffer.position(byBuffer.limit());
            return out;
        }

        throw(new IllegalArgumentException("Only support mono and stereo channel"));
    }

    /**
     * 3379 is GL_MAX_TEXTURE_SIZE. This needs a current context.
     */
    public static int getMaxTextureSize() {
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(3379, buffer);
        return buffer.get(0);
    }

    /**
     * Picks the background target from the runtime type of config.src: a String gives a path
     * target, a Bitmap a bitmap target and an Integer a color target. Any other type, or a null
     * config or src, returns null after logging.
     */
    public static <T> BackgroundTarget<?> selectBackground(Transition<T> config) {
        BackgroundTarget background = null;
        if(config == null || config.src == null) {
            Logger.error("BackgroundTargetSelector", "selectBackground config error");
        }
        else {
            if(config.src instanceof String) {
                background = new PathBackground();
            }
            else if(config.src instanceof Bitmap) {
                background = new BitmapBackground();
            }
            else if(config.src instanceof Integer) {
                background = new ColorBackground();
            }

            if(background != null) {
                if(config.src != null) {
                    background.config = config;
                }
                else {
                    throw new IllegalArgumentException("config or config.src is null");
                }
            }
        }

        return background;
    }

    /**
     * Depends on the declaration order of FilterType, since it switches on ordinal(). Reordering
     * the enum constants changes which filter each type builds. Ordinal 0, values past 31 and null
     * all give null.
     */
    public static BaseFilter newFilter(FilterType type) {
        BaseFilter filter = null;
        if(type != null) {
            switch(type.ordinal()) {
                case 1: {
                    filter = new AlphaFilter();
                    break;
                }
                case 2: {
                    filter = new BlurFilter();
                    break;
                }
                case 3: {
                    filter = new BrightnessFilter();
                    break;
                }
                case 4: {
                    filter = new ContrastFilter();
                    break;
                }
                case 5: {
                    filter = new CropFilter();
                    break;
                }
                case 6: {
                    filter = new EdgeFilter();
                    break;
                }
                case 7: {
                    filter = new EmbossFilter();
                    break;
                }
                case 8: {
                    filter = new FadeFilter();
                    break;
                }
                case 9: {
                    filter = new GrainFilter();
                    break;
                }
                case 10: {
                    filter = new HueFilter();
                    break;
                }
                case 11: {
                    filter = new InvertFilter();
                    break;
                }
                case 12: {
                    filter = new MirrorFilter();
                    break;
                }
                case 13: {
                    filter = new NoiseFilter();
                    break;
                }
                case 14: {
                    filter = new PixelateFilter();
                    break;
                }
                case 15: {
                    filter = new PosterizeFilter();
                    break;
                }
                case 16: {
                    filter = new SaturationFilter();
                    break;
                }
                case 17: {
                    filter = new SepiaFilter();
                    break;
                }
                case 18: {
                    filter = new SharpenFilter();
                    break;
                }
                case 19: {
                    filter = new SolarizeFilter();
                    break;
                }
                case 20: {
                    filter = new ThresholdFilter();
                    break;
                }
                case 21: {
                    filter = new TintFilter();
                    break;
                }
                case 22: {
                    filter = new VignetteFilter();
                    break;
                }
                case 23: {
                    filter = new WarmthFilter();
                    break;
                }
                case 24: {
                    filter = new ZoomFilter();
                    break;
                }
                case 25: {
                    filter = new ColorMatrixFilter();
                    break;
                }
                case 26: {
                    filter = new GammaFilter();
                    break;
                }
                case 27: {
                    filter = new LutFilter();
                    break;
                }
                case 28: {
                    filter = new DistortFilter();
                    break;
                }
                case 29: {
                    filter = new RippleFilter();
                    break;
                }
                case 30: {
                    filter = new SwirlFilter();
                    break;
                }
                case 31: {
                    filter = new PixelFilter();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return filter;
    }

    /**
     * Picks the decoration target from the runtime type of config.src, tested in the order shown.
     * Unmatched types, or a null config or src, give null, and the chosen target keeps a reference
     * to config.
     */
    public static <T> DecorationTarget<?> selectScreenDecoration(Clip<T> config) {
        DecorationTarget decorationFilter = null;
        if(config == null || config.src == null) {
            Logger.error("DecorationTargetSelector", "selectScreenDecoration config error");
        }
        else {
            if(config.src instanceof String) {
                decorationFilter = new ImageFilter();
            }
            else if(config.src instanceof TextStyle) {
                decorationFilter = new TextDecoration();
            }
            else if(config.src instanceof ShapeSource) {
                decorationFilter = new ShapeDecoration();
            }
            else if(config.src instanceof TextSource) {
                decorationFilter = new TextSourceDecoration();
            }
            else if(config.src instanceof VideoFrameSource) {
                decorationFilter = new VideoFilter();
            }
            else if(config.src instanceof Bitmap) {
                decorationFilter = new BitmapDecoration();
            }
            else if(config.src instanceof Integer) {
                decorationFilter = new ColorDecoration();
            }
            if(decorationFilter != null) {
                if(config.src != null) {
                    decorationFilter.config = config;
                }
                else {
                    throw new IllegalArgumentException("config or config.src is null");
                }
            }
        }
        return decorationFilter;
    }

    /**
     * Rounds to the nearest pixel. For example, 16 dp at density 2.0 gives 32 and 10.3 dp gives
     * 21.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Parses the "csd-0" codec-specific data. A missing key or a null format gives null, and a
     * parse exception is logged and also gives null.
     */
    public static CodecProfile parseCsd0(MediaFormat msg) {
        CodecProfile profile = null;
        if(msg != null) {
            if (msg.containsKey("csd-0")) {
                ByteBuffer buff = msg.getByteBuffer("csd-0");
                try {
                    profile = CodecProfileParser.parse(buff);
                }
                catch(Exception localex) {
                    LogHub.logException(localex);
                }
            }
        }
        return profile;
    }

    /**
     * Reads a stream written as an int count followed by count pairs of a UTF URI string and a
     * boolean. A null input gives an empty set, and a read error keeps the entries parsed so far.
     */
    public static androidx.work.ContentUriTriggers deserializeRequests(byte[] requestData) {
        androidx.work.ContentUriTriggers ret = new androidx.work.ContentUriTriggers();
        if(requestData == null) {
            return ret;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(requestData);
        ObjectInputStream ois = null; 
        try {
            ois = new ObjectInputStream(in);
            // A count of zero or less adds nothing.
            for(int count = ois.readInt(); count > 0; count--) {
                Uri uri = Uri.parse(ois.readUTF());
                boolean readBoolean = ois.readBoolean();

                ret.add(uri, readBoolean);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            if(ois != null) {
                try {
                    ois.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                in.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Collects the encoder settings as a plain map, which mapToMediaFormat later turns into a
     * MediaFormat. All values are boxed Integers except the mime String.
     */
    public static Map<String, Object> createVideoFormat(String mime, int width, int height, int frame_rate, int bitrate, int i_frame_interval, int color_format, int profile, int level) {
        HashMap format = new HashMap<String, Object>(10);
        format.put(MediaFormat.KEY_MIME, mime);
        format.put(MediaFormat.KEY_WIDTH, width);
        format.put(MediaFormat.KEY_HEIGHT, height);
        format.put(MediaFormat.KEY_FRAME_RATE, frame_rate);
        format.put(MediaFormat.KEY_BIT_RATE, bitrate);
        format.put(MediaFormat.KEY_I_FRAME_INTERVAL, i_frame_interval);
        format.put(MediaFormat.KEY_COLOR_FORMAT, color_format);
        format.put(MediaFormat.KEY_PROFILE, profile);
        format.put(MediaFormat.KEY_LEVEL, level);
        return format;
    }

    public static MenuItem createMenuItem(Context ctx, android.support.v4.internal.view.SupportMenuItem itemCompat) {
        int varCode = Build.VERSION.SDK_INT;
        return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportMenuItem(ctx, itemCompat);
    }

    public static Menu createMenu(Context ctx, android.support.v4.internal.view.SupportMenu menuCompat) {
        return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportMenu(ctx, menuCompat);
    }

    public static RequestManager getGlideRequests(android.support.v4.app.FragmentActivity param) {
        return Glide.with(param);
    }

    /**
     * Copies as much of byBuffer as fits into outBuffer and advances byBuffer by the amount
     * copied. It returns true once outBuffer is full; outBuffer is then flipped for reading and
     * must be cleared before it is filled again. A null byBuffer only checks whether outBuffer is
     * already full.
     */
    public static boolean drainBuffer(ByteBuffer byBuffer, ByteBuffer outBuffer) {
        boolean ret = false;
        if(outBuffer == null) {
            ret = false;
        } 
        else {
            if(outBuffer.remaining() > 0 && byBuffer != null) {
                int srcLimit = byBuffer.limit();
                // Narrowing the limit keeps put() from overflowing. For example, with 100 bytes
                // free and 250 pending, the limit is set to position + 100, leaving 150 bytes for
                // the next call.
                if(outBuffer.remaining() < byBuffer.remaining()) {
                    int srcPos = byBuffer.position();
                    byBuffer.limit(srcPos + outBuffer.remaining());
                }

                outBuffer.put(byBuffer);
                // The original limit is restored so the uncopied remainder stays readable.
                byBuffer.limit(srcLimit);
            }

            if(outBuffer.remaining() == 0) {
                outBuffer.flip();
                ret = true;
            } 
            else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Without positive reqWidth and reqHeight, the resource is decoded at full size. Otherwise a
     * bounds-only pass chooses the sample size.
     */
    public static Bitmap decodeSampledBitmap(Context ctx, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        if(reqWidth > 0 && reqHeight > 0) {
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ctx.getResources(), resId, opt);
            int h = opt.outHeight;
            int w = opt.outWidth;
            int size = 1;
            if (h > reqHeight || w > reqWidth) {
                h /= 2;
                w /= 2;

                // Finds the largest power of two that keeps both decoded sides at or above the
                // request. For example, 4000x3000 with a request of 1000x750 halves to 2000x1500
                // and grows size to 4, which decodes to 1000x750.
                while (h / size >= reqHeight && w / size >= reqWidth) {
                    size *= 2;
                }
            }

            opt.inSampleSize = size;
            opt.inJustDecodeBounds = false;
        }

        return BitmapFactory.decodeResource(ctx.getResources(), resId, opt);
    }

    public static void setTooltip(View view, CharSequence text) {
        TooltipCompat.setTooltipText(view, text);
    }

    /**
     * Any exception from starting the scan is swallowed, so a failed scan just never calls
     * listener. Passing null MIME types lets the scanner infer them from the file extensions.
     */
    public static void scanMediaFiles(String[] filepaths, MediaScannerConnection.OnScanCompletedListener listener) {
        try {
            MediaScannerConnection.scanFile(MediaUtils.appContext, filepaths, null, listener);
        }
        catch(Exception ignore) {

        }

        return ;
    }

    public static void scanMediaFile(String filepath) {
        MediaUtils.scanMediaFiles(new String[]{filepath}, null);
    }

    /**
     * Makes dirPath a directory, first deleting a plain file that has the same name. A new
     * directory gets a hidden ".temp" file that is handed to the media scanner. An exception on
     * the way, such as from creating that file, is logged and gives false.
     */
    public static boolean ensureDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            if(dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }

            if(!dir.exists()) {
                dir.mkdirs();
                // a hidden placeholder file is created and handed to the media scanner
                File tempFile = new File(dirPath + "/.temp");
                tempFile.createNewFile();
                String tempPath = tempFile.getAbsolutePath();
                TempFileScanListener listener = new TempFileScanListener(tempFile);
                MediaUtils.scanMediaFiles(new String[]{tempPath}, listener);
            }

            return true;
        }
        catch(Exception e) {
            Logger.error("Utilities", "ensureDirectory - " + e);
            return false;
        }
    }

    /**
     * From API 24 on, returns a context whose configuration carries the requested locale, or the
     * default locale for an empty language. Older versions get the context unchanged.
     */
    public static Context wrapLocale(Context context, String language) {
        if(Build.VERSION.SDK_INT >= 24) {
            Locale locale;
            if(TextUtils.isEmpty(language)) {
                locale = Locale.getDefault();
            }
            else {
                String lang = LocaleUtil.getLanguage(language);
                String country = LocaleUtil.getCountry(language);
                locale = new Locale(lang, country);
            }

            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }

        return context;
    }

    /**
     * Uses VidsMakerApplication.appContext rather than this class's appContext field, and passes
     * 0, which is the value of Toast.LENGTH_SHORT.
     */
    public static void showShortToast(int msgId) {
        Context vidsMakerApps = VidsMakerApplication.appContext;
        String message = vidsMakerApps.getString(msgId);
        MediaUtils.showToast(vidsMakerApps, message, 0);
    }

    /**
     * Reuses orig when it is already big enough, otherwise allocates a new direct buffer. Either
     * way the buffer is cleared, so it is ready for writing from 0; old bytes in a reused buffer
     * are not zeroed.
     */
    public static ByteBuffer ensureCapacity(ByteBuffer orig, int newSize) {
        if(orig == null || orig.capacity() < newSize) {
            orig = ByteBuffer.allocateDirect(newSize);
        }

        orig.clear();
        return orig;
    }

    /**
     * Shows promptMessage in the app's own toast layout instead of the system toast view.
     */
    public static void showToast(Context ctx, String promptMessage, int duration) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.vids_toast_layout, null);
        TextView tipText = (TextView) v.findViewById(R.id.vids_toast_msg);
        tipText.setText(promptMessage);
        ToastCompat toast = ToastCompat.make(ctx, v, duration);
        toast.toast.show();
    }

    /**
     * Behaves exactly like drainBuffer: it fills outBuffer from byBuffer and returns true, with
     * outBuffer flipped, once outBuffer is full.
     */
    public static boolean transferBufferDrain(ByteBuffer byBuffer, ByteBuffer outBuffer) {
        boolean ret = false;
        if(outBuffer == null) {
            ret = false;
        } 
        else {
            if(outBuffer.remaining() > 0 && byBuffer != null) {
                int srcLimit = byBuffer.limit();
                if(outBuffer.remaining() < byBuffer.remaining()) {
                    int srcPos = byBuffer.position();
                    byBuffer.limit(srcPos + outBuffer.remaining());
                }

                outBuffer.put(byBuffer);
                byBuffer.limit(srcLimit);
            }

            if(outBuffer.remaining() == 0) {
                outBuffer.flip();
                ret = true;
            } 
            else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Decodes bounds only. With originSize false, the width and height are swapped for EXIF
     * rotations of 90 and 270, so the size matches the upright image.
     */
    public static FrameSize getImageSize(String imagePath, boolean originSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        FrameSize size = new FrameSize(options.outWidth, options.outHeight);
        if(!originSize) {
            int rotate = getExifRotation(imagePath);
            if(rotate == 90 || rotate == 270) {
                size.width = options.outHeight;
                size.height = options.outWidth;
            }
        }

        return size;
    }

    /**
     * Reads the framework's internal status_bar_height dimension through reflection. Any failure
     * gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class cls = Class.forName("com.android.internal.R$dimen");
            Object obj = cls.newInstance();
            Field field = cls.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Returns a scaled copy when either side exceeds GL_MAX_TEXTURE_SIZE, and null when no resize
     * is needed or the size query gives 0 or less. For example, with a limit of 4096, an 8000x3000
     * bitmap scales by 0.512 to 4096x1536. The caller owns the copy and must recycle it.
     */
    public static Bitmap resizeForGl(Bitmap bmp) {
        int textureSize = MediaUtils.getMaxTextureSize();
        Logger.debug("GlUtil", "max size:" + textureSize + " bmp size:" + bmp.getWidth() + "x" + bmp.getHeight());
        Bitmap ret = null;
        if(textureSize > 0) {
            if(bmp.getWidth() > textureSize || bmp.getHeight() > textureSize) {
                float scale = Math.min(((float)textureSize) * 1.0f / bmp.getWidth(), ((float)textureSize) * 1.0f / bmp.getHeight());
                ret = Bitmap.createScaledBitmap(bmp, ((int)(bmp.getWidth() * scale)), ((int)(bmp.getHeight() * scale)), true);
                Logger.debug("GlUtil", "after resize:" + ret.getWidth() + "x" + ret.getHeight() + " scale:" + scale);
            }
        }

        return ret;
    }

    /**
     * Places a sourceWidth by sourceHeight image in the canvas according to scaleType and returns
     * its rectangle in canvas coordinates. A source with no size, an unknown scale type or a null
     * scale type gives the whole canvas.
     */
    public static Rect getScaledRect(int canvasWidth, int canvasHeight, int sourceWidth, int sourceHeight, ScaleType scaleType) {
        if(canvasWidth <= 0 || canvasHeight <= 0) {
            throw new IllegalArgumentException("canvas width and height <= 0");
        }

        if(sourceWidth <= 0 || sourceHeight <= 0) {
            return new Rect(0, 0, canvasWidth, canvasHeight);
        }

        Rect rect;
        if(scaleType == ScaleType.FIT_CENTER) {
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("before: source:", sourceWidth, "x", sourceHeight, " canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            float srcWidth = sourceWidth;
            float srcHeight = sourceHeight;
            // Fit center uses the smaller ratio, so the whole source is visible. For example,
            // 1920x1080 in a 1080x1920 canvas scales by 0.5625 to 1080x607, centered at Rect(0,
            // 656, 1080, 1263).
            float scale = Math.min(canvasWidth * 1.0f / srcWidth, canvasHeight * 1.0f / srcHeight);
            int width = (int)(srcWidth * scale);
            int height = (int)(srcHeight * scale);
            int left = (canvasWidth - width) / 2;
            int top = (canvasHeight - height) / 2;
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("finally fit_center: source:", left, ",", top, ",").append(width).append(",").append(height).append(" canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            rect = new Rect(left, top, width + left, height + top);
        }
        else if(scaleType == ScaleType.CENTER_CROP) {
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("before: source:", sourceWidth, "x", sourceHeight, " canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            float srcWidth = sourceWidth;
            float srcHeight = sourceHeight;
            // Center crop uses the larger ratio, so the canvas is covered. For example, 1920x1080
            // in 1080x1920 becomes 3413x1920 with left -1166, and the negative edges fall outside
            // the canvas.
            float scale = Math.max(canvasWidth * 1.0f / srcWidth, canvasHeight * 1.0f / srcHeight);
            int width = (int)(srcWidth * scale);
            int height = (int)(srcHeight * scale);
            int left = (canvasWidth - width) / 2;
            int top = (canvasHeight - height) / 2;
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("finally center_crop: source:", left, ",", top, ",").append(width).append(",").append(height).append(" canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            rect = new Rect(left, top, width + left, height + top);
        }
        else if(scaleType == ScaleType.CENTER_INSIDE) {
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("before: source:", sourceWidth, "x", sourceHeight, " canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            float srcWidth = sourceWidth;
            float srcHeight = sourceHeight;
            // Center inside caps the scale at 1, so small sources are centered without enlarging.
            // For example, 640x360 in 1080x1920 gives Rect(220, 780, 860, 1140).
            float scale = Math.min(Math.min(canvasWidth * 1.0f / srcWidth, canvasHeight * 1.0f / srcHeight), 1.0f);
            int width = (int)(srcWidth * scale);
            int height = (int)(srcHeight * scale);
            int left = (canvasWidth - width) / 2;
            int top = (canvasHeight - height) / 2;
            Logger.debug("ScaleTypeUtil", CommonUtils.builder("finally center_inside: source:", left, ",", top, ",").append(width).append(",").append(height).append(" canvas:").append(canvasWidth).append("x").append(canvasHeight).toString());
            rect = new Rect(left, top, width + left, height + top);
        }
        else {
            rect = new Rect(0, 0, canvasWidth, canvasHeight);
        }

        return rect;
    }

    /**
     * Estimates the scrollbar offset from the visible children. It returns 0 when there are no
     * children, no items, or a null first or last child.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View currentFirstChild, View currentLastChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        int offset = 0;
        int startOffset = 0;
        if(layout.getChildCount() != 0 && state.getItemCount() != 0 && currentFirstChild != null && currentLastChild != null) {
            int minPosition = Math.min(layout.getPosition(currentFirstChild), layout.getPosition(currentLastChild));
            int maxPosition = Math.max(layout.getPosition(currentFirstChild), layout.getPosition(currentLastChild));
            if(reverseLayout) {
                // In a reversed layout the offset counts the items after the last visible one. For
                // example, 100 items with maxPosition 89 give 10.
                startOffset = Math.max(0, state.getItemCount() - maxPosition - 1);
            }
            else {
                startOffset = Math.max(0, minPosition);
            }
            if(!smoothScrollbarEnabled) {
                offset = startOffset;
            }
            else {
                int laidOutArea = Math.abs(orientation.getDecoratedEnd(currentLastChild) - orientation.getDecoratedStart(currentFirstChild));
                int laidOutRange = Math.abs(layout.getPosition(currentFirstChild) - layout.getPosition(currentLastChild)) + 1;
                float avgSizePerRow = (float)laidOutArea / laidOutRange;
                // The offset is the items before the first visible one times the average item
                // size, plus how far the first child is scrolled past the start padding. For
                // example, positions 10 to 14 spanning 500 px average 100 px each, so the offset
                // is 1000 plus that partial scroll.
                offset = Math.round(startOffset * avgSizePerRow + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(currentFirstChild)));
            }
        }
        return offset;
    }

    /**
     * Returns 0 under the same empty conditions as computeScrollOffset. Without smooth scrolling
     * it returns the item count; otherwise it returns the average visible item size times the item
     * count.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View currentFirstChild, View currentLastChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || currentFirstChild == null || currentLastChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        int extend = orientation.getDecoratedEnd(currentLastChild) - orientation.getDecoratedStart(currentFirstChild);

        int laidOutArea = Math.abs(layout.getPosition(currentFirstChild) - layout.getPosition(currentLastChild)) + 1;
        float avgSizePerRow = (float) extend / laidOutArea;

        return (int) (avgSizePerRow * state.getItemCount());
    }

    /**
     * Returns 0 under the same empty conditions. Without smooth scrolling it returns the number of
     * laid-out positions; otherwise it returns the pixel span from the first child to the last,
     * capped at the helper's total space.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation, View currentFirstChild, View currentLastChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {
        if(layout.getChildCount() != 0 && state.getItemCount() != 0 && currentFirstChild != null && currentLastChild != null) {
            if(!smoothScrollbarEnabled) {
                return Math.abs(layout.getPosition(currentFirstChild) - layout.getPosition(currentLastChild)) + 1;
            }

            return Math.min(orientation.getTotalSpace(), orientation.getDecoratedEnd(currentLastChild) - orientation.getDecoratedStart(currentFirstChild));
        }

        return 0;
    }

    /**
     * Fills a missing editorInfo.hintText from the nearest ancestor that implements WithHint, and
     * returns ic unchanged. A hint that is already set, or a null connection, is left as it is.
     */
    public static InputConnection wrapInputConnection(InputConnection ic, EditorInfo editorInfo, View targetView) {
        if(ic != null && editorInfo.hintText == null) {
            for (ViewParent parent = targetView.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint)parent).getHint();
                    return ic;
                }
            }
        }
        return ic;
    }

    public static RequestManager getGlideManager(Context ctx) {
        return Glide.with(ctx);
    }

    /**
     * A null format or a missing key gives null.
     */
    public static ByteBuffer getByteBufferOrNull(MediaFormat fmt, String key) {
        ByteBuffer r = null;
        if(fmt != null && fmt.containsKey(key)) {
            r = fmt.getByteBuffer(key);
        }

        return r;
    }

    /**
     * The reverse of toWorkState; the numbers must stay in step with it.
     */
    public static int stateToInt(androidx.work.WorkInfo.State state) {
        switch(state) {
            case ENQUEUED: {
                return 0;
            }

            case RUNNING: {
                return 1;
            }

            case SUCCEEDED: {
                return 2;
            }

            case FAILED: {
                return 3;
            }

            case BLOCKED: {
                return 4;
            }

            case CANCELLED: {
                return 5;
            }
        }

        throw new IllegalArgumentException(CommonUtils.concat("Could not convert ", state, " to int"));
    }

    /**
     * Packs up to four characters big-endian into an int. For example, "avc1" becomes 0x61766331
     * and "ab" becomes 0x6162. Longer strings give -1, and characters above 255 overlap the
     * neighbouring byte.
     */
    public static int packFourCc(String fourCC) {
        int length = fourCC.length();
        int result;
        if(length <= 4) {
            result = 0;
            for(int i = 0; i < length; result = result << 8 | fourCC.charAt(i), ++i);
        }
        else {
            result = -1;
        }

        return result;
    }

    /**
     * For example, "video/avc" gives "video". A type with no slash throws.
     */
    public static String getMimeTypePrefix(String mimeType) {
        int slashIndex = mimeType.indexOf('/');
        if(slashIndex == -1) {
            throw new IllegalArgumentException(CommonUtils.concat("Invalid mime type: ", mimeType));
        }

        return mimeType.substring(0, slashIndex);
    }

    /**
     * Returns the network operator string exactly as TelephonyManager reports it, which begins
     * with the country code. In debug builds a saved key overrides it with its first three
     * characters. A missing service gives null, and any exception gives null.
     */
    public static String getMobileCountryCode(Context context) {
        try {
            String mcc = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                mcc = telephonyManager.getNetworkOperator();
            }
            if (BuildFlags.debug) {
                String text = DebugPrefs.getInstance(context).getSavedKey();
                Logger.debug("CountryUtil", "debug input network operator:" + text);
                if (!TextUtils.isEmpty(text)) {
                    try {
                        mcc = text.substring(0, 3);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            Logger.debug("CountryUtil", "current mcc:" + mcc);
            return mcc;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Mixes equal-format 16-bit little-endian tracks into mulRoadBuffer by averaging, and returns
     * the number of bytes written. A null or empty array throws.
     */
    public static int mixAudio(ByteBuffer[] mulRoadBuffers, ByteBuffer mulRoadBuffer) {
        if(mulRoadBuffers != null) {
            if(mulRoadBuffers.length != 0) {
                mulRoadBuffer.clear();
                // A single track is copied as is, consuming its bytes. The buffer is cleared
                // afterwards, so only the returned size tells how much is valid.
                if(mulRoadBuffers.length == 1) {
                    ByteBuffer src = mulRoadBuffers[0];
                    int bufSize = src.remaining();
                    mulRoadBuffer.put(src);
                    mulRoadBuffer.clear();
                    return bufSize;
                }

                int count = mulRoadBuffers.length;
                ShortBuffer[] shortBuffers = new ShortBuffer[count];
                // Mixes only as many bytes as the shortest track and the output capacity allow.
                // The short views advance, but the source buffers' own positions do not.
                int byteSize = mulRoadBuffer.capacity();
                for(int i = 0; i < count; ++i) {
                    if(mulRoadBuffers[i].remaining() < byteSize) {
                        byteSize = mulRoadBuffers[i].remaining();
                    }

                    shortBuffers[i] = mulRoadBuffers[i].order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                }

                int sampleCount = byteSize / 2;
                ShortBuffer outBuf = mulRoadBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                for(int i = 0; i < sampleCount; ++i) {
                    int sum = 0;
                    for(int j = 0; j < count; ++j) {
                        sum += shortBuffers[j].get();
                    }

                    // Summing in an int and dividing by the track count avoids overflow. For
                    // example, 30000, 30000 and -3000 give 19000.
                    outBuf.put(((short)(sum / count)));
                }

                mulRoadBuffer.clear();
                mulRoadBuffer.position(0);
                // The limit marks the mixed bytes as the readable region from position 0.
                mulRoadBuffer.limit(byteSize);
                return byteSize;
            }
        }
        throw(new IllegalArgumentException("mulRoadAudios cannot be null or length == 0"));
    }

    /**
     * Style 1 selects the light face. Styles 0 and 2, and any other value, select the regular
     * face. Each face is loaded from the assets once and then reused.
     */
    public static Typeface getTypeface(Context context, int pStyle) {
        Typeface ret;
        switch (pStyle) {
            case 0:
            case 2:
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                }

                ret = regularTypeface;
                break;
            case 1:
                if (lightTypeface == null) {
                    lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                }

                ret = lightTypeface;
                break;
            default:
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                }

                ret = regularTypeface;
                break;
        }

        return ret;
    }

    /**
     * Copies entries whose values are Integer, String, Long, Float or ByteBuffer. Entries with a
     * null key or value, or any other value type such as Double, are skipped silently.
     */
    public static MediaFormat mapToMediaFormat(Map<String, Object> format) {
        MediaFormat ret = new MediaFormat();
        Iterator<Map.Entry<String, Object>> it = format.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, Object> pair = it.next();
            String key = pair.getKey();
            Object val = pair.getValue();
            if(key != null && val != null) {
                if(val instanceof Integer) {
                    ret.setInteger(key, (Integer)val);
                }
                else if(val instanceof String) {
                    ret.setString(key, (String) val);
                }
                else if(val instanceof Long) {
                    ret.setLong(key, (Long)val);
                }
                else if(val instanceof Float) {
                    ret.setFloat(key, (Float) val);
                }
                else if(val instanceof ByteBuffer) {
                    ret.setByteBuffer(key, (ByteBuffer)val);
                }
            }
        }
        return ret;
    }

    /**
     * Copies the bundle into a JSON object and sends it through analytics. putOpt skips null
     * values, and a key that JSON rejects is logged and left out. params must not be null.
     */
    public static void reportEvent(final String eventName, final Bundle params) {
        JSONObject js = new JSONObject();
        final Set<String> keys = params.keySet();
        Iterator<String> itr = keys.iterator();

        while(itr.hasNext()) {
            String key = itr.next();
            try {
                js.putOpt(key, params.get(key));
            } catch (JSONException e) {
                Logger.error("report error", e);
            }
        }
        MediaUtils.analytics.reportEvent(eventName, js);
    }

    /**
     * Expands 8-bit PCM samples into 16-bit little-endian samples, so the output holds length * 2
     * bytes and is left readable from 0. Reads are relative from offset, so inputBuffer's position
     * ends at offset + length.
     */
    public static void convertToPcm16(ByteBuffer inputBuffer, ByteBuffer outputBuffer, int offset, int length) {
        if(inputBuffer == null || outputBuffer == null) {
            throw(new IllegalArgumentException("Make sure src != null && dst != null"));
        }

        if(offset < 0 || offset >= inputBuffer.capacity()) {
            throw(new IllegalArgumentException("Make sure offset >= 0 && offset < src.capacity() && offset < out.capacity()"));
        }

        if(length < 0 || (offset + length > inputBuffer.capacity())) {
            throw(new IllegalArgumentException("Make sure size >= 0 && (offset + size) <= src.capacity() && (offset + size) <= out.capacity()"));
        }

        if(outputBuffer.capacity() < (length * 2)) {
            throw(new IllegalArgumentException("Make sure dst.capacity() >= (size * 2)"));
        }

        outputBuffer.clear();
        inputBuffer.clear();
        inputBuffer.position(offset);
        inputBuffer.limit(offset + length);

        ShortBuffer dst = outputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        for(int i = 0; i < length; ++i) {
            // 0.007874015748031496 is 1/127, so a distance of 127 from 128 maps to 32767; the
            // result is rounded by roundHalfUp.
            double amplitude = (inputBuffer.get() - 128) * 0.007874015748031496 * 32767.0;
            dst.put((short)roundHalfUp(amplitude));
        }

        outputBuffer.position(0);
        outputBuffer.limit(length * 2);

        return ;
    }
}
