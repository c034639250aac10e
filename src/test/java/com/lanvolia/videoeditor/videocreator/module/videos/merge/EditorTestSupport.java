/*
 * Builds the inputs for the editor tests and drives the parts of MergeVideoAndImageActivity they
 * share. item and video make MediaItems backed by real temporary files; video also registers
 * shadow metadata under the same path. open and openEditorWithPicture pass these items to the
 * editor as the extra_paths list and wait for its clip adapter. clickTool and tapTool find a tool
 * in the function strip by its id and tap its row. find and layout reach views that exist only
 * after layout.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.merge.function.FunctionAdapter;
import app.util.VideoLibraryFixture;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the editor job tests (J21-J42): picked files, an opened editor and its tool strip. */
public final class EditorTestSupport {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private EditorTestSupport() {
    }

    /**
     * Writes 256 bytes so the file is non-empty; width and height go into the item as given, so
     * passing 0 for both, as J21's broken file does, gives an item with no size.
     */
    public static MediaItem item(TemporaryFolder tmp, String name, String mime, int width, int height) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        MediaItem item = new MediaItem();
        item.path = file.getPath();
        item.mimeType = mime;
        item.width = width;
        item.height = height;
        return item;
    }

    /** A picked video whose size, duration and sound come from its metadata. */
    public static MediaItem video(TemporaryFolder tmp, String name, long durationMs) throws IOException {
        // The item is made at 0x0, so any size the editor ends up with has to come from the
        // metadata below.
        MediaItem video = item(tmp, name, "video/mp4", 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // With rotation 90, the 1920x1080 stream is expected upright in the timeline as 1080x1920.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // Metadata values are strings, so a duration of 4500 is registered as "4500".
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return video;
    }

    /** Opens the editor on the picked items, as MergeVideoAndImageActivity.start does, and waits for the clips. */
    public static MergeVideoAndImageActivity open(MediaItem... picked) {
        Application app = RuntimeEnvironment.getApplication();
        // putParcelableArrayListExtra takes an ArrayList, so the varargs are copied into one,
        // keeping their order.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (MediaItem item : picked) {
            items.add(item);
        }
        Intent intent = new Intent(app, MergeVideoAndImageActivity.class);
        intent.putParcelableArrayListExtra("extra_paths", items);
        MergeVideoAndImageActivity activity = Robolectric.buildActivity(MergeVideoAndImageActivity.class, intent)
                .setup().get();
        // Returns only once clipAdapter is set, which the callers take to mean the clips have been
        // built.
        VideoLibraryFixture.waitFor(() -> activity.clipAdapter != null);
        return activity;
    }

    /** Opens the editor on one picked 320x240 PNG and checks it made its one clip. */
    public static MergeVideoAndImageActivity openEditorWithPicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 320x240 PNG is encoded, so the file decodes as an image of the size the item
            // claims.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaItem item = new MediaItem();
        item.path = png.getAbsolutePath();
        item.mimeType = "image/png";
        item.width = 320;
        item.height = 240;
        // size is set from the written file, which item() does not do.
        item.size = png.length();
        MergeVideoAndImageActivity activity = open(item);
        assertEquals(1, MergeVideoAndImageActivity.getTimeline(activity).clips.size());
        return activity;
    }

    /** Clicks the tool strip entry with this function id. */
    public static void clickTool(MergeVideoAndImageActivity activity, int functionId) {
        tapTool(activity, functionId);
        // Runs what the tap posted to the main looper, so its result is visible on return.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tool without running what the tap posts. */
    public static void tapTool(MergeVideoAndImageActivity activity, int functionId) {
        RecyclerView strip = activity.findViewById(R.id.merge_function_recycle_view);
        List<Map<String, Object>> functions = ((FunctionAdapter) strip.getAdapter()).getCurrentList();
        // -1 means not found; a later row with the same id overwrites an earlier match, so the
        // last one wins.
        int position = -1;
        for (int i = 0; i < functions.size(); i++) {
            // Comparing from Integer.valueOf avoids unboxing the map value, so a row with no id
            // entry is skipped instead of throwing.
            if (Integer.valueOf(functionId).equals(functions.get(i).get("id"))) {
                position = i;
            }
        }
        assertTrue("tool " + functionId + " in the strip", position >= 0);
        // The scroll plus an explicit measure and a 2000x200 layout make the row's view holder
        // exist; without a layout, findViewHolderForAdapterPosition can return null.
        strip.scrollToPosition(position);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order search: root itself is returned before any child, and children are searched in
        // index order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no view in the tree has the type.
        return null;
    }

    /** Lays the view out at a phone size so its rows exist. */
    public static void layout(View view) {
        // Both specs are EXACTLY, so the view takes 720x1280 whatever its own layout params ask
        // for.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }
}
