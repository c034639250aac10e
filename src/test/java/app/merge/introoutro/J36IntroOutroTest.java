package app.merge.introoutro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.inoutro.template.Template;
import app.merge.inoutro.template.TextElement;
import app.util.VideoLibraryFixture;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.EditorTestSupport;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * J36: an intro template with an edited text and an own outro picture (picker, then the part
 * dialog) become 3000 ms edge clips at confirm; the clear entry removes them again, kept through the save answer of the close dialog.
 * Intro/outro (1008) is in no tool-strip list, so it is opened through onFunctionClick, the
 * strip's own entry point. It runs in the start command's NATIVE graphics, where reading the
 * picture clip's size needs surefire's --add-opens of java.io.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J36IntroOutroTest {

    @Test
    public void templateAndPictureAddEdgeClipsAndClearRemovesThem() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        activity.onFunctionClick(1008, 0, null);
        ShadowLooper.idleMainLooper();
        IntroOutroTool tool = (IntroOutroTool) activity.toolPanel;

        // The template list is downloaded data in the app; here the test supplies one template.
        tool.introTemplates.add(template("title"));
        tool.introPanel.setTemplateInfoList(tool.introTemplates);
        clickItem(tool.introPanel, 2);
        assertEquals("intro", tool.project.clips.get(0).type);

        // Edit the template's text on the preview's intro panel.
        IntroOutroTemplateContainer container = activity.player.introOutroView;
        container.introView.setVisibility(View.VISIBLE);
        container.introView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        container.introView.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();
        EditText text = container.introView.findViewById(R.id.closable_edittext);
        text.setText("My holiday");

        // Own picture for the outro: the add entry opens the picker, the part dialog crops it.
        tool.viewPager.setCurrentItem(1);
        clickItem(tool.outroPanel, 1);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "outro.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaItem picked = new MediaItem();
        picked.path = png.getAbsolutePath();
        NewMediaPickerActivity.resultListener.onMediaSelected(new ArrayList<>(Collections.singletonList(picked)));
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        PartSelectDialog dialog = (PartSelectDialog) ShadowDialog.getLatestDialog();
        // Attach the dialog's window first: as on a device, the crop view is drawn only once attached,
        // and a loader that finds it unattached drops its picture.
        ShadowLooper.idleMainLooper();
        // The crop view waits for its first draw (texture limits) and layout before it is ready.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888));
        VideoLibraryFixture.waitFor(() -> {
            dialog.getActivePart().draw(canvas);
            return dialog.getActivePart().ready;
        });
        dialog.findViewById(R.id.pos_btn).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.merge_inoutro_confirm).performClick();
        ShadowLooper.idleMainLooper();
        Timeline timeline = MergeVideoAndImageActivity.getTimeline(activity);
        assertEquals(3, timeline.clips.size());
        Clip intro = timeline.clips.get(0);
        Clip outro = timeline.clips.get(2);
        assertTrue(intro.isIntro());
        assertTrue(outro.isOutro());
        assertEquals(3000L, intro.duration);
        assertEquals(3000L, outro.duration);
        assertEquals("title", intro.volume.templateName);
        assertEquals("My holiday", intro.volume.vElementList.get(0).content);
        assertEquals(png.getAbsolutePath(), outro.volume.localSelectedBitmapPath);
        assertNotNull(outro.volume.localSelectedBitmap);

        // Reopened, the clear entry of each page removes its edge clip.
        activity.onFunctionClick(1008, 0, null);
        ShadowLooper.idleMainLooper();
        tool = (IntroOutroTool) activity.toolPanel;
        clickItem(tool.introPanel, 0);
        tool.viewPager.setCurrentItem(1);
        clickItem(tool.outroPanel, 0);
        // Closing with changes asks first; "save" keeps them.
        activity.findViewById(R.id.merge_inoutro_close).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        ShadowLooper.idleMainLooper();
        timeline = MergeVideoAndImageActivity.getTimeline(activity);
        assertEquals(1, timeline.clips.size());
        assertFalse(timeline.clips.get(0).isEdgeClip());
    }

    private static Template template(String name) {
        Template template = new Template();
        template.templateName = name;
        template.hElements = new ArrayList<>(Collections.singletonList(element()));
        template.vElements = new ArrayList<>(Collections.singletonList(element()));
        return template;
    }

    private static TextElement element() {
        TextElement element = new TextElement();
        element.name = "title";
        element.fontName = "Roboto-Regular";
        element.frame = new TextElement.Frame();
        element.frame.width = 0.8f;
        element.frame.left = 0.1f;
        element.frame.top = 0.4f;
        element.text = new TextElement.TextStyle();
        element.text.size = 20;
        element.text.color = "#ffffff";
        return element;
    }

    private static void clickItem(InoutroPanel panel, int position) {
        RecyclerView grid = panel.preview;
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
