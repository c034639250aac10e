/*
 * Static helpers for the video app: resolving and creating storage folders, reading video size and
 * duration, adding, updating and removing media-store rows, turning content and document URIs into
 * file paths, formatting times and sizes, checking the network, requesting runtime permissions
 * with a follow-up rationale dialog, and sending analytics events. Storage helpers share the
 * cached PlaybackState.storagePath, which getVideoDir and getVideoPath fill on first use and
 * onPermissionGranted clears after storage access is granted. Permission handling runs
 * requestPermission, then requestPermissionWithRationale, then onPermissionGranted or
 * onPermissionDenied, moving between background and main threads through ThreadUtils.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import app.clip.sort.ClipTimeComparator;
import app.clip.sort.ClipWrapper;
import app.clip.sort.VideoScanListener;
import app.core.storage.task.ThreadUtils;
import app.dialog.CustomDialog;
import app.gdpr.callback.ConsentChangeListener;
import app.localvideo.list.LocalVideosFragment;
import app.localvideo.list.VideoScanner;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.media.files.MediaFiles;
import app.media.model2.MediaEntity;
import app.media.model2.VideoInfo;
import media.model.MediaItem;
import app.media.text.CommonUtils;
import app.permission.constants.PermissionOptions;
import app.permission.constants.PermissionUtils;
import app.permission.constants.StoragePermissions;
import app.permission.source.ContextSource;
import app.permission.request.PermissionRequest;
import app.permission.request.helper.PermissionRequestHelper;
import app.share.ShareDialog;
import app.util.playback.PlaybackState;
import media.model.MediaListener;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.base.andpermission.PermissionActivity;
import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All members are static and the class keeps no per-instance state; the shared values are the
 * connectivityManager cache below and PlaybackState.storagePath, which several storage helpers
 * here both read and write.
 */
public class VideoUtils {
    /**
     * Subfolder name appended to the app cache directory by getBackgroundPictureDir; it starts
     * with a slash so plain string concatenation yields a valid path.
     */
    public static final String BACKGROUND_PICTURE_DIR = "/BackgroundPicture";

    /**
     * 获取视频存储路径，首先会检查相应的文件路径是否存在，如果不存在就创建，如果创建失败了，返回的路径为空
     * @param uri 指定子目录
     */
    public static String getVideoDir(String uri) {
        // Resolves the storage root, appends the fixed app folder and the given subpath, and then
        // makes sure the directory exists. The root comes from the cached
        // PlaybackState.storagePath; if that is empty, the internal storage path is looked up and
        // cached only when PlaybackState.isValidStoragePath accepts it, so a rejected path is
        // retried on the next call. Null is returned when no valid root exists or ensureDirectory
        // fails.
        String result = null;
        Context context = VidsMakerApplication.appContext;
        String storagePath;
        if (!TextUtils.isEmpty(PlaybackState.storagePath)) {
            storagePath = PlaybackState.storagePath;
        } else {
            storagePath = PlaybackState.getInternalStoragePath(context);
            if (PlaybackState.isValidStoragePath(storagePath)) {
                PlaybackState.storagePath = storagePath;
            } else {
                storagePath = null;
            }
        }
        if (storagePath != null) {
            // The subpath is joined after the app folder, so a uri of "/Compress" puts the
            // directory at storage root + app folder + "/Compress".
            final String path = CommonUtils.concat(storagePath, CommonUtils.concat("/VidCreator", uri));
            if (ensureDirectory(path)) {
                result = path;
            }
        }
        return result;
    }

    /**
     * 返回默认的存储视频目录
     */
    public static String getDefaultVideoDir() {
        // An empty subpath resolves to the app folder itself; unlike getVideoDir, this path is
        // neither checked nor created.
        return getVideoPath("");
    }

    /**
     * Reports free bytes on the internal storage path, falling back to the external path when no
     * internal path is returned, and 0 when neither exists; the path is looked up each call
     * instead of using the cached storagePath.
     */
    public static long getFreeStorageSize() {
        Context context = VidsMakerApplication.appContext;
        String internalPath = PlaybackState.getInternalStoragePath(context);
        if (internalPath != null) {
            return PlaybackState.getFreeSpace(new File(internalPath));
        }
        String externalPath = PlaybackState.getExternalStoragePath(context);
        if (externalPath != null) {
            return PlaybackState.getFreeSpace(new File(externalPath));
        }
        return 0;
    }

