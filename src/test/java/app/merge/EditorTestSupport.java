package app.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;

import app.merge.function.FunctionAdapter;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Opens the editor on one picked picture or video and clicks tools in its tool strip. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    public static MergeVideoAndImageActivity openEditorWithPicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaItem item = new MediaItem();
        item.path = png.getAbsolutePath();
        item.mimeType = "image/png";
        item.width = 320;
        item.height = 240;
        item.size = png.length();
        return open(item);
    }

    /** A picked 640x360 video of the given length, described to MediaMetadataRetriever. */
    public static MergeVideoAndImageActivity openEditorWithVideo(long durationMs) throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[1024]);
        }
        String path = mp4.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        MediaItem item = new MediaItem();
        item.path = path;
        item.mimeType = "video/mp4";
        item.width = 640;
        item.height = 360;
        item.duration = durationMs;
        item.size = mp4.length();
        return open(item);
    }

    private static MergeVideoAndImageActivity open(MediaItem item) throws Exception {
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeVideoAndImageActivity.class);
        intent.putParcelableArrayListExtra("extra_paths", picked);
        MergeVideoAndImageActivity activity = Robolectric.buildActivity(MergeVideoAndImageActivity.class, intent).setup().get();
        // The clips are made on a computation thread and handed back to the main thread.
        for (int i = 0; i < 100 && MergeVideoAndImageActivity.getTimeline(activity).clips.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, MergeVideoAndImageActivity.getTimeline(activity).clips.size());
        return activity;
    }

    /** Clicks the tool strip entry with this function id. */
    public static void clickTool(MergeVideoAndImageActivity activity, int functionId) {
        RecyclerView strip = activity.findViewById(R.id.merge_function_recycle_view);
        List<Map<String, Object>> functions = ((FunctionAdapter) strip.getAdapter()).getCurrentList();
        int position = -1;
        for (int i = 0; i < functions.size(); i++) {
            if (Integer.valueOf(functionId).equals(functions.get(i).get("id"))) {
                position = i;
            }
        }
        assertTrue("tool " + functionId + " in the strip", position >= 0);
        strip.scrollToPosition(position);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
