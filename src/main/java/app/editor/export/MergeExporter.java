package app.editor.export;

/**
 * The editor's export events, as MergeProcessListener receives them from ExportTask.
 */
public class MergeExporter {

    public interface ExportListener {
        void onMergeStart();

        void onMergeProgress(int progress);

        void onMergeFinish(String outputPath, boolean shareAfterSave);

        void onMergeError(Exception error);

        void onMergeCancel();
    }
}
