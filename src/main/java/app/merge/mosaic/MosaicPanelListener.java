package app.merge.mosaic;

/**
 * Only stores the owning tool view and declares no callback methods of its own.
 */
public class MosaicPanelListener implements MosaicEditorView.Callback {
  public final MosaicToolView owner;
  public MosaicPanelListener(MosaicToolView view) {
    owner = view;
  }
}
