/*
 * Holds a MosaicPanel as a MosaicEditorView callback and overrides no methods.
 */
package app.merge.mosaic;

public class MosaicPanelListener implements MosaicEditorView.Callback {
  public final MosaicPanel owner;
  public MosaicPanelListener(MosaicPanel view) {
    owner = view;
  }
}