    public static FrameSize getVideoSize(String path) {
        // Reads the stored frame size and swaps width and height for 90 or 270 degree rotation, so
        // the result matches the upright display. For example, a 1920x1080 stream tagged with
        // rotation 90 returns width 1080 and height 1920.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // Starts at 0x0 so any failure leaves a zero size instead of partial values.
        FrameSize sourceVideoSize = new FrameSize(0, 0);
        try {
            mediaMetadataRetriever.setDataSource(path);
            String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing rotation tag gives null here, and Integer.parseInt then throws
            // NumberFormatException, which the RuntimeException catch turns into the 0x0 result
            // even if width and height were readable.
            int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                sourceVideoSize.width = Integer.parseInt(videoHeight);
                sourceVideoSize.height = Integer.parseInt(videoWidth);
            } else {
                sourceVideoSize.width = Integer.parseInt(videoWidth);
                sourceVideoSize.height = Integer.parseInt(videoHeight);
            }
        } catch (RuntimeException ignore) {
        } finally {
            // The retriever is released in finally on every path; release is wrapped again because
            // it may itself throw.
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | java.io.IOException ignore) {
            }
        }
        return sourceVideoSize;
    }

    /**
     * Same internal-then-external lookup as getFreeStorageSize, but returns total capacity; 0
     * means neither path was found.
     */
    public static long getTotalStorageSize() {
        Context context = VidsMakerApplication.appContext;
        String internalPath = PlaybackState.getInternalStoragePath(context);
        if (internalPath != null) {
            return PlaybackState.getTotalSpace(new File(internalPath));
        }
        String externalPath = PlaybackState.getExternalStoragePath(context);
        if (externalPath != null) {
            return PlaybackState.getTotalSpace(new File(externalPath));
        }
        return 0;
    }

    /**
     * Lazily filled cache shared by getNetworkType, getConnectivityManager and isNetworkAvailable;
     * the first context passed in is used to fetch the system service.
     */
    public static ConnectivityManager connectivityManager;
    /**
     * Result codes of getNetworkType: -1 when the network is missing or cannot be judged, 1 for
     * the Wi-Fi group, 4 for the mobile group.
     */
    private static final int NETWORK_TYPE_DEFAULT = -1;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_4G = 4;

    public static int getNetworkType(Context context) {
        // Fills the shared cache on first use; the repeated null check below covers
        // getSystemService returning null.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            return NETWORK_TYPE_DEFAULT;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Classifies the active connection. TYPE_WIFI and the raw types 6 and 9 count as
            // Wi-Fi; TYPE_MOBILE counts as mobile; TYPE_MOBILE_MMS and raw type 7 give the default
            // code; every other type falls to the mobile code. With no active network the default
            // code is returned.
            return switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI, 6, 9 -> NETWORK_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE -> NETWORK_TYPE_4G;
                case ConnectivityManager.TYPE_MOBILE_MMS, 7 -> NETWORK_TYPE_DEFAULT;
                default -> NETWORK_TYPE_4G;
            };
        }
        return NETWORK_TYPE_DEFAULT;
    }

    /**
     * Returns the shared cached manager, creating it on first call; it can still be null if the
     * system service is unavailable.
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static String getBackgroundPictureDir() {
        // Builds the path from the app cache directory without creating the folder, so callers
        // must create it before writing.
        return VidsMakerApplication.appContext.getCacheDir().getAbsolutePath() + BACKGROUND_PICTURE_DIR;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Counts the network as usable only when an active network exists and reports both
        // connected and available; a null manager gives false.
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }

        return false;
    }

    /**
     * 删除文件或文件夹，并同步多媒体媒体库
     */
    public static boolean deleteFile(final File file) {
        // Always asks for media-store sync, so every deleted file or folder is removed from the
        // media store and rescanned.
        return deleteFileOrDirectory(file, true);
    }

    public static Spanned toBoldHtml(String string) {
        // The text is wrapped in bold tags without escaping, so any HTML markup inside it is
        // parsed as markup too.
        return Html.fromHtml("<b>" + string + "</b>");
    }

    /**
     * 刷新视频媒体库
     */
    public static void scanFile(String path) {
        // Scans one path with no completion callback; errors are swallowed inside scanMediaFiles.
        scanMediaFiles(new String[]{path}, null);
    }

    /**
     * Makes sure path is a directory and returns true whenever no exception escapes. A plain file
     * at that path is deleted first so mkdirs can create the folder in its place. Only a freshly
     * created folder triggers the media-scan step; an existing directory returns true at once.
     */
    public static boolean ensureDirectory(String path) {
        try {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                //文件存在 但是不是文件夹 删除这个文件
                file.delete();
            }
            if (!file.exists()) {
                //如果文件夹不存在 就创建这个文件夹，并扫描媒体库
                file.mkdirs();
                // A hidden placeholder file is created and scanned so the new folder becomes known
                // to the media store.
                File tmpFile = new File(path + "/.temp");
                tmpFile.createNewFile();
                final String filePath = tmpFile.getAbsolutePath();
                // Runs after the first scan: the placeholder is deleted and its now-missing path
                // is scanned again, so the store drops the entry while the folder stays
                // registered.
                MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = (path1, uri) ->{
                        tmpFile.delete();
                        scanFile(tmpFile.getAbsolutePath());
                    };
                scanMediaFiles(new String[]{filePath}, onScanCompletedListener);
            }
            return true;
        } catch (Exception e) {
            Logger.error("Utilities", "ensureDirectory - " + e);
        }
        return false;
    }

    /**
     * 扫描多媒体文件
     */
    public static void scanMediaFiles(final String[] paths, final MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        // A null MIME array lets the scanner infer each file's type from its extension; any
        // exception from the scanner call is ignored, so callers get no error signal.
        try {
            MediaScannerConnection.scanFile(VidsMakerApplication.appContext, paths, null, onScanCompletedListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * 保留小数后两位
     * @param num 要格式化的的小数形式数字
     * @return 格式化后的数字
     */
    public static float roundToTwoDecimals(double num) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.345 becomes
        // exactly 2.345 and rounds half-up to 2.35, whereas new BigDecimal(2.345) would hold the
        // binary value just under it. Parsing back to float may add tiny representation error
        // again.
        BigDecimal bigDecimal = BigDecimal.valueOf(num);
        // 将其精度向最近的一个两位小数的数值四舍五入 BigDecimal.ROUND_HALF_UP四舍五入模式
        BigDecimal roundedValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return Float.parseFloat(roundedValue.toString());
    }

    /**
     * 获取 View 在屏幕上的中心点坐标
     */
    public static Point getViewCenterOnScreen(View view) {
        // Takes the view's top-left corner in screen pixels and adds half its measured size with
        // integer division. For a view at (100, 200) measuring 50x30 the result is (125, 215).
        // Before layout measures the view the size is 0, so the corner itself is returned.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point point = new Point(location[0], location[1]);
        point.x = view.getMeasuredWidth() / 2 + point.x;
        point.y = view.getMeasuredHeight() / 2 + point.y;
        return point;
    }

    /**
     * 将媒体文件插入多媒体媒体库
     *
     * @param context 上下文情况
     * @param path    视频文件所在路径
     */
    public static Uri insertVideoToMediaStore(Context context, String path, long duration, int width, int height) {
        // Inserts a new video row pointing at the file path with a fixed video/mp4 MIME type and
        // the given size. Duration is written only when it is not -1, so callers can pass -1 to
        // leave it out. Any failure, including a rejected insert, returns null instead of
        // throwing.
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            if (duration != -1) {
                values.put(MediaStore.Video.Media.DURATION, duration);
            }
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 将图片插入多媒体媒体库
     *
     * @param context 上下文情况
     * @param path    图片文件所在路径
     */
    public static Uri insertImageToMediaStore(Context context, String path) {
        // Picks the MIME type from the lower-cased extension: .png gives image/png, .jpg or .jpeg
        // gives image/jpeg, and any other extension leaves the MIME value empty. Returns the new
        // row URI, or null if the insert throws.
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            String mimeType = "";
            if (path.toLowerCase().endsWith(".png")) {
                mimeType = "image/png";
            } else if (path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".jpg")) {
                mimeType = "image/jpeg";
            }
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 将音频文件插入多媒体媒体库
     *
     * @param context 上下文情况
     * @param path    音频文件所在路径
     */
    public static Uri insertAudioToMediaStore(Context context, String path) {
        // The title is the name between the last slash and the last dot, so "/music/song.mp3"
        // gives "song". A path with no dot makes substring throw, which the catch turns into a
        // null result.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            final int dotIndex = path.lastIndexOf(".");
            final int leftIndex = path.lastIndexOf("/");
            final String title = path.substring(leftIndex + 1, dotIndex);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.DATA, path);
            // Unlike the video and image inserts, this uses the passed context's resolver directly
            // instead of the application context's.
            ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 获取视频路径，不检查也不创建对应目录
     *
     * @param uri eg:/xxx/xxx
     * @return 存储路径 + /VidCreator + /xxx/xxx
     */
    public static String getVideoPath(String uri) {
        // Resolves the root the same way as getVideoDir but also writes null into
        // PlaybackState.storagePath when the internal path is rejected. The full path is returned
        // without checking or creating it.
        final String tempPath = CommonUtils.concat("/VidCreator", uri);
        Context context = VidsMakerApplication.appContext;
        if (TextUtils.isEmpty(PlaybackState.storagePath)) {
            String internalPath = PlaybackState.getInternalStoragePath(context);
            boolean isValid = PlaybackState.isValidStoragePath(internalPath);
            PlaybackState.storagePath = isValid ? internalPath : null;
        }
        return CommonUtils.concat(PlaybackState.storagePath, tempPath);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding each part below 10 with a zero.
     * 3,725,000 ms gives hh 1, mm 2, ss 5 and prints "01:02:05"; 65,000 ms has no hour part and
     * prints "01:05". Hours of 100 or more print in full; leftover milliseconds are dropped.
     */
    public static String formatDuration(long durationMills) {
        long ss = durationMills / 1000 % 60;
        long mm = durationMills / 60000 % 60;
        long hh = durationMills / 3600000;
        StringBuilder formattedTime = new StringBuilder();
        if (hh > 0) {
            if (hh < 10) {
                formattedTime.append('0');
            }
            formattedTime.append(hh).append(':');
        }
        if (mm < 10) {
            formattedTime.append('0');
        }
        formattedTime.append(mm).append(':');
        if (ss < 10) {
            formattedTime.append('0');
        }
        formattedTime.append(ss);
        return formattedTime.toString();
    }

    /**
     * Maps a URI to a filesystem path, or null. Document URIs are handled by authority; other
     * content URIs read the _data column; file URIs return their path. Every exception, such as a
     * malformed document id, is caught and yields null.
     */
    public static String getFilePathFromUri(final Context context, final Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids are "type:rest", so "primary:DCIM/a.mp4" gives type "primary" and
                // rest "DCIM/a.mp4".
                String[] split = docId.split(":");
                String type = split[0];
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Only the primary volume is resolved, as external storage root + "/" + rest;
                    // other volumes fall through to the final null.
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Downloads document ids are parsed as numbers and appended to the public
                    // downloads URI; a non-numeric id throws and ends in null.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // For media documents the type chooses the image, video or audio table, and
                    // the row is looked up by _id; "video:42" queries the video table with _id 42.
                    // An unknown type leaves contentUri null, getDataColumn then throws, and the
                    // catch returns null.
                    Uri contentUri = null;
                    if ("image".equalsIgnoreCase(type)) {
                        contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equalsIgnoreCase(type)) {
                        contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equalsIgnoreCase(type)) {
                        contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]}, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * Empty or null paths are rejected before touching the filesystem.
     */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void startCompressDialog(Context context, String path, String source) {
        // Thin entry point that forwards path and source unchanged to the compress dialog screen.
        VideoCompressDialogActivity.start(context, path, source);
    }

    /**
     * Reads a column by name and converts it to the type of defaultValue, which acts as both
     * fallback and type selector. A missing column throws IllegalArgumentException and returns the
     * default; so does a null field or a type with no matching branch.
     */
    public static Object getCursorValue(Cursor cursor, String key, Object defaultValue) {
        try {
            int index = cursor.getColumnIndexOrThrow(key);
            int type = cursor.getType(index);
            return switch (type) {
                // Integer columns are read with the getter matching defaultValue's boxed type, so
                // a default of 0L returns a Long and 0 returns an Integer.
                case Cursor.FIELD_TYPE_INTEGER -> {
                    if (defaultValue instanceof Long) {
                        yield cursor.getLong(index);
                    }
                    if (defaultValue instanceof Integer) {
                        yield cursor.getInt(index);
                    }
                    if (defaultValue instanceof Float) {
                        yield cursor.getFloat(index);
                    }
                    if (defaultValue instanceof Double) {
                        yield cursor.getDouble(index);
                    }
                    yield (defaultValue instanceof Blob) ? cursor.getBlob(index) : defaultValue;
                }
                case Cursor.FIELD_TYPE_FLOAT -> {
                    if (defaultValue instanceof Float) {
                        yield cursor.getFloat(index);
                    }
                    if (defaultValue instanceof Double) {
                        yield cursor.getDouble(index);
                    }
                    yield (defaultValue instanceof Blob) ? cursor.getBlob(index) : defaultValue;
                }
                // String columns are parsed into the default's numeric type: "123" with default 0L
                // returns Long 123, while "abc" fails to parse and returns the default.
                case Cursor.FIELD_TYPE_STRING -> {
                    final String value = cursor.getString(index);
                    try {
                        if (defaultValue instanceof String) {
                            yield value;
                        }
                        if (defaultValue instanceof Long) {
                            yield Long.valueOf(value);
                        }
                        if (defaultValue instanceof Integer) {
                            yield Integer.valueOf(value);
                        }
                        if (defaultValue instanceof Double) {
                            yield Double.valueOf(value);
                        }
                        if (defaultValue instanceof Float) {
                            yield Float.valueOf(value);
                        }
                    } catch (NumberFormatException ignore) {
                        yield defaultValue;
                    }
                    yield (defaultValue instanceof Blob) ? cursor.getBlob(index) : defaultValue;
                }
                // Blob columns are returned only when the default is a byte array; otherwise the
                // default is returned.
                case Cursor.FIELD_TYPE_BLOB -> (defaultValue instanceof byte[]) ? cursor.getBlob(index) : defaultValue;
                default -> defaultValue;
            };
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * 获取文件的路径
     */
    public static String getDataColumn(final Context context, final Uri uri,
                                              final String selection, final String[] selectionArgs, String sortOrder) {
        // Reads only the _data column of the first matching row. Non-content schemes and a null
        // resolver or cursor return null; a null uri throws here, which getFilePathFromUri
        // catches. The cursor is closed after reading, but an exception from moveToFirst or
        // getString would bypass the close.
        if (!TextUtils.equals(uri.getScheme(), "content")) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        ContentResolver contentResolver = applicationContext.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        }
        String data = null;
        if (cursor.moveToFirst()) {
            try {
                // A provider that lacks the _data column throws IllegalArgumentException here,
                // which leaves data null.
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            } catch (IllegalArgumentException ignore) {
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Calls a method declared on the object's exact runtime class, including private ones, using
     * the declared types and values carried by each ReflectArg. getDeclaredMethod does not search
     * superclasses, and the types must match exactly, so int.class and Integer.class are different
     * signatures. Every Throwable, including failures inside the invoked method, is swallowed and
     * nothing is returned.
     */
    public static void invokeDeclaredMethod(Object o, String methodName, ReflectArg... reflectArgs) {
        if (o == null) {
            return;
        }
        final int reflectArgsCount = reflectArgs != null ? reflectArgs.length : 0;
        try {
            // No arguments give empty arrays, which look up a no-parameter method.
            Class<?>[] parameterTypes = reflectArgsCount > 0 ? new Class<?>[reflectArgsCount] : new Class<?>[0];
            Object[] values = reflectArgsCount > 0 ? new Object[reflectArgsCount] : new Object[0];
            if (reflectArgs != null) {
                for (int i = 0, len = parameterTypes.length; i < len; i++) {
                    parameterTypes[i] = reflectArgs[i].type;
                    values[i] = reflectArgs[i].value;
                }
            }
            final Method method = o.getClass().getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(o, values);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 删除文件或文件夹
     *
     * @param file                 文件或文件夹
     * @param needNotifyMediaStore 是否同步多媒体媒体库
     */
    public static boolean deleteFileOrDirectory(File file, boolean needNotifyMediaStore) {
        // Deletes a file, or a directory depth first, and returns whether everything was removed.
        // A missing file is logged and counts as success. With needNotifyMediaStore set, each
        // removed path, children included, is deleted from the media store and rescanned; without
        // it the method returns right after the delete.
        boolean result = true;
        if (file.exists()) {
            if (file.isFile()) {
                result = file.delete();
                if (!needNotifyMediaStore) {// 不需要通知多媒体媒体库就返回
                    return result;
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                boolean hasFailedChild = false;
                if (files != null) {// 读取失败时 listFiles 返回 null
                    for (int i = 0; i < files.length; i++) {
                        // The first child that cannot be deleted stops the loop, and the directory
                        // itself is kept and false is returned; children removed before the
                        // failure stay removed.
                        if (!deleteFileOrDirectory(files[i], needNotifyMediaStore)) {
                            hasFailedChild = true;
                            break;
                        }
                    }
                }
                if (!hasFailedChild) {
                    result = file.delete();
                    if (!needNotifyMediaStore) {// 不需要通知多媒体媒体库就返回
                        return result;
                    }
                } else {
                    return false;
                }
            } else {
                // Something that exists but is neither file nor directory is not deleted and
                // reports failure.
                return false;
            }
            // Reached only when notification is wanted; this runs even if the delete returned
            // false.
            removeFromMediaStore(VidsMakerApplication.appContext, file.getAbsolutePath());
            scanFile(file.getAbsolutePath());
        } else {
            Logger.debug("FileHelper", CommonUtils.builder("Cannot delete ").append(file.getAbsolutePath()).append(", which not found").toString());
        }
        return result;
    }

    /**
     * 从多媒体媒体库中删除文件
     *
     * @param path 文件路劲
     */
    public static void removeFromMediaStore(Context context, String path) {
        // Removes every Files-table row whose _data equals the exact path string; paths that
        // differ only in spelling do not match, and any error is ignored.
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            Context applicationContext = context.getApplicationContext();
            ContentResolver contentResolver = applicationContext.getContentResolver();
            contentResolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception ignore) {
        }
    }

    public static void shareVideo(Context context, final VideoInfo videoInfo, ShareDialog.ShareResolver shareResolver) {
        // Shares only when the file exists; otherwise a not-found toast is shown.
        if (isFileExists(videoInfo.path)) {
            ShareDialog shareDialog = new ShareDialog(context);
            String path = videoInfo.path;
            ArrayList<String> items = new ArrayList<>();
            items.add(path);
            // The dialog is set to share the single local path, with copy-link turned off and
            // share type 0.
            shareDialog.copyLinkEnabled = false;
            shareDialog.shareType = 0;
            shareDialog.links = items;
            shareDialog.resolver = shareResolver;
            List<String> shareItems = shareDialog.links;
            if (shareItems != null && shareItems.size() > 0) {
                // Share targets are loaded on a separate named thread rather than the calling
                // thread.
                Runnable shareTask = shareDialog::loadTargets;
                new Thread(shareTask, "shareThread").start();
            }
        } else {
            MediaUtils.showShortToast(R.string.vids_video_not_found);
        }
    }

    public static void reportCompressPageClick(String btnName) {
        // Sends a click event for the compress page, tagged with the pressed button's name.
        CommonUtils.reportEvent("page", "video_compress_page", "btn", btnName, "click");
    }

    public static void reportVideoToGifFail(String cause) {
        // Fail event for video-to-GIF conversion with the cause text added to the bundle.
        Bundle bundle = CommonUtils.bundleOf("page", "video_to_gif", "btn", "video_to_gif");
        bundle.putString("cause", cause);
        MediaUtils.reportEvent("fail", bundle);

    }

    /**
     * The message field joins message and class name, so an IOException with message "timeout"
     * gives "timeout_java.io.IOException"; a null message becomes "null_..." through string
     * concatenation. The cause is added only when one exists.
     */
    public static void reportVideoCannotCompress(Exception e) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "video_cannot_compress");
        bundle.putString("type", e.getClass().getName());
        bundle.putString("message", e.getMessage() + "_" + e.getClass().getName());
        Throwable cause = e.getCause();
        if (cause != null) {
            bundle.putString("cause", cause.getMessage() + "_" + cause.getClass().getName());
        }
        MediaUtils.reportEvent("fail", bundle);
    }

    /**
     * Same bundle layout as reportVideoCannotCompress, plus the state flag stored as 1 or 0.
     */
    public static void reportCompressFail(boolean state, Exception e) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "video_compress_fail");
        bundle.putInt("state", state ? 1 : 0);
        bundle.putString("type", e.getClass().getName());
        bundle.putString("message", e.getMessage() + "_" + e.getClass().getName());
        Throwable cause = e.getCause();
        if (cause != null) {
            bundle.putString("cause", cause.getMessage() + "_" + cause.getClass().getName());
        }
        MediaUtils.reportEvent("fail", bundle);
    }

    /**
     * Success event holding the state flag as 1 or 0 and the source string.
     */
    public static void reportCompressSuccess(boolean state, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "video_compress_success");
        bundle.putInt("state", state ? 1 : 0);
        bundle.putString("source", source);
        MediaUtils.reportEvent("success", bundle);
    }

    public static String formatFileSize(long fileSize) {
        // Divides by 1024 twice to get megabytes and keeps two decimals: 1,572,864 bytes gives
        // "1.50". DecimalFormat uses the default locale's symbols and half-even rounding, so the
        // decimal separator can be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format((fileSize / 1024.00 / 1024.00));
    }

    /**
     * 获取视频的时长
     *
     * @param path 文件路径
     * @return 返回视频的时长，单位毫秒
     */
    public static long getVideoDuration(String path) {
        // Returns the duration metadata in milliseconds, or 0 when the file cannot be read or has
        // no duration tag; the retriever is released on every path.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);
            String videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(videoDuration);
        } catch (RuntimeException ignore) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | java.io.IOException ignore) {
            }
        }
        return duration;
    }


    /**
     * Delivers items to the listener if one is given, then destroys loader 1 of the activity.
     */
    public static void notifyVideoListChanged(MediaListener mediaListener, FragmentActivity activity, ArrayList items) {
        if (mediaListener != null) {
            mediaListener.onItemsLoaded(items);
        }
        LoaderManager.getInstance(activity).destroyLoader(1);
    }

    /**
     * Same as notifyVideoListChanged but destroys loader 0.
     */
    public static void notifyVideoListUpdated(MediaListener mediaListener, FragmentActivity activity, ArrayList items) {
        if (mediaListener != null) {
            mediaListener.onItemsLoaded(items);
        }
        LoaderManager.getInstance(activity).destroyLoader(0);
    }

    /**
     * One of two loader callbacks that merge into one shared list. Each call marks its own flag,
     * appends its videos, and only when the other flag is already set sorts and delivers the
     * merged list, so the listener gets it once both loads finish. This side owns
     * loadEditingVideoFinish and loader 1; onVideoListUpdated owns the other flag and loader 0.
     */
    public static void onVideoListLoaded(boolean[] loadEditingVideoFinish, ArrayList selectVideos, boolean[] loadMyVideoFinish, MediaListener mediaListener, FragmentActivity activity, ArrayList myVideos) {
        loadEditingVideoFinish[0] = true;
        if (myVideos != null) {
            selectVideos.addAll(myVideos);
        }
        if (loadMyVideoFinish[0]) {
            // Orders newest first by dateAdded. The long difference is clamped to the range -1 to
            // 1 before the int cast, so large time gaps cannot overflow into a wrong sign: with o1
            // at 100 and o2 at 200 the result is 1 and o2 sorts first.
            Collections.sort(selectVideos, (o1, o2) -> (int) Math.max(Math.min(((MediaItem) o2).dateAdded - ((MediaItem) o1).dateAdded, 1L), -1L));
            mediaListener.onItemsLoaded(selectVideos);
        }
        LoaderManager.getInstance(activity).destroyLoader(1);
    }

    public static void onVideoListUpdated(boolean[] loadMyVideoFinish, ArrayList selectVideos, boolean[] loadEditingVideoFinish, MediaListener mediaListener, FragmentActivity activity, ArrayList myVideos) {
        // Mirror of onVideoListLoaded: sets the my-videos flag, appends, and delivers only if the
        // editing-videos load already finished, then destroys loader 0.
        loadMyVideoFinish[0] = true;
        if (myVideos != null) {
            selectVideos.addAll(myVideos);
        }
        if (loadEditingVideoFinish[0]) {
            Collections.sort(selectVideos, (o1, o2) -> (int) Math.max(Math.min(((MediaItem) o2).dateAdded - ((MediaItem) o1).dateAdded, 1L), -1L));
            mediaListener.onItemsLoaded(selectVideos);
        }
        LoaderManager.getInstance(activity).destroyLoader(0);
    }

    /**
     * Entry point for runtime permissions; at least one permission is required or
     * IllegalArgumentException is thrown. The check runs on a background thread: if every
     * permission is already held, the listener gets true on the main thread; otherwise the request
     * starts with shouldRemind true, which allows one rationale dialog after a first denial.
     */
    public static void requestPermission(final Context context, final ConsentChangeListener listener, final String source, final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("Please enter at least one permission.");
        }
        Logger.debug("dypm", CommonUtils.builder("requestPermission:").append(Arrays.toString(permissions)).toString());
        ThreadUtils.execute(() -> {
            if (true && PermissionUtils.hasPermissions(context, permissions)) {
                Logger.debug("dypm", CommonUtils.builder("hasPermission:").append(Arrays.toString(permissions)).toString());
                ThreadUtils.runOnMainThread(() -> {
                    if (listener != null) {
                        listener.onConsentChanged(true);
                    }
                });
            } else {
                Logger.debug("dypm", CommonUtils.builder("startRequestPermission:").append(Arrays.toString(permissions)).toString());
                requestPermissionWithRationale(context, true, listener, source, permissions);
            }
        });
    }

    /**
     * Reports a final denial. On the main thread the listener gets false and a toast is shown,
     * using a splash-specific text when source is "splash" and a general one for storage
     * permissions; other permissions pass resource 0. The fail event is sent from the calling
     * thread. permissions must be non-empty since index 0 is read.
     */
    public static void onPermissionDenied(ConsentChangeListener listener, String source, String... permissions) {
        ThreadUtils.runOnMainThread(() -> {
            Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions)).append(" final denied").toString());
            if (listener != null) {
                listener.onConsentChanged(false);
            }
            String permission = permissions[0];
            int toastRes = TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")
                    ? TextUtils.equals(source, "splash") ? R.string.vids_launch_access_storage_permission_fail_toast
                    : R.string.vids_access_storage_permission_fail_toast : 0;
            MediaUtils.showLongToast(VidsMakerApplication.appContext, toastRes);
        });
        Bundle bundle = CommonUtils.bundleOf("event", "request_dynamic_permission_fail", "message", getPermissionGroupName(permissions[0]));
        bundle.putString("source", source);
        MediaUtils.reportEvent("fail", bundle);
    }

    /**
     * Reports a final grant. For storage permissions the cached storage path is cleared so
     * getVideoDir and getVideoPath look it up again, and a local broadcast announces the grant
     * before the listener gets true. The success event records source and permissionMode.
     */
    public static void onPermissionGranted(Context context, ConsentChangeListener listener, String source, String permissionMode, String... permissions) {
        ThreadUtils.runOnMainThread(() -> {
            if (TextUtils.equals(permissions[0], "android.permission.READ_EXTERNAL_STORAGE")
                    || TextUtils.equals(permissions[0], "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // 存储权限刚被授予，清空缓存的存储路径以便重新获取
                PlaybackState.storagePath = null;
                Intent intent = new Intent("action_storage_permission_granted");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions)).append(" final granted").toString());
            if (listener != null) {
                listener.onConsentChanged(true);
            }
        });
        Bundle bundle = CommonUtils.bundleOf("event", "request_dynamic_permission_success", "message", getPermissionGroupName(permissions[0]));
        bundle.putString("source", source);
        bundle.putString("MODE", permissionMode);
        MediaUtils.reportEvent("success", bundle);
    }

    /**
     * Runs one system permission request. A grant goes to onPermissionGranted with mode
     * "system_dialog" on the first round or "guide_dialog" on the retry. A denial on the first
     * round shows a rationale dialog; a denial on the retry, where shouldRemind is false, goes
     * straight to onPermissionDenied.
     */
    public static void requestPermissionWithRationale(Context context, boolean shouldRemind, ConsentChangeListener listener, String source, final String... permissions) {
        PermissionOptions options = PermissionUtils.with(context);
        new PermissionRequest(options.source).permission(permissions).onGranted(list -> {
            Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions)).append(" is granted").toString());
            String permissionMode = shouldRemind ? "system_dialog" : "guide_dialog";
            onPermissionGranted(context, listener, source, permissionMode, permissions);
        }).onDenied(list -> {
            Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions))
                    .append(" is denied; shouldRemind").append(shouldRemind).toString());
            if (shouldRemind) {
                // 弹窗引导用户再次授权或去设置页开启
                ThreadUtils.runOnMainThread(() -> {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    View view = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
                    TextView messageView = (TextView) CommonUtils.setVisibilityAndFind(view, R.id.emoji_title, View.GONE, R.id.emoji_message);
                    // The dialog text depends on the first permission: storage permissions get a
                    // splash or general message, the splash one including the app name; others get
                    // empty text.
                    String permission = permissions[0];
                    messageView.setText(!TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                            && !TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE") ? ""
                            : TextUtils.equals(source, "splash")
                            ? context.getString(R.string.vids_launch_access_storage_permission_message,
                            context.getString(com.tencent.bugly.crashreport.R.string.app_name))
                            : context.getString(R.string.vids_access_storage_permission_message));
                    builder.customView = view;
                    builder.cancelable = false;
                    builder.autoDismiss = true;
                    // The positive button checks on a background thread whether the permissions
                    // are permanently denied; if so the settings page is opened, otherwise the
                    // system request is repeated once with shouldRemind false.
                    builder.setPositiveButton(R.string.vids_turn_it_on, (dialog, which) -> {
                        ThreadUtils.execute(() -> {
                            if (PermissionUtils.hasAlwaysDeniedPermission(context, permissions)) {
                                Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions))
                                        .append(" goToSettingPage").toString());
                                PermissionRequestHelper helper = (PermissionRequestHelper) PermissionUtils.with(context).setting().create();
                                helper.permissions = permissions;
                                // Runs when the user comes back from the settings page; the
                                // permissions are checked again and the result is reported with
                                // mode "system_setting" or as a denial.
                                helper.callback = () -> {
                                    boolean granted = PermissionUtils.hasPermissions(context, permissions);
                                    Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions))
                                            .append(" goToSettingPage back:").append(granted).toString());
                                    if (granted) {
                                        onPermissionGranted(context, listener, source, "system_setting", permissions);
                                    } else {
                                        onPermissionDenied(listener, source, permissions);
                                    }
                                };
                                Context sourceContext = ((ContextSource) helper.source).context;
                                String[] requestPermissions = helper.permissions;
                                // The pending helper is handed over through a static field before
                                // the activity starts; operation 2 and the permission list go in
                                // the intent extras. FLAG_ACTIVITY_NEW_TASK is set because the
                                // source context may not be an activity.
                                PermissionActivity.pendingRequest = helper;
                                Intent intent = new Intent(sourceContext, PermissionActivity.class);
                                intent.putExtra("KEY_INPUT_OPERATION", 2);
                                intent.putExtra("KEY_INPUT_PERMISSIONS", requestPermissions);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                sourceContext.startActivity(intent);
                            } else {
                                Logger.debug("dypm", CommonUtils.builder("The permission:").append(Arrays.toString(permissions))
                                        .append(" request again").toString());
                                requestPermissionWithRationale(context, false, listener, source, permissions);
                            }
                        });
                        dialog.dismiss();
                    });
                    // Negative button and cancel handling are delegated to separate listener
                    // objects; the cancel listener receives the same context, listener, source and
                    // permissions.
                    builder.setNegativeButton(R.string.vids_common_cancel, PermissionDialogNegativeListener.INSTANCE);
                    builder.cancelListener = new PermissionDialogListener(context, listener, source, permissions);
                    builder.createAndShow();
                });
            } else {
                onPermissionDenied(listener, source, permissions);
            }
        }).start();
    }

    /**
     * Returns "storage" for any input, so every permission event is reported under the storage
     * group.
     */
    public static String getPermissionGroupName(String permission) {
        if (!TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                && TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        }
        // 统一返回 storage
        return "storage";
    }

    /**
     * On a background thread, reads the new video's duration and size and then updates the
     * existing media-store row whose _data equals path, or inserts one if none is found. A failed
     * lookup counts as not found and leads to an insert. The VIDEO_CREATED local broadcast
     * carrying the path is sent afterwards, even if the update or insert failed.
     */
    public static void notifyVideoCreated(Context context, String path) {
        ThreadUtils.execute(() -> {
            long duration = getVideoDuration(path);
            FrameSize size = getVideoSize(path);
            int width = size.width;
            int height = size.height;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            boolean exists = false;
            try (Cursor query = contentResolver.query(uri, null, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
                if (query != null && query.moveToFirst()) {
                    exists = true;
                }
            } catch (Exception ignore) {
            }
            if (exists) {
                try {
                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Video.Media.DATA, path);
                    if (duration != -1) {
                        cv.put(MediaStore.Video.Media.DURATION, duration);
                    }
                    cv.put(MediaStore.Video.Media.WIDTH, width);
                    cv.put(MediaStore.Video.Media.HEIGHT, height);
                    cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Video.Media.DATA + "=?", new String[]{path});
                } catch (Exception ignore) {
                }
            } else {
                VideoUtils.insertVideoToMediaStore(context, path, duration, width, height);
            }
            Intent intent = new Intent("com.videocreator.action.VIDEO_CREATED");
            intent.putExtra("key_video_path", path);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

    /**
     * 创建及扫描视频列表
     */
    public static void loadLocalVideos(Context context, VideoScanListener listener) {
        // Without storage permission and with a listener, scanFailed is posted to the main thread
        // and the scan stops. Otherwise the default folder and its Compress subfolder are listed
        // on the calling thread, each entry is turned into a VideoInfo, and unbuildable entries
        // are skipped.
        boolean hasPermission = PermissionUtils.hasPermissions(context, StoragePermissions.storagePermissions);
        Logger.debug("CardInfoManager", "hasPermission:" + hasPermission);
        if (!hasPermission && listener != null) {
            ThreadUtils.runOnMainThread(listener::scanFailed);
            return;
        }
        Logger.debug("CardInfoManager", "start get video list");
        List<MediaEntity> files = new ArrayList<>();
        String defaultVideoDir = getDefaultVideoDir();
        if (!TextUtils.isEmpty(defaultVideoDir)) {
            files.addAll(MediaFiles.listMediaFiles(context, defaultVideoDir));
        }
        // getVideoPath neither checks nor creates this folder, so a missing Compress folder relies
        // on MediaFiles.listMediaFiles handling it.
        String compressDefaultVideoDir = getVideoPath("/Compress");
        if (!TextUtils.isEmpty(compressDefaultVideoDir)) {
            files.addAll(MediaFiles.listMediaFiles(context, compressDefaultVideoDir));
        }
        ArrayList<ClipWrapper> clips = new ArrayList<>();
        for (MediaEntity file : files) {
            VideoInfo item = MediaFiles.buildFileItem(file);
            if (item == null) {
                continue;
            }
            ClipWrapper cl = new ClipWrapper();
            // Each file entry is wrapped as a clip of type 1 before sorting by
            // ClipTimeComparator.compareByTime.
            cl.type = 1;
            cl.info = item;
            clips.add(cl);
        }
        Collections.sort(clips, ClipTimeComparator::compareByTime);
        Logger.debug("CardInfoManager", "get local video list success size:" + clips.size());
        // A copy of the sorted list is captured for the main-thread task.
        final List<ClipWrapper> finalClips = new ArrayList<>(clips);
        if (listener != null) {
            ThreadUtils.runOnMainThread(() -> {
                // The listener must be a VideoScanner, whose fragment's item list is replaced, its
                // adapter refreshed and the fragment marked ready; any other listener type throws
                // ClassCastException on the main thread.
                VideoScanner scanner = (VideoScanner) listener;
                LocalVideosFragment.getItems(scanner.fragment).clear();
                LocalVideosFragment.getItems(scanner.fragment).addAll(finalClips);
                LocalVideosFragment.updateAdapter(scanner.fragment);
                LocalVideosFragment.setReady(scanner.fragment, true);
            });
        }
    }
}
