package app.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.permission.constants.StoragePermissions;
import app.share.ShareUsageStore;
import app.util.playback.PlaybackState;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;
import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Input of the library jobs (J09-J12, J47): a storage root that VideoUtils resolves to, MP4 files
 * under its VidCreator folder with their metadata given to Robolectric's MediaMetadataRetriever and
 * MediaPlayer shadows, and the MediaStore rows the app reads and writes (a provider on the "media"
 * authority keeping its rows in a list; selections are the app's "column=?" forms). The pickers and
 * media jobs (J19, J20, J44-J46) take their MediaStore from here too, and the player tests their steps.
 */
public final class VideoLibraryFixture {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File root;
    public final MediaStoreRows store;

    /** Points the external storage (VideoUtils' storage path) at root, mounted, with no cached path. */
    public VideoLibraryFixture(File root, boolean grantStorage) {
        this.root = root;
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlaybackState.storagePath = null;
        if (grantStorage) {
            shadowOf(app).grantPermissions(StoragePermissions.storagePermissions);
        } else {
            shadowOf(app).denyPermissions(StoragePermissions.storagePermissions);
        }
        store = mediaStore();
        // FileProvider keeps the roots it resolved first for the whole JVM; this root is new
        forgetFileProviderRoots();
    }

    /** The tests' temporary folder; after a test the app must not keep its (deleted) storage root or context. */
    public static class TempStorage extends TemporaryFolder {
        @Override
        protected void after() {
            PlaybackState.storagePath = null;
            ShareUsageStore.instance = null;
            forgetFileProviderRoots();
            super.after();
        }
    }

    /** A MediaStore of the test on the "media" authority, holding rows (given _ids kept, else 1, 2...). */
    public static MediaStoreRows mediaStore(ContentValues... rows) {
        MediaStoreRows store = Robolectric.buildContentProvider(MediaStoreRows.class).create("media").get();
        for (ContentValues row : rows) {
            store.insert(Uri.parse("content://media/external/video/media"), row);
        }
        return store;
    }

    /** The MediaStore columns of file as a 1280x720 MP4 video of durationMs added dateAdded seconds after the epoch. */
    public static ContentValues videoRow(File file, long dateAdded, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("title", file.getName());
        values.put("date_added", dateAdded);
        values.put("mime_type", "video/mp4");
        values.put("width", 1280);
        values.put("height", 720);
        values.put("duration", durationMs);
        return values;
    }

    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An MP4 of size bytes at root/VidCreator/sub/name, with its duration and size known to the shadows. */
    public File video(String sub, String name, int size, int durationMs) throws IOException {
        File dir = new File(root, "VidCreator" + sub);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 50));
        return file;
    }

    /** A MediaStore video row for file, added dateAdded seconds after the epoch; returns its id. */
    public long row(File file, long dateAdded, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("date_added", dateAdded);
        values.put("duration", durationMs);
        values.put("mime_type", "video/mp4");
        return ContentUris.parseId(store.insert(Uri.parse("content://media/external/video/media"), values));
    }

    /** The text of the app's latest toast (its own toast view), or null. */
    public static String lastToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView()
                .findViewById(R.id.vids_toast_msg)).getText().toString();
    }

    /** The texts a user sees in root, laid out again at its size: each shown, on-screen TextView's text, in view order. */
    public static List<String> shownTexts(View root) {
        if (root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        List<String> texts = new ArrayList<>();
        addShownTexts(root, texts);
        return texts;
    }

    private static void addShownTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.isShown()
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addShownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Selects Home's Videos tab and returns its list once it shows count rows. */
    public static RecyclerView videosTab(HomeActivity home, int count) {
        ((TabLayout) home.findViewById(R.id.home_page_tablayout)).getTabAt(1).select();
        RecyclerView list = home.findViewById(R.id.video_recycle_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Lays the list out at a phone size and returns the row view at position. */
    public static View itemView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts PlayerActivity on intent, waits for its player and creates its video surface, which starts the play. */
    public static ActivityController<PlayerActivity> startPlayer(Intent intent) {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        waitFor(() -> activity.player != null);
        VMVideoView view = activity.findViewById(R.id.local_player_video_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** Runs the main looper until the condition holds (the jobs work on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The MediaStore of the test: every table of the "media" authority is one list of rows. */
    public static class MediaStoreRows extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The row whose _data is path, or null. */
        public synchronized ContentValues find(String path) {
            for (ContentValues row : rows) {
                if (path.equals(row.getAsString("_data"))) {
                    return row;
                }
            }
            return null;
        }

        /** The app's "column=?" selections; any other (the music loader's NOT LIKE filters) keeps every row. */
        private static boolean matches(ContentValues row, String selection, String[] args) {
            if (selection == null || selection.indexOf('=') < 0) {
                return true;
            }
            String column = selection.substring(0, selection.indexOf('=')).trim();
            return String.valueOf(row.get(column)).equals(args[0]);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = projection != null ? projection
                    : new String[]{"_id", "_data", "date_added", "duration", "width", "height", "mime_type"};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<ContentValues> sorted = new ArrayList<>(rows);
            if (sortOrder != null && sortOrder.endsWith(" DESC")) {
                String key = sortOrder.substring(0, sortOrder.length() - 5).trim();
                sorted.sort((a, b) -> Long.compare(b.getAsLong(key), a.getAsLong(key)));
            }
            for (ContentValues row : sorted) {
                if (matches(row, selection, args)) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : columns) {
                        builder.add(row.get(column));
                    }
                }
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            long id = row.containsKey("_id") ? row.getAsLong("_id") : nextId++;
            row.put("_id", id);
            if (!row.containsKey("date_added")) {
                row.put("date_added", System.currentTimeMillis() / 1000);
            }
            rows.add(row);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            rows.removeIf(row -> matches(row, selection, args));
            return before - rows.size();
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = 0;
            for (ContentValues row : rows) {
                if (matches(row, selection, args)) {
                    row.putAll(values);
                    count++;
                }
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/video";
        }
    }
}
