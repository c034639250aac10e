package app.filter.core.type;

/**
 * How a filter takes part in a group's rendering. PARAM filters read the previous output as
 * their input texture and write a new one; OVERLAY filters draw on top of the current output.
 * The ordinals are what GroupFilter switches on.
 */
public enum FilterType {
    PARAM,
    OVERLAY
}
