/*
 * Marker interface that declares no methods.
 */
package media.callback;

public interface MediaCallback {
}
