/*
 * Builds explicit ACTION_SEND intents aimed at the single activity chosen in the share dialog, for
 * a video file, a text, or one or more images. On API 24 and above it passes content URIs instead
 * of file URIs: a MediaStore URI or FileProvider URI for videos, and MediaFiles.getMediaUri for
 * images. Each method starts the activity with FLAG_ACTIVITY_NEW_TASK, so a non-Activity context
 * works, and silently drops any exception from the launch. Only a successful video share reports
 * an analytics event.
 */
package app.share;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.media.bytes.MediaUtils;
import app.media.files.MediaFiles;
import app.media.codec.FrameSize;
import app.util.VideoUtils;

import com.tencent.bugly.crashreport.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareIntents {

    /**
     * Shares the video at the given path with the target app.
     */
    public static void shareVideo(Context context, ShareTarget target, String videoPath) {
        //分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Setting the component sends the share straight to the chosen activity instead of showing
        // the system chooser.
        shareIntent.setComponent(new ComponentName(target.packageName, target.className));
        shareIntent.setType("video/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File originalFile = new File(videoPath);
            fileUri = null;
            // When the file does not exist, fileUri stays null and the intent is still sent with a
            // null stream.
            if(originalFile.exists()) {
                String mPackageName = target.packageName;
                // For a fixed list of packages, a MediaStore URI is preferred over a FileProvider
                // URI.
                boolean needUseFileProvider = TextUtils.equals(mPackageName, "com.tencent.mm")
                        || TextUtils.equals(mPackageName, "com.ss.android.ugc.trill")
                        || TextUtils.equals(mPackageName, "com.zhiliaoapp.musically")
                        || TextUtils.equals(mPackageName, "com.ss.android.ugc.aweme")
                        || TextUtils.equals(mPackageName, "com.lenovo.anyshare")
                        || TextUtils.equals(mPackageName, "com.lenovo.anyshare.gps")
                        || TextUtils.equals(mPackageName, "com.quvideo.xiaoying")
                        || TextUtils.equals(mPackageName, "com.xvideostudio.videoeditor");
                Uri mediaStoreUri = null;
                if(needUseFileProvider) {
                    String mediaIdPath = originalFile.getAbsolutePath();
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        // Looks up the MediaStore row whose DATA column equals the absolute path;
                        // a match yields content URI EXTERNAL_CONTENT_URI/id.
                        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                                        BaseColumns._ID},
                                MediaStore.Video.Media.DATA + "=? ",
                                new String[]{mediaIdPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                            cursor.close();
                            mediaStoreUri =
                                    Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // With no existing row, the video is inserted into MediaStore with its
                            // duration and size, and the returned URI is used when it is non-null.
                            long duration = VideoUtils.getVideoDuration(mediaIdPath);
                            FrameSize containerSize = VideoUtils.getVideoSize(mediaIdPath);
                            Uri uri = VideoUtils.insertVideoToMediaStore(context, mediaIdPath, duration, containerSize.width, containerSize.height);
                            if(uri != null) {
                                mediaStoreUri = uri;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                if(mediaStoreUri != null) {//找到了对应的文件，直接面向分享的App
                    fileUri = mediaStoreUri;
                } else {
                    try {
                        // The FileProvider authority must match the one declared in the app
                        // manifest, otherwise getUriForFile throws and fileUri stays null.
                        fileUri = FileProvider.getUriForFile(context,
                                "com.lanvolia.videoeditor.videocreator.fileprovider", originalFile);
                    } catch (Exception ex) {
                    }
                }
            }
            // The grant flags let the receiving app open the content URI; they are added even when
            // no URI was built.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(new File(videoPath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        Resources rs = context.getResources();
        String appName = rs.getString(R.string.app_name);
        // For one specific target package, the app name is also sent as a hashtag subject and as
        // the text.
        if(TextUtils.equals(target.packageName, "com.google.android.youtube")) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "#"+rs.getString(R.string.app_name)+"\n");
            shareIntent.putExtra(Intent.EXTRA_TEXT, appName);
        }
        try {
            context.startActivity(shareIntent);
            // Reported only after startActivity returns without throwing, so failed launches are
            // not counted.
            reportShareSelected(target.packageName);
        } catch (Exception e) {
        }

    }

    /**
     * Sends text as EXTRA_TEXT to the chosen activity; failures to start it are ignored.
     */
    public static void shareText(Context context, ShareTarget target, String text) {
        //分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(target.packageName, target.className));
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }

    }

    /**
     * Sends one image with ACTION_SEND or several with ACTION_SEND_MULTIPLE, using content URIs on
     * API 24 and above and file URIs below.
     */
    public static void shareImages(Context context, ShareTarget target, List<String> imagePaths) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(target.packageName, target.className));
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A single path, or a package name containing one fixed string, takes the single-image
        // path; for example, three paths shared to that package send only the first image.
        if(imagePaths.size() == 1 || target.packageName.contains("com.twitter.android")) {
            Uri uri = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N ?
                    MediaFiles.getMediaUri(context, target.packageName, new File(imagePaths.get(0))) : Uri.fromFile(new File(imagePaths.get(0)));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            // An empty list lands here for other packages and sends an empty EXTRA_STREAM list.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> imageUris = new ArrayList<>();
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
                for(String path : imagePaths) {
                    imageUris.add(MediaFiles.getMediaUri(context, target.packageName, new File(path)));
                }
            } else {
                for(String path : imagePaths) {
                    imageUris.add(Uri.fromFile(new File(path)));
                }
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris );
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Logs an "other" event whose bundle names the page, the button and the receiving package.
     */
    private static void reportShareSelected(String app) {
        Bundle bundle = new Bundle();
        bundle.putString("page", "video_edit");
        bundle.putString("btn", "video_share");
        bundle.putString("item", app);
        MediaUtils.reportEvent("other", bundle);
    }
}
