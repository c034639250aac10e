package app.permission.constants;

/**
 * A permission request's result callback.
 */
public interface Action<T> {
    void onAction(T data);
}
