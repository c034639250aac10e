/*
 * Helps a media picker share files with other apps, order share targets by region, and build media
 * records for a folder. Files become shareable URIs through a MediaStore row or, failing that, a
 * FileProvider URI. Folder listing filters the directory, then combines MediaStore columns with
 * file-system fallbacks into one record per file; each record can later become a VideoInfo with
 * name, title and size. The region category is worked out once and stored in Preferences, and from
 * then on a package name maps to a small position for that category.
 */
package app.media.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.media.text.CommonUtils;
import app.media.bytes.MediaUtils;
import app.media.model2.MediaEntity;
import app.media.model2.VideoInfo;
import app.media.scan2.MediaFileFilter;
import core.editor.app.main.common.util.LanguageUtils;
import app.util.Logger;
import app.util.VideoUtils;
import app.util.Preferences;
import app.util.country.MccGroupEight;
import app.util.country.MccGroupFive;
import app.util.country.MccGroupFour;
import app.util.country.MccGroupNine;
import app.util.country.MccGroupSeven;
import app.util.country.MccGroupSix;
import app.util.country.MccGroupThree;
import app.util.country.ToolPanel;
import app.util.country.TraditionalChineseMcc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaFiles {

    /**
     * Reports the "shown" half of the not-found message pair; it differs from logNotFoundClick
     * only in the last argument passed to the event reporter.
     */
    public static void logNotFoundShow() {
        CommonUtils.reportEvent("page", "video_edit_add_music", "btn", "not_find_message", "show");
    }

    /**
     * Reports the "clicked" half of the same event; the other four arguments must match
     * logNotFoundShow for the two to pair up.
     */
    public static void logNotFoundClick() {
        CommonUtils.reportEvent("page", "video_edit_add_music", "btn", "not_find_message", "click");
    }

    /**
     * Returns a content URI for the file, or null when the file does not exist or both lookups
     * fail. For five fixed package names it first tries a MediaStore images URI; for all others it
     * goes straight to the FileProvider URI.
     */
    public static Uri getMediaUri(Context context, String pkgName, File file) {
        Uri uri = null;
        if (file.exists()) {
            // Only these exact package names take the MediaStore route; TextUtils.equals also
            // tolerates a null pkgName, which just yields false.
            boolean isFeedsVideo = TextUtils.equals(pkgName, "com.tencent.mm")
                    || TextUtils.equals(pkgName, "com.lenovo.anyshare")
                    || TextUtils.equals(pkgName, "com.lenovo.anyshare.gps")
                    || TextUtils.equals(pkgName, "com.ss.android.ugc.aweme")
                    || TextUtils.equals(pkgName, "com.xvideostudio.videoeditor");
            if (isFeedsVideo) {
                String filePath = file.getAbsolutePath();
                try {
                    // Looks up an existing images row whose stored path equals the absolute path,
                    // reading back only its _id column.
                    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // An existing row is reused by appending its id to the images base URI;
                        // for example, id 42 gives the base URI followed by "/42".
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        cursor.close();
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = Uri.withAppendedPath(baseUri, "" + id);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // With no matching row, the file is handed to VideoUtils to be inserted,
                        // and whatever URI that returns is used, possibly null.
                        uri = VideoUtils.insertImageToMediaStore(context, filePath);
                    }
                } catch (Exception e) {}
            }
            // Any exception in the MediaStore route is swallowed, so a null here means "try
            // FileProvider", not "fail".
            if (uri != null) {
                return uri;
            }
            try {
                // The authority string must match the provider declared for this app, or
                // getUriForFile throws; that exception is swallowed and null is returned.
                uri = FileProvider.getUriForFile(context, "com.lanvolia.videoeditor.videocreator.fileprovider", file);
            } catch (Exception e) {}
        }
        return uri;
    }

    /**
     * Works out the country category once (from the SIM's MCC, falling back to the system
     * locale or language), caches it under "k_cce", and returns the position of the given
     * package for that category.
     */
    public static int getAppIndex(Context context, String pkgName) {
        // Ends up true when the device falls into the category being tested at the current nesting
        // level. Categories are tried in order 1 to 9, and the first match wins and is stored.
        boolean checkMcc;
        // A stored value other than -1 skips the whole detection block. So the MCC and locale are
        // only read on a call that finds no cached value.
        int cachedIndex = Preferences.getInstance(context).getInt2("k_cce", -1);
        int array_index = cachedIndex;
        if (cachedIndex == -1) {
            String tag = "CountryUtil";
            // The MCC is fetched again at each category level instead of once; each level repeats
            // the same empty check and logging before testing its own enum.
            String mcc = MediaUtils.getMobileCountryCode(context.getApplicationContext());
            // Category 1 needs a non-empty, all-digit MCC. If the MCC is empty or has non-digits,
            // the decision falls back to the system locale instead.
            if (!CommonUtils.logAndIsEmpty("mcc = ", mcc, tag, (CharSequence) mcc) && MediaUtils.isDigits(mcc)) {
                checkMcc = false;
                ToolPanel[] cnAppList = ToolPanel.values();
                int length = cnAppList.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (mcc.startsWith(cnAppList[i].mcc)) {
                        checkMcc = true;
                        break;
                    } else {
                        i++;
                    }
                }
            } else {
                Locale systemLocale = LanguageUtils.getSystemLocale();
                if (systemLocale != null) {
                    Logger.debug(tag, "systemLocale = " + systemLocale);
                    // Without a usable MCC, category 1 is chosen when the system locale's country
                    // equals that of Locale.SIMPLIFIED_CHINESE; a null locale counts as no match.
                    checkMcc = TextUtils.equals(systemLocale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry());
                } else {
                    checkMcc = false;
                }
            }
            if (checkMcc) {
                // Writes category 1 through setCountryCategory; array_index is set as well so the
                // mapping below uses the result without another read.
                Preferences.getInstance(context).setCountryCategory(1);
                array_index = 1;
            } else {
                String tag2 = "CountryUtil";
                String mcc2 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                // Category 2 tests the MCC without the isDigits check that category 1 applies.
                // When the MCC is empty it compares the app language with a fixed language name.
                if (!CommonUtils.logAndIsEmpty("mcc = ", mcc2, tag2, (CharSequence) mcc2)) {
                    TraditionalChineseMcc[] array = TraditionalChineseMcc.values();
                    int len = array.length;
                    int i2 = 0;
                    while (true) {
                        if (i2 >= len) {
                            checkMcc = false;
                            break;
                        } else if (mcc2.startsWith(array[i2].mcc)) {
                            checkMcc = true;
                            break;
                        } else {
                            i2++;
                        }
                    }
                } else {
                    checkMcc = TextUtils.equals(LanguageUtils.getLanguage(context), "繁體中文");
                }
                if (checkMcc) {
                    Preferences.getInstance(context).setCountryCategory(2);
                    array_index = 2;
                } else {
                    String tag3 = "CountryUtil";
                    String mcc3 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                    // From category 3 on, an empty or non-numeric MCC leaves checkMcc false from
                    // the previous level, so the device simply moves on to the next category.
                    if (!CommonUtils.logAndIsEmpty("mcc = ", mcc3, tag3, (CharSequence) mcc3)) {
                        if (MediaUtils.isDigits(mcc3)) {
                            MccGroupThree[] array2 = MccGroupThree.values();
                            int length = array2.length;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= length) {
                                    checkMcc = false;
                                    break;
                                } else if (mcc3.startsWith(array2[i3].mcc)) {
                                    checkMcc = true;
                                    break;
                                } else {
                                    i3++;
                                }
                            }
                        }
                    }
                    // Categories 3 to 9 follow one pattern: test the MCC against one enum group,
                    // store the category number on a match, or otherwise go one level deeper.
                    if (checkMcc) {
                        Preferences.getInstance(context).setCountryCategory(3);
                        array_index = 3;
                    } else {
                        String tag4 = "CountryUtil";
                        String mcc4 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                        if (!CommonUtils.logAndIsEmpty("mcc = ", mcc4, tag4, (CharSequence) mcc4)) {
                            if (MediaUtils.isDigits(mcc4)) {
                                MccGroupFour[] array3 = MccGroupFour.values();
                                int len2 = array3.length;
                                int i4 = 0;
                                while (true) {
                                    if (i4 >= len2) {
                                        checkMcc = false;
                                        break;
                                    } else if (mcc4.startsWith(array3[i4].mcc)) {
                                        checkMcc = true;
                                        break;
                                    } else {
                                        i4++;
                                    }
                                }
                            }
                        }
                        if (checkMcc) {
                            Preferences.getInstance(context).setCountryCategory(4);
                            array_index = 4;
                        } else {
                            String tag5 = "CountryUtil";
                            String mcc5 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                            if (!CommonUtils.logAndIsEmpty("mcc = ", mcc5, tag5, (CharSequence) mcc5)) {
                                if (MediaUtils.isDigits(mcc5)) {
                                    MccGroupFive[] array4 = MccGroupFive.values();
                                    int len2 = array4.length;
                                    int i5 = 0;
                                    while (true) {
                                        if (i5 >= len2) {
                                            checkMcc = false;
                                            break;
                                        } else if (mcc5.startsWith(array4[i5].mcc)) {
                                            checkMcc = true;
                                            break;
                                        } else {
                                            i5++;
                                        }
                                    }
                                }
                            }
                            if (checkMcc) {
                                Preferences.getInstance(context).setCountryCategory(5);
                                array_index = 5;
                            } else {
                                String tag6 = "CountryUtil";
                                String mcc6 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                                // Like category 2, category 6 skips the isDigits test and relies
                                // only on the prefix match against its group.
                                if (!CommonUtils.logAndIsEmpty("mcc = ", mcc6, tag6, (CharSequence) mcc6)) {
                                    MccGroupSix[] array5 = MccGroupSix.values();
                                    int len3 = array5.length;
                                    int i6 = 0;
                                    while (true) {
                                        if (i6 >= len3) {
                                            checkMcc = false;
                                            break;
                                        } else if (mcc6.startsWith(array5[i6].mcc)) {
                                            checkMcc = true;
                                            break;
                                        } else {
                                            i6++;
                                        }
                                    }
                                }
                                if (checkMcc) {
                                    Preferences.getInstance(context).setCountryCategory(6);
                                    array_index = 6;
                                } else {
                                    String tag7 = "CountryUtil";
                                    String mcc7 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                                    if (!CommonUtils.logAndIsEmpty("mcc = ", mcc7, tag7, (CharSequence) mcc7)) {
                                        if (MediaUtils.isDigits(mcc7)) {
                                            MccGroupSeven[] array6 = MccGroupSeven.values();
                                            int len3 = array6.length;
                                            int i7 = 0;
                                            while (true) {
                                                if (i7 >= len3) {
                                                    checkMcc = false;
                                                    break;
                                                } else if (mcc7.startsWith(array6[i7].mcc)) {
                                                    checkMcc = true;
                                                    break;
                                                } else {
                                                    i7++;
                                                }
                                            }
                                        }
                                    }
                                    if (checkMcc) {
                                        Preferences.getInstance(context).setCountryCategory(7);
                                        array_index = 7;
                                    } else {
                                        String tag8 = "CountryUtil";
                                        String mcc8 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                                        if (!CommonUtils.logAndIsEmpty("mcc = ", mcc8, tag8, (CharSequence) mcc8)) {
                                            if (MediaUtils.isDigits(mcc8)) {
                                                MccGroupEight[] values = MccGroupEight.values();
                                                int len3 = values.length;
                                                int i8 = 0;
                                                while (true) {
                                                    if (i8 >= len3) {
                                                        checkMcc = false;
                                                        break;
                                                    } else if (mcc8.startsWith(values[i8].mcc)) {
                                                        checkMcc = true;
                                                        break;
                                                    } else {
                                                        i8++;
                                                    }
                                                }
                                            }
                                        }
                                        if (checkMcc) {
                                            Preferences.getInstance(context).setCountryCategory(8);
                                            array_index = 8;
                                        } else {
                                            String tag9 = "CountryUtil";
                                            String mcc9 = MediaUtils.getMobileCountryCode(context.getApplicationContext());
                                            if (!CommonUtils.logAndIsEmpty("mcc = ", mcc9, tag9, (CharSequence) mcc9)) {
                                                if (MediaUtils.isDigits(mcc9)) {
                                                    MccGroupNine[] values2 = MccGroupNine.values();
                                                    int len3 = values2.length;
                                                    int i9 = 0;
                                                    while (true) {
                                                        if (i9 >= len3) {
                                                            checkMcc = false;
                                                            break;
                                                        } else if (mcc9.startsWith(values2[i9].mcc)) {
                                                            checkMcc = true;
                                                            break;
                                                        } else {
                                                            i9++;
                                                        }
                                                    }
                                                }
                                            }
                                            if (checkMcc) {
                                                Preferences.getInstance(context).setCountryCategory(9);
                                                array_index = 9;
                                            } else {
                                                // No group matched, so 1000 is stored as a
                                                // catch-all. It, like categories 1 and 2, maps
                                                // through the final else branch below.
                                                array_index = 1000;
                                                Preferences.getInstance(context).setCountryCategory(1000);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Maps pkgName to a position for the chosen category. Any array_index not handled by a
        // branch, including 1, 2 and 1000, uses the last else branch.
        if (array_index == 3) {
            // 65535 is the char sentinel for "no case matched". It equals none of 0 to 3, so an
            // unknown package falls through to the shared return of 4.
            char c = 65535;
            // A switch on a String throws NullPointerException for a null pkgName, so callers must
            // pass a non-null name once the cache is set.
            switch (pkgName) {
                case "com.google.android.youtube":
                    c = 1;
                    break;
                case "com.whatsapp":
                    c = 0;
                    break;
                case "com.instagram.android":
                    c = 3;
                    break;
                case "com.google.android.apps.docs":
                    c = 2;
                    break;
            }
            if (c == 0) {
                return 0;
            }
            if (c == 1) {
                return 1;
            }
            if (c == 2) {
                return 2;
            }
            if (c == 3) {
                return 3;
            }
        } else if (array_index == 4) {
            char c2 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c2 = 2;
                    break;
                case "com.whatsapp":
                    c2 = 0;
                    break;
                case "com.instagram.android":
                    c2 = 1;
                    break;
                case "com.facebook.katana":
                    c2 = 3;
                    break;
            }
            if (c2 == 0) {
                return 0;
            }
            if (c2 == 1) {
                return 1;
            }
            if (c2 == 2) {
                return 2;
            }
            if (c2 == 3) {
                return 3;
            }
        } else if (array_index == 5) {
            char c3 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c3 = 1;
                    break;
                case "com.whatsapp":
                    c3 = 0;
                    break;
                case "com.instagram.android":
                    c3 = 3;
                    break;
                case "com.facebook.orca":
                    c3 = 2;
                    break;
            }
            if (c3 == 0) {
                return 0;
            }
            if (c3 == 1) {
                return 1;
            }
            if (c3 == 2) {
                return 2;
            }
            if (c3 == 3) {
                return 3;
            }
        } else if (array_index == 6) {
            // Category 6 returns directly from every case and ranks more packages than the others.
            // Known names get 0 to 6 except the one that breaks out to return 4, and any other
            // name gets 7, so this branch never reaches the final return for an unknown package.
            switch (pkgName) {
                case "com.google.android.youtube":
                    return 0;
                case "com.whatsapp":
                    return 1;
                case "com.zhiliaoapp.musically":
                    return 2;
                case "com.google.android.apps.photos":
                    return 3;
                case "com.google.android.apps.messaging":
                    // falls through to the shared return of 4 below
                    break;
                case "com.instagram.android":
                    return 5;
                case "com.facebook.orca":
                    return 6;
                default:
                    return 7;
            }
        } else if (array_index == 7) {
            // Category 7 ranks a different set of four packages from the default branch; a name
            // outside the four gets 4.
            char c4 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c4 = 3;
                    break;
                case "com.whatsapp":
                    c4 = 0;
                    break;
                case "com.tencent.mm":
                    c4 = 2;
                    break;
                case "com.instagram.android":
                    c4 = 1;
                    break;
            }
            if (c4 == 0) {
                return 0;
            }
            if (c4 == 1) {
                return 1;
            }
            if (c4 == 2) {
                return 2;
            }
            if (c4 == 3) {
                return 3;
            }
        } else if (array_index == 8) {
            // Category 8 gives position 0 to the same package the default branch puts at 1, and
            // ranks a package the other categories do not use.
            char c5 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c5 = 0;
                    break;
                case "com.vkontakte.android":
                    c5 = 2;
                    break;
                case "com.whatsapp":
                    c5 = 1;
                    break;
                case "com.instagram.android":
                    c5 = 3;
                    break;
            }
            if (c5 == 0) {
                return 0;
            }
            if (c5 == 1) {
                return 1;
            }
            if (c5 == 2) {
                return 2;
            }
            if (c5 == 3) {
                return 3;
            }
        } else if (array_index == 9) {
            char c6 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c6 = 1;
                    break;
                case "com.whatsapp":
                    c6 = 0;
                    break;
                case "com.instagram.android":
                    c6 = 2;
                    break;
                case "com.facebook.katana":
                    c6 = 3;
                    break;
            }
            if (c6 == 0) {
                return 0;
            }
            if (c6 == 1) {
                return 1;
            }
            if (c6 == 2) {
                return 2;
            }
            if (c6 == 3) {
                return 3;
            }
        } else {
            // Shared mapping for categories 1, 2, 1000 and any unexpected stored value; for
            // example, with category 1000, a package matched by the case that sets c7 to 2 returns
            // 2.
            char c7 = 65535;
            switch (pkgName) {
                case "com.google.android.youtube":
                    c7 = 1;
                    break;
                case "com.whatsapp":
                    c7 = 0;
                    break;
                case "com.instagram.android":
                    c7 = 2;
                    break;
                case "com.facebook.orca":
                    c7 = 3;
                    break;
            }
            if (c7 == 0) {
                return 0;
            }
            if (c7 == 1) {
                return 1;
            }
            if (c7 == 2) {
                return 2;
            }
            if (c7 == 3) {
                return 3;
            }
        }
        // Reached when the package is not one of the ranked names for its category, so 4 acts as
        // the "other" position for every branch except category 6.
        return 4;
    }

    /**
     * Builds a record with path, creation time in seconds and duration in milliseconds, or returns
     * null only when the file does not exist. MediaStore values are preferred, with file-based
     * fallbacks for whatever is missing.
     */
    public static MediaEntity queryMediaInfo(Context context, File file) {
        if (!file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        MediaEntity mediaEntity = null;
        if (resolver != null) {
            // Unrecognised extensions query the generic files table with a null projection, which
            // returns all columns; nothing is read from such a row below.
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = null;
            // Extension tests are case-sensitive, so "photo.JPG" is not treated as an image here
            // and goes to the generic files table instead.
            if (path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".jpg")) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{"date_added"};
            } else if (path.endsWith(".mp4")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{"date_added", "duration"};
            }
            Uri uri2 = uri;
            String[] selectionArgs = {path};
            // Rows are matched on the exact stored path, so a file MediaStore has not indexed
            // yields an empty cursor rather than null.
            Cursor cursor = resolver.query(uri2, projection, "_data=?", selectionArgs, null);
            if (cursor != null) {
                // An entity is created whenever the cursor is non-null, even if no row matched;
                // its fields then stay 0 and the fallbacks below fill them.
                mediaEntity = new MediaEntity();
                if (cursor.moveToNext()) {
                    if (path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".jpg")) {
                        // Images only supply date_added, so their duration stays 0 and is later
                        // filled from VideoUtils.
                        mediaEntity.createTime = cursor.getLong(cursor.getColumnIndex("date_added"));
                    } else if (path.endsWith(".mp4")) {
                        long addedTime = cursor.getLong(cursor.getColumnIndex("date_added"));
                        long videoDuration = cursor.getLong(cursor.getColumnIndex("duration"));
                        mediaEntity.createTime = addedTime;
                        mediaEntity.durationMs = videoDuration;
                    }
                }
                cursor.close();
            }
        }
        // A null resolver or null cursor leaves mediaEntity null; both values then start at 0 and
        // come fully from the fallbacks.
        long duration = mediaEntity != null ? mediaEntity.durationMs : 0;
        long dateAdded = mediaEntity != null ? mediaEntity.createTime : 0;
        if (dateAdded == 0) {
            // date_added is stored in seconds while lastModified is in milliseconds; for example,
            // 1,700,000,000,123 ms divides to 1,700,000,000 seconds, matching the MediaStore unit.
            dateAdded = file.lastModified() / 1000;
        }
        if (duration == 0) {
            // Runs for any file whose duration is still 0, including images and unindexed videos,
            // so its result decides the final value for those files.
            duration = VideoUtils.getVideoDuration(path);
        }
        // A fresh entity is returned instead of the cursor-backed one, so the path is always set
        // even when the MediaStore lookup found nothing.
        MediaEntity mediaEntity2 = new MediaEntity();
        mediaEntity2.path = path;
        mediaEntity2.createTime = dateAdded;
        mediaEntity2.durationMs = duration;
        return mediaEntity2;
    }

    /**
     * Turns a record into a VideoInfo, or returns null if the file at media.path no longer exists.
     * Size comes from the file, while duration and creation time are copied from the record.
     */
    public static VideoInfo buildFileItem(MediaEntity media) {
        String a = media.path;
        File file = new File(a);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        // The title cut point is the last dot, or the full length when there is no dot; for
        // example, "clip.final.mp4" gives index 10, so the title is "clip.final".
        int maxIndex = name.lastIndexOf(".") < 0 ? name.length() : Math.min(name.length(), name.lastIndexOf("."));
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.path = a;
        videoInfo.fileName = name;
        // A name starting with its only dot, such as ".nomedia", has lastIndexOf 0 and so yields
        // an empty title.
        videoInfo.fileTitle = name.substring(0, maxIndex);
        videoInfo.durationMs = media.durationMs;
        videoInfo.fileSize = file.length();
        videoInfo.createTime = media.createTime;
        return videoInfo;
    }

    /**
     * Returns a list that is never null and is empty when the folder is missing, is not a
     * directory, or holds nothing the filter accepts; one MediaStore query runs per accepted file.
     */
    public static List<MediaEntity> listMediaFiles(Context context, String folder) {
        File file = new File(folder);
        // listFiles returns null rather than throwing when the path is not a readable directory,
        // which the null check below handles.
        File[] mediaFiles = file.listFiles(new MediaFileFilter(0));
        List<MediaEntity> list = new ArrayList<>();
        if (mediaFiles != null && mediaFiles.length > 0) {
            int length = mediaFiles.length;
            for (int i = 0; i < length; i++) {
                File mediaFile = mediaFiles[i];
                // Directories the filter lets through are skipped here; entries removed between
                // listing and querying are also dropped, because queryMediaInfo returns null for
                // them.
                if (mediaFile.isFile() && mediaFile.exists()) {
                    MediaEntity media = queryMediaInfo(context, mediaFile);
                    if (media != null) {
                        // List order follows listFiles, which the platform does not guarantee to
                        // be sorted.
                        list.add(media);
                    }
                }
            }
        }
        return list;
    }
}
