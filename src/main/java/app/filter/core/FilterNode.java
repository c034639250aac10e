package app.filter.core;

/**
 * A drawable node of the filter tree: a group that renders its children.
 */
public interface FilterNode {

    boolean dispatchTouch(FilterMotionEvent event);

    void release();
}
