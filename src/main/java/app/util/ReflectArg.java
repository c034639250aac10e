package app.util;

/**
 * One argument of a reflective call: its value and the parameter type to look the method up by.
 */
public class ReflectArg {
    public final Object value;
    public final Class<?> type;

    public ReflectArg(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }
}
