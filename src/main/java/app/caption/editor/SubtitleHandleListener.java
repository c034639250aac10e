/*
 * Holds the subtitle tool view for the controller's selection callback. The controller casts its
 * callback to this type to reach the view.
 */
package app.caption.editor;

public class SubtitleHandleListener
        implements app.editor.timeline.SubtitleToolController.SubtitleSelectionListener {
    public final SubtitleToolView owner;
    public SubtitleHandleListener(SubtitleToolView view) {
        owner = view;
    }

    public void onSubtitleSelected(long id) {
    }

}
