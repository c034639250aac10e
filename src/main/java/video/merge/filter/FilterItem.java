/*
 * Plain record pairing a filter type with its icon and name resources.
 */
package video.merge.filter;

import app.media.filter.FilterType;

public class FilterItem {
  public int iconRes, nameRes;
  public FilterType filter;
}
