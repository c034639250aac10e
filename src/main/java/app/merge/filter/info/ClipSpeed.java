/*
 * Holds a filter type, which defaults to NONE, and a filter name. copyFrom copies both fields.
 * equals compares only the filter type through ClipUtils, so two instances that differ only in
 * name are equal.
 */
package app.merge.filter.info;

import app.editor.timeline.ClipUtils;
import app.media.filter.FilterType;
import app.media.text.CommonUtils;

public class ClipSpeed {

    public FilterType filterType = FilterType.NONE;
    public String filterName;

    public void copyFrom(ClipSpeed other) {
        this.filterType = other.filterType;
        this.filterName = other.filterName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClipSpeed)) {
            return false;
        }

        ClipSpeed other = (ClipSpeed) obj;
        return ClipUtils.isEqual(this.filterType, other.filterType);
    }

    @Override
    public String toString() {
        // The printed label is FilterInfo, not the class name.
        StringBuilder builder = CommonUtils.builder("FilterInfo{filterType='");
        builder.append(filterType).append('\'');
        builder.append("filterName='").append(filterName).append('\'');
        builder.append('}');
        return builder.toString();
    }

}
