/*
 * Shows the piece guide on the owning subtitle tool view whenever the caption editor view asks for
 * a refresh.
 */
package app.caption.editor;

public class SubtitleRefreshListener
        implements CaptionEditorView.Callback {

    public final SubtitleToolView owner;
    public SubtitleRefreshListener(SubtitleToolView view) {
        owner = view;
    }

    @Override
    public void onRefresh() {
        SubtitleToolView.showPieceGuide(owner);
    }

}
