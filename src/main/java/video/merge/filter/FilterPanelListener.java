/*
 * Carries the tool view to the adapter, whose click handlers cast listeners to this type.
 */
package video.merge.filter;

public class FilterPanelListener implements FilterAdapter.FilterListener {

  public final FilterToolView view;

  public FilterPanelListener(FilterToolView toolView) {
    view = toolView;
  }
}
